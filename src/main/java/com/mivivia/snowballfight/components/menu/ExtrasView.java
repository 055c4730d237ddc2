/*
 * Runs the extras panel. setup inflates the layout into this view, wires the close, arrow and
 * purchase buttons, and backs a ViewPager with a fixed list of three fragments; the first two of
 * those fragments fill the public extraElements list when their views are built. show and hide
 * swap visibility with the activity's main menu overlay and toggle its buttons. show and
 * refreshBalance both write the coin count from activity.gameStats into the balance label, and
 * refreshBalance also saves it through dataStore. The purchase dialog maps the chosen row to a
 * coin purchase call or to a toast.
 */
package com.mivivia.snowballfight.components.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

import java.util.LinkedList;

/**
 * Full-screen extras panel with a three-page pager of extra elements, back and forward arrows, and
 * a coin purchase button. It starts hidden, and show and hide swap it with the main menu overlay.
 */
public class ExtrasView extends RelativeLayout {
	
	/**
	 * Cast from the constructor's Context, so this view can only be inflated by a
	 * FullscreenActivity.
	 */
	FullscreenActivity activity = null;
	RelativeLayout contentView = null;
	
	/**
	 * Filled by the page fragments' onCreateView, not by this class.
	 */
	public LinkedList<ExtraElement> extraElements = new LinkedList<ExtraElement>();
	
	ViewPager pager = null; 
	ExtrasPagerAdapter pagerAdapter = null;
	LinkedList<Fragment> fragments = new LinkedList<Fragment>();
	/**
	 * Copy of the pager's selected page, from 0 to 2. The page listener writes it, and the arrow
	 * buttons step it before calling setCurrentItem.
	 */
	int currentPage = 0;
	
	/**
	 * Reloaded from the private preference likedfb each time the purchase dialog opens.
	 */
	public boolean liked = false;
	
	public boolean pendingUpdate = false;
	
	public ExtrasView(Context context) {
        super(context);
        setup(context);
    }
    public ExtrasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }
    public ExtrasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }
    
    /**
     * Shared by all three constructors. Inflating with this as the root attaches the layout's
     * children to this view and returns this view, so contentView and this are the same object.
     * That is why plain findViewById calls inside the listeners find the arrows.
     */
    private void setup(Context context) {
    	activity = (FullscreenActivity) context;
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	contentView = (RelativeLayout) inflater.inflate(R.layout.extrasview, this);
    	
    	ImageButton closeButton = (ImageButton) contentView.findViewById(R.id.extrasback);
    	closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				hide();
			}
		});
    	
    	// Pages come from the fragments list through getItem. The adapter runs on the activity's
    	// support fragment manager, so the fragments follow the activity's lifecycle.
    	pagerAdapter = new ExtrasPagerAdapter(activity.getSupportFragmentManager());
    	pager = (ViewPager) contentView.findViewById(R.id.extraspager); 
    	pager.setAdapter(pagerAdapter);
    	// A swipe turns the page too, so the page shown sets currentPage and the arrows.
    	pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				findViewById(R.id.backwardextras).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				findViewById(R.id.forwardextras).setVisibility(position == 2 ? View.GONE : View.VISIBLE);
			}
		});
    	
    	// Add order is page order: positions 0 and 1 are the two extras pages and position 2 is an
    	// ExtrasFragment. getCount returns a fixed 3 to match.
    	this.fragments.add(new ExtrasPage1Fragment());
    	this.fragments.add(new ExtrasPage2Fragment());
    	this.fragments.add(new ExtrasFragment());
    	
    	ImageButton forward = (ImageButton) contentView.findViewById(R.id.forwardextras);
    	forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				// The page listener hides forward on page 2 and backward on page 0, which keeps
				// button-driven moves within 0..2.
				currentPage++;
				pager.setCurrentItem(currentPage);
			}
		});
    	
    	ImageButton backward = (ImageButton) contentView.findViewById(R.id.backwardextras);
    	backward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				// This mirrors the forward button.
				currentPage--;
				pager.setCurrentItem(currentPage);
			}
		});
    	
    	ImageButton purchase = (ImageButton) contentView.findViewById(R.id.inappcoinpurchase);
    	purchase.setVisibility(View.VISIBLE);
    	purchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				showPurchaseDialog();
			}
		});
    	
    	// The panel starts hidden until show is called.
    	this.setVisibility(View.GONE);
    }
    
    /**
     * The index passed to the click listener follows the add order below: 0 and 1 start the two
     * coin purchases, and 2 is the video row.
     */
    private void showPurchaseDialog() {
    	AlertDialog.Builder adb = new AlertDialog.Builder(activity);
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item);
    	adapter.add(getResources().getString(R.string.extrapurchase400));
    	adapter.add(getResources().getString(R.string.extrapurchase1000));
    	adapter.add(getResources().getString(R.string.extrawatchvideo));
    	// Read on every open, so the field follows the stored preference rather than a cached
    	// value.
    	liked = activity.getPreferences(FullscreenActivity.MODE_PRIVATE).getBoolean("likedfb", false);
    	
    	adb.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(null, "which:" + which);
				// Each purchase call can throw IntentSender.SendIntentException or
				// RemoteException; either one shows the purchaseerror dialog and prints the stack
				// trace.
				if (which == 0) {
					try {
						activity.buy200Coins();
					} catch (IntentSender.SendIntentException e) {
						activity.showDialog("purchaseerror");
						e.printStackTrace();
					} catch (RemoteException e) {
						activity.showDialog("purchaseerror");
						e.printStackTrace();
					}
				}
				else if (which == 1) {
					try {
						activity.buy500Coins();
					} catch (RemoteException e) {
						activity.showDialog("purchaseerror");
						e.printStackTrace();
					} catch (IntentSender.SendIntentException e) {
						activity.showDialog("purchaseerror");
						e.printStackTrace();
					}
				}
				else if (which == 15) {
					// index 15 triggers no action
				}
				else {
					// The third row (index 2) lands here, so choosing the video option shows this
					// toast.
					Toast.makeText(activity, getResources().getString(R.string.errorplayvideo), Toast.LENGTH_SHORT).show();
				}
			}
		});
    	adb.show();
    }
    
    /**
     * Undoes show: the menu overlay and the main menu buttons return, and the panel goes.
     */
    public void hide() {
    	activity.mainMenuOverlay.setVisibility(View.VISIBLE);
    	this.setVisibility(View.GONE);
    	activity.setButtonsHidden(false);
    }
    
    /**
     * Builds a titleless dialog from the errordialog layout. Its window background is colour 0,
     * which is fully transparent, so only the layout's own shapes show. A click on the yes button
     * plays the click sound and dismisses the dialog.
     */
    public void showMessageDialog(String title, String message) {
    	final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.errordialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView dialogHeader = (TextView) dialog.findViewById(R.id.dialogheader);
		dialogHeader.setText(title);
		
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogmessage);
		dialogMessage.setText(message);
		
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogbuttonyes);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playSound("click");
				dialog.dismiss();
			}
		});
		dialog.show();
    }
    
    /**
     * Makes the panel visible and hides the main menu's buttons. The balance label is rewritten from
     * gameStats.coins on every call, with a leading space before the number.
     */
    public void show() {
    	activity.mainMenuOverlay.setVisibility(View.GONE);
    	activity.setButtonsHidden(true);
    	
    	TextView tv = (TextView) findViewById(R.id.currentbalanceev);
    	tv.setText(" " + activity.gameStats.coins);
    	tv.setTypeface(FullscreenActivity.typeface);
    	
    	this.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Unlike show, this also persists the coin count through dataStore.saveCoins, so call it after
     * changing gameStats.coins.
     */
    public void refreshBalance() {
    	TextView currentBalanceLabel = (TextView) this.findViewById(R.id.currentbalanceev);
    	currentBalanceLabel.setText(" " + activity.gameStats.coins);
    	activity.dataStore.saveCoins(activity.gameStats.coins);
    }
    
    /**
     * Only shows the message; this method adds no coins itself.
     */
    public void showLikeSuccess() {
    	showMessageDialog("Success", "Thank you for liking our page. 10 coins will be added to your balance.");
    }
    
    //adapter for the fragment view pager
    public class ExtrasPagerAdapter extends FragmentPagerAdapter {

		public ExtrasPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Returns the prebuilt fragment rather than creating a new one. The position must be 0 to
		 * 2, or LinkedList.get throws IndexOutOfBoundsException.
		 */
		@Override
		public Fragment getItem(int position) {
			Log.v(null, "Getting item at position: " + position);
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return 3; //number of pages, 3 fragments
		}
    	
    }
	
}
