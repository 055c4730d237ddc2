/*
 * Shop row for one buyable extra: bind fills in the logo, title, description and price text, and a
 * tap on the row leads either to a purchase dialog or, once bought, to a confirmation or a color
 * picker. A purchase compares the shown price with gameStats.coins, deducts it, switches the row
 * to its owned look and registers a TimedSprite made from a scaled copy of the logo. The title
 * text is the key every gameStats lookup here uses, so bind must run before any tap or
 * refreshState. refreshState rebuilds the owned look from stored stats without spending coins.
 */
package com.mivivia.snowballfight.components.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;
import com.mivivia.snowballfight.components.other.TimedSprite;

public class ExtraElement extends RelativeLayout
{
	/**
	 * Cast from the constructor's Context; it stays null in the layout editor, where initViews
	 * only inflates the layout.
	 */
	FullscreenActivity activity = null;
	RelativeLayout layout = null;
	
	String name = null;
	
	TextView titleView = null;
	TextView descriptionView = null;
	TextView priceView = null;
	ImageView logoView = null;
	
	/**
	 * owned and purchased are both set by markAsOwned, while refreshState sets only purchased; the
	 * tap handler reads purchased.
	 */
	boolean owned = false;
	boolean purchased = false;
	/**
	 * Chooses between the active and passive texts in showSuccessDialog.
	 */
	boolean passive = false;
	
	public ExtraElement(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ExtraElement(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public ExtraElement(Context context)
	{
		super(context);
		initViews(context);
	}

	private void initViews(Context context)
	{
		// In the layout editor only the layout is inflated, so the preview renders without the
		// FullscreenActivity cast and the shared typeface.
		if (isInEditMode())
		{
			layout = (RelativeLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.extraelement, this);
		}
		
		if (!isInEditMode())
		{
			activity = (FullscreenActivity)context;
			layout = (RelativeLayout) ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.extraelement, this);
			logoView = (ImageView)layout.findViewById(R.id.extralogo);
	        titleView = (TextView)layout.findViewById(R.id.extratitle);
	        titleView.setTypeface(FullscreenActivity.typeface);
	        descriptionView = (TextView)layout.findViewById(R.id.extradescription);
	        descriptionView.setTypeface(FullscreenActivity.typeface);
	        priceView = (TextView)layout.findViewById(R.id.extraprice);
	        priceView.setTypeface(FullscreenActivity.typeface);
		}
		 
        layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				activity.playSound("click");
				
				// Both checks must pass: gameStats holds an extra with this row's title and
				// purchased is set. After markAsOwned or a matching refreshState a tap skips the
				// purchase dialog.
				if (activity.gameStats.hasExtra(titleView.getText().toString()) && purchased)
				{
					showColorChooser();
				}
				else
				{
					showUnlockDialog();				
				}
			}        	
        });
	}
	
	/**
	 * Despite its name, this shows the success dialog for every title except "Colorize".
	 */
	private void showColorChooser() 
	{
		if (!titleView.getText().toString().equals("Colorize"))
		{
			showSuccessDialog();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Uses the platform's plain list-row layout for each color entry.
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);
			adapter.add("Red");
			adapter.add("Blue");
			adapter.add("Green");
			adapter.add("Yellow");
			adapter.add("Black");
			
			builder.setTitle("Choose a color:");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					// Maps the shown label to the lowercase value kept in playerColor, e.g. "Blue"
					// becomes "blue"; reloadFigures then runs after the pick.
					String colorName = adapter.getItem(which);
					if (colorName.equals("Red"))
					{
						activity.gameStats.playerColor = "red";
					}
					else if (colorName.equals("Blue"))
					{
						activity.gameStats.playerColor = "blue";
					}
					else if (colorName.equals("Green"))
					{
						activity.gameStats.playerColor = "green";
					}
					else if (colorName.equals("Yellow"))
					{
						activity.gameStats.playerColor = "yellow";
					}
					else if (colorName.equals("Black"))
					{
						activity.gameStats.playerColor = "black";
					}
					
					activity.reloadFigures();
				}
				
			});
			
			builder.show();
		}
	}

	public void showUnlockDialog()
	{
		// Custom dialog on the shared dialog layout; the transparent window background lets the
		// layout's own shape show.
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.dialog);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    
	    TextView header = (TextView)dialog.findViewById(R.id.dialogheader);
		header.setTypeface(FullscreenActivity.typeface);
		// Header reads the unlock string, then the title, then "?".
		header.setText(getResources().getString(R.string.extraunlockdialogheader) + titleView.getText().toString() + "?");
	    
	    TextView message = (TextView)dialog.findViewById(R.id.dialogmessage);
	    message.setTypeface(FullscreenActivity.typeface);
	    // Three string resources are interleaved with the title and the current price text.
	    message.setText(getResources().getString(R.string.extraunlockdialogmessage1) + titleView.getText().toString() + getResources().getString(R.string.extraunlockdialogmessage2) + priceView.getText() + getResources().getString(R.string.extraunlockdialogmessage3));
	    
	    Button buttonNo = (Button)dialog.findViewById(R.id.dialogbuttonno);
	    buttonNo.setTypeface(FullscreenActivity.typeface);
	    buttonNo.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				activity.playSound("click");
				dialog.dismiss();
			}	    	
	    });
	    
	    Button buttonYes = (Button)dialog.findViewById(R.id.dialogbuttonyes);
	    buttonYes.setTypeface(FullscreenActivity.typeface);
	    buttonYes.setOnClickListener(new View.OnClickListener(){
			// Reassigned on every tap from the price text.
			int price = 0;
			
			@Override
			public void onClick(View v) 
			{
				activity.playSound("click");
				
				// bind wrote this text with Integer.toString, so parsing it gets the number back.
				price = Integer.parseInt(priceView.getText().toString());
				dialog.dismiss();
				
				// An equal balance is enough: with 50 coins and a price of 50 the purchase goes
				// through and leaves 0.
				if (activity.gameStats.coins >= price)
				{
					// The row becomes owned and the extra is registered first; the balance display
					// is refreshed only after the deduction.
					markAsOwned();
				    activity.gameStats.coins -= price;
				    ((ExtrasView)activity.findViewById(R.id.extrasView)).refreshBalance();
				    
				    // Right after buying, "Colorize" goes straight to the color picker instead of
				    // the success note.
				    if (!titleView.getText().toString().equals("Colorize"))
					{
				    	showSuccessDialog();
					}
				    else
				    {
				    	showColorChooser();
				    }
				}
				else
				{
					showInsufficientBalanceDialog();
				}
			}
	    });
	    
	    dialog.show();
	}

	/**
	 * The price is kept only as text, and the ownership flags are left unchanged.
	 */
	public void bind(String name, String description, int price, Drawable icon, boolean passive)
	{
		logoView.setImageDrawable(icon);
		titleView.setText(name);
		descriptionView.setText(description);
		priceView.setText(Integer.toString(price));
		this.passive = passive;
	}

	public void showSuccessDialog()
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Reuses the error dialog layout; only its yes button gets a handler, and it just closes
	    // the dialog.
	    dialog.setContentView(R.layout.errordialog);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		TextView header = (TextView)dialog.findViewById(R.id.dialogheader);
		header.setTypeface(FullscreenActivity.typeface);
		// Same prefix as the unlock header, without the question mark.
		header.setText(getResources().getString(R.string.extraunlockdialogheader) + titleView.getText().toString());
	    
	    TextView message = (TextView)dialog.findViewById(R.id.dialogmessage);
	    message.setTypeface(FullscreenActivity.typeface);
	    // passive picks which pair of success strings wraps the title.
	    if (!passive) message.setText(getResources().getString(R.string.extraunlockdialogsuccessactive1) + titleView.getText().toString() + getResources().getString(R.string.extraunlockdialogsuccessactive2));
	    else message.setText(getResources().getString(R.string.extraunlockdialogsuccesspassive1) + titleView.getText().toString() + getResources().getString(R.string.extraunlockdialogsuccesspassive2));

	    Button buttonYes = (Button)dialog.findViewById(R.id.dialogbuttonyes);
	    buttonYes.setTypeface(FullscreenActivity.typeface);
	    buttonYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
	    });
	    
	    dialog.show();
	}

	public void markAsOwned()
	{
		// Hides the price and shows the owned marker and settings controls.
		layout.findViewById(R.id.pricecontainer).setVisibility(View.GONE);
		layout.findViewById(R.id.possesedextraview).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.extrasettings).setVisibility(View.VISIBLE);
		owned = true;
		purchased = true;
	  	layout.setBackgroundResource(R.drawable.extraelementbackgroundactive);
	  	
	  	TimedSprite extra = new TimedSprite();
		// The label is the title, the same text that hasExtra is later asked about.
		extra.label = titleView.getText().toString();
		
		// create a resized icon from the logo
		int iconSize = (int)activity.getResources().getDimension(R.dimen.extraIcon);
		// Renders the logo view into its drawing cache so its current image can be scaled to a
		// square of iconSize with filtering off.
		logoView.buildDrawingCache();
		Bitmap icon = Bitmap.createScaledBitmap(logoView.getDrawingCache(), iconSize, iconSize, false);
		extra.bitmap = icon;
	  	// The sprite is added to gameStats before makeGrayscale and makeScaled run on it.
	  	activity.gameStats.addExtra(extra);
	  	extra.makeGrayscale();
	  	extra.makeScaled();
	}

	public void showInsufficientBalanceDialog()
	{
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.errordialog);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    
	    TextView header = (TextView)dialog.findViewById(R.id.dialogheader);
	    
	    // the difference between the current balance and the price
	    int difference = Integer.parseInt(priceView.getText().toString()) - activity.gameStats.coins;
	    
	    header.setText(getResources().getString(R.string.extraunlockdialoginsufficientbalanceheader));
	    
	    TextView message = (TextView)dialog.findViewById(R.id.dialogmessage);
	    // difference is the price minus the balance, e.g. a price of 120 with 75 coins shows 45.
	    message.setText(getResources().getString(R.string.extraunlockdialoginsufficientbalance1) + difference + getResources().getString(R.string.extraunlockdialoginsufficientbalance2));
	    
	    Button buttonNo = (Button)dialog.findViewById(R.id.dialogbuttonno);
	    
	    Button buttonYes = (Button)dialog.findViewById(R.id.dialogbuttonyes);
	    // Only the yes button gets a handler; it plays the click and closes the dialog.
	    buttonYes.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{	
				activity.playSound("click");
				dialog.dismiss();
			}	    	
	    });
	    
	    dialog.show();
	}

	/* Shows the element as owned if the extra is already possessed */
	public void refreshState()
	{
		// If gameStats does not hold the title, nothing is changed or reset.
		if (activity.gameStats.hasExtra(titleView.getText().toString()))
		{
			purchased = true;
			layout.setBackgroundResource(R.drawable.extraelementbackgroundactive);
			layout.findViewById(R.id.pricecontainer).setVisibility(View.GONE);
			layout.findViewById(R.id.possesedextraview).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.extrasettings).setVisibility(View.VISIBLE);
		}
	}

	public void setIcon(Bitmap bmp)
	{
		// markAsOwned later scales whatever image the logo shows at that moment.
		logoView.setImageBitmap(bmp);
	}

	public void setName(String name)
	{
		// Only stored; the gameStats lookups here use the title text instead.
		this.name = name;
	}
}
