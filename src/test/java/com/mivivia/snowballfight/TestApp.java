package com.mivivia.snowballfight;

import com.mivivia.snowballfight.activity.FullscreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as the README's start does. Robolectric's MediaPlayer needs media info for the
 * soundtrack that MusicTask plays.
 */
public final class TestApp {

	private TestApp() {
	}

	public static ActivityController<FullscreenActivity> controller() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(FullscreenActivity.class).setup();
	}

	public static FullscreenActivity start() {
		return controller().get();
	}
}
