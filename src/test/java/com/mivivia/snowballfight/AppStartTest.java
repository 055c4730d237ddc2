/*
 * Launches the app through TestApp in landscape, with native graphics so drawing makes real
 * pixels. It prints the main-menu controls that are actually on screen and checks the three main
 * buttons show while the game view stays gone. It then draws the whole window into a bitmap and
 * saves it as a PNG under target.
 */
package com.mivivia.snowballfight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.mivivia.snowballfight.activity.FullscreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: opens the app to its main menu in landscape, prints the controls shown and
 * writes a picture of the screen to target/mainmenu.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void opensMainMenu() throws Exception {
		FullscreenActivity activity = TestApp.start();
		// isShown also needs every ancestor to be visible, so a control inside a hidden container
		// is left out of the printed list.
		int[] controls = {R.id.startplaying, R.id.highscores, R.id.extrasinoverlay, R.id.mmsound, R.id.mmmusic,
				R.id.mmvibrate, R.id.mmmore, R.id.logingplay, R.id.snowflakeComponentView1};
		StringBuilder shown = new StringBuilder("Main menu shows:");
		for (int id : controls) {
			if (activity.findViewById(id).isShown()) {
				// getResourceEntryName turns each id back into its name in the layout, so the
				// printed line reads as names, not numbers.
				shown.append(' ').append(activity.getResources().getResourceEntryName(id));
			}
		}
		System.out.println(shown);
		assertTrue(activity.findViewById(R.id.startplaying).isShown());
		assertTrue(activity.findViewById(R.id.highscores).isShown());
		assertTrue(activity.findViewById(R.id.extrasinoverlay).isShown());
		assertEquals(View.GONE, activity.gameView.getVisibility());

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it holds the whole window, status
		// and menu alike.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/mainmenu.png");
		// mkdirs creates target when it is missing, so the stream below can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
