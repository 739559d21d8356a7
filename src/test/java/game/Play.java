/*
 * Starts MainActivity under Robolectric and runs 25 frames of 40 ms per loop, one game second, for
 * play.seconds seconds (20 by default). Each second it prints the current screen's class and the
 * player's x, y and state. At the end it draws the whole window into target/screen.png.
 * GameTest.frames sleeps to keep up with real time, so a run lasts about as long as the seconds
 * asked for.
 */
package game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import game.player.Level;
import game.role.GameScreen;

import java.io.FileOutputStream;

import jjx.game.commn.Sprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the game at 800 x 480, lets it run for -Dplay.seconds (no touches), prints the
 * screen and the player once a second and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Kept across seconds, so a screen that is neither Level nor GameScreen, such as the menu,
		// prints the last player seen.
		Sprite player = null;
		for (int second = 1; second <= Integer.getInteger("play.seconds", 20); second++) {
			GameTest.frames(25);
			View screen = content.getChildAt(0);
			if (screen instanceof Level)
				player = ((Level) screen).player;
			else if (screen instanceof GameScreen)
				player = ((GameScreen) screen).player;
			System.out.printf("%2d s: %s, player x %.0f y %.0f state %d%n", second, screen.getClass().getSimpleName(),
					player.getX(), player.getY(), player.getState());
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws FileNotFoundException if the target directory does not exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
