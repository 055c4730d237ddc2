/*
 * The panel switches between collapsed and expanded by replacing its RelativeLayout parameters,
 * using a density-scaled negative left margin of 17 or 10, and by showing or hiding the
 * extrasinoverlay row. Each consumable icon follows the same path: it ignores taps while gameView
 * is paused, plays the click sound, asks isExtraNew with the extra's name and, if allowed, calls
 * the matching playerField action. showOwnedIcons reveals icons from gameStats each time the panel
 * expands, and refreshVisibility reveals the whole panel. The two setIconResources methods put
 * back the enabled images; one of them leaves Reinforcement's image as it is.
 */
package com.mivivia.snowballfight.components.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivivia.snowballfight.R;
import com.mivivia.snowballfight.activity.FullscreenActivity;

/**
 * Collapsible in-game panel with one icon per owned extra. Tapping an icon consumes the extra
 * through isExtraNew and swaps in its disabled image.
 */
public class ExtraOverlay extends LinearLayout
{
	/**
	 * Cast from the Context with no layout-editor guard, so the view only works inside
	 * FullscreenActivity.
	 */
	FullscreenActivity activity = null;
	LinearLayout layout = null;
	
	/**
	 * Written only by expand and collapse; the toggle button decides by the row's visibility
	 * instead.
	 */
	public boolean expanded = false;
	
	public ExtraOverlay(Context context)
	{
		super(context);
		initViews(context);
	}

	public ExtraOverlay(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	@SuppressLint("NewApi")
	public ExtraOverlay(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context)
	{
		activity = (FullscreenActivity)context;
		// Inflating with this as root attaches the layout and returns this, so layout and the view
		// are the same object.
		layout = (LinearLayout) ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.extraoverlay, this);
		
		((LinearLayout)layout.findViewById(R.id.extrasinoverlay)).setVisibility(View.GONE);
		
		// Toggles on the row's current visibility, so the state stays consistent even if expanded
		// is out of date.
		findViewById(R.id.button).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v)
				{
					activity.playSound("click");
					if (layout.findViewById(R.id.extrasinoverlay).getVisibility() == View.VISIBLE) collapse();
					else expand();
				}	
		});
		
		((ImageView)layout.findViewById(R.id.extraicewallol)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Icewall has no isExtraNew check and no disabled image, so it can be triggered
				// on every tap while the game is not paused.
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					activity.gameView.playerField.placeWall();
				}
			}
		});
		
		// Declared final so the listener can swap in the disabled image.
		final ImageView powerballIcon = ((ImageView)layout.findViewById(R.id.extrapowerballol));
		powerballIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					// Taps while paused are ignored silently, with no sound. Once isExtraNew
					// refuses, only the limit toast is shown and the icon keeps its disabled
					// image.
					if (activity.gameStats.isExtraNew("Powerball"))
					{
						activity.gameView.playerField.activatePowerball();
						// The disabled image stays until one of the setIconResources methods
						// restores it.
						powerballIcon.setImageResource(R.drawable.extra_powerballdisabled);
					}
					else showLimitToast("Powerball");
				}
			}
		});
		
		final ImageView fireRateIcon = ((ImageView)layout.findViewById(R.id.extrafirerateol));
		fireRateIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Firerate"))
					{
						activity.gameView.playerField.activateFirerate();
		   				fireRateIcon.setImageResource(R.drawable.extra_fireratedisabled);
					}
					else showLimitToast("Firerate");
				}
			}
		});
		
		final ImageView reinforceIcon = ((ImageView)layout.findViewById(R.id.extrareinforceol));
		reinforceIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Reinforcement"))
					{
						activity.gameView.playerField.scheduleReinforcement();
						reinforceIcon.setImageResource(R.drawable.extra_reinforcedisabled);
					}
					else showLimitToast("Reinforcement");
				}
			}
		});
		
		final ImageView invincibilityIcon = ((ImageView)layout.findViewById(R.id.extrainvicibility));
		invincibilityIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Invincibility"))
					{
						activity.gameView.playerField.activateInvincibility();
						invincibilityIcon.setImageResource(R.drawable.extra_invincibledisabled);
					}
					else showLimitToast("Invincibility");
				}
			}
		});
	
		final ImageView freezeIcon = ((ImageView)layout.findViewById(R.id.extrafreezeol));
		freezeIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Freeze"))
					{
						activity.gameView.playerField.activateFreeze();
						// Freeze and Slow-mo switch to "inactive" drawables rather than "disabled"
						// ones.
						freezeIcon.setImageResource(R.drawable.extra_freezeinactive);
					}
					else showLimitToast("Freeze");
				}
			}
		});
		
		final ImageView slowMoIcon = ((ImageView)layout.findViewById(R.id.extraslowmool));
		slowMoIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Slow-mo")) 
					{
						activity.gameView.playerField.activateSlowmo();
						slowMoIcon.setImageResource(R.drawable.extra_slowmoinactive);
					}
					else showLimitToast("Slow-mo");
				}
			}
		});
		
		final ImageView phantomIcon = ((ImageView)layout.findViewById(R.id.extraphantom));
		phantomIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Phantom")) 
					{
						activity.gameView.playerField.activatePhantom();
						phantomIcon.setImageResource(R.drawable.extra_phantomdisabled);
					}
					else showLimitToast("Phantom");
				}
			}
		});
		
		final ImageView healIcon = ((ImageView)layout.findViewById(R.id.extraheal));
		healIcon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (!activity.gameView.isPaused())
				{
					activity.playSound("click");
					if (activity.gameStats.isExtraNew("Heal"))
					{
						activity.gameView.playerField.activateHeal();
						healIcon.setImageResource(R.drawable.extra_heal_disabled);
					}
					else showLimitToast("Heal");
				}
			}
		});
	}
	
	public void collapse() 
	{
		((LinearLayout)layout.findViewById(R.id.extrasinoverlay)).setVisibility(View.GONE);
		
		// Collapsed placement: centered vertically and left-aligned, with a margin of -17 times
		// density, e.g. -34 px at density 2, which pushes the panel past the parent's left edge.
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.CENTER_VERTICAL);
		par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		par.setMargins((int)(-17.0F*activity.density), 0, 0, 0);
		setLayoutParams(par);
		expanded = false;
		// While collapsed, a tap anywhere on the panel expands it; expand removes this listener
		// again.
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				expand();
			}	
		});
	}
	
	/**
	 * name is the same key the icon passed to isExtraNew.
	 */
	public void showLimitToast(String name)
	{
		// Reinforcement gets the once-per-level text. Every other name gets the once-per-round text.
		if (name.equals("Reinforcement"))
		{
			Toast.makeText(activity, getResources().getString(R.string.extraonceperlevel), Toast.LENGTH_SHORT).show();
		}
		else Toast.makeText(activity, getResources().getString(R.string.extraonceperround), Toast.LENGTH_SHORT).show();
	}
	
	public void expand()
	{
		((LinearLayout)layout.findViewById(R.id.extrasinoverlay)).setVisibility(View.VISIBLE);
		expanded = true;
		RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		par.addRule(RelativeLayout.CENTER_VERTICAL);
		par.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Expanded placement uses a smaller shift, e.g. -20 px at density 2, so more of the panel
		// is in view.
		par.setMargins((int)(-10.0F*activity.density), 0, 0, 0);
		setLayoutParams(par);
		// Clears the expand-on-tap listener, so taps reach only the child icons.
		setOnClickListener(null);
		// Icons are only ever set visible here, never hidden.
		showOwnedIcons();
	}

	public void refreshVisibility()
	{
		// extras must not be null here. Colorize, Gang of Four and Life Bonus have no icon in the
		// panel, so they are not counted; e.g. 4 extras including Colorize and Life Bonus count as
		// 2.
		int possessedExtras = activity.gameStats.extras.size();
		
		if (activity.gameStats.hasExtra("Colorize")) possessedExtras--;
		if (activity.gameStats.hasExtra("Gang of Four")) possessedExtras--;
		if (activity.gameStats.hasExtra("Life Bonus")) possessedExtras--;
		
		// Only ever shows the panel; with a count of zero or less its visibility stays unchanged.
		if (possessedExtras > 0) setVisibility(View.VISIBLE);
	}

	public void showOwnedIcons()
	{
		// This local variable hides the layout field for the rest of the method.
		LinearLayout layout = (LinearLayout)this.layout.findViewById(R.id.extrasinoverlay);
		// Each name must match the title that a shop row registered through markAsOwned.
		if (activity.gameStats.hasExtra("Icewall"))
		{
			layout.findViewById(R.id.extraicewallol).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Powerball"))
		{
			layout.findViewById(R.id.extrapowerballol).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Firerate"))
		{
			layout.findViewById(R.id.extrafirerateol).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Reinforcement"))
		{
			layout.findViewById(R.id.extrareinforceol).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Invincibility"))
		{
			layout.findViewById(R.id.extrainvicibility).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Slow-mo"))
		{
			layout.findViewById(R.id.extraslowmool).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Freeze"))
		{
			layout.findViewById(R.id.extrafreezeol).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Phantom"))
		{
			layout.findViewById(R.id.extraphantom).setVisibility(View.VISIBLE);
		}
		
		if (activity.gameStats.hasExtra("Heal"))
		{
			layout.findViewById(R.id.extraheal).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Icewall is not listed because its image is never swapped.
	 */
	public void setIconResources()
	{
		((ImageView)layout.findViewById(R.id.extrapowerballol)).setImageResource(R.drawable.extra_powerball);
		((ImageView)layout.findViewById(R.id.extrafirerateol)).setImageResource(R.drawable.extra_firerate);
		((ImageView)layout.findViewById(R.id.extrareinforceol)).setImageResource(R.drawable.extra_reinforce);
		((ImageView)layout.findViewById(R.id.extrafreezeol)).setImageResource(R.drawable.extra_freeze);
		((ImageView)layout.findViewById(R.id.extraslowmool)).setImageResource(R.drawable.extra_slowmo);
		((ImageView)layout.findViewById(R.id.extraphantom)).setImageResource(R.drawable.extra_phantom);
		((ImageView)layout.findViewById(R.id.extraheal)).setImageResource(R.drawable.extra_heal);
		((ImageView)layout.findViewById(R.id.extrainvicibility)).setImageResource(R.drawable.extra_invincible);
	}
	
	/* Restores the normal icons of all extras except the reinforcement. */
	public void setIconResourcesExceptReinforcement()
	{
		((ImageView)layout.findViewById(R.id.extrapowerballol)).setImageResource(R.drawable.extra_powerball);
		((ImageView)layout.findViewById(R.id.extrafirerateol)).setImageResource(R.drawable.extra_firerate);
		((ImageView)layout.findViewById(R.id.extrafreezeol)).setImageResource(R.drawable.extra_freeze);
		((ImageView)layout.findViewById(R.id.extraslowmool)).setImageResource(R.drawable.extra_slowmo);
		((ImageView)layout.findViewById(R.id.extraphantom)).setImageResource(R.drawable.extra_phantom);
		((ImageView)layout.findViewById(R.id.extrainvicibility)).setImageResource(R.drawable.extra_invincible);
		((ImageView)layout.findViewById(R.id.extraheal)).setImageResource(R.drawable.extra_heal);
	}


}
