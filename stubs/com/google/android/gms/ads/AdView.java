package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the AdMob banner view: loads and shows no ad.
 */
public class AdView extends View {
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Load an ad: there is none to load */
	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
		// The listener is never called here; AdMob calls it once an ad loads.
		adListener = listener;
	}
}
