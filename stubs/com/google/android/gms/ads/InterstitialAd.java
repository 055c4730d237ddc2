package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial: never loaded, shows no ad.
 */
public class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	/** Load an ad: there is none to load */
	public void loadAd(AdRequest request) {
	}

	/** @return whether an ad is ready: never */
	public boolean isLoaded() {
		return false;
	}

	/** Show the ad: there is none */
	public void show() {
	}
}
