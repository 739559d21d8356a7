package game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ttykj.lbl.pk.PayManager;

import game.player.Item;
import game.player.SoundPlayer;
import game.player.Stage;

import java.time.Duration;

import jjx.game.commn.Layer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts game.MainActivity at 800 x 480 before each test; helpers to play it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class GameTest {
	protected MainActivity activity;

	@Before
	public void start() {
		PayManager.getInstance().setPaid(false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(SoundPlayer.getInstance().pool).clearPlayed();
	}

	/** The screen shown. */
	protected View screen() {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Runs frames of 40 ms, in step with real time for the game's timers. */
	public static void frames(int count) throws InterruptedException {
		long next = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			next += 40;
			Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
		}
	}

	protected static boolean played(int sound) {
		return shadowOf(SoundPlayer.getInstance().pool).wasResourcePlayed(sound);
	}

	/** A touch at x on the screen's middle line. */
	protected static void touch(View screen, int action, float x) {
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 240, 0));
	}

	/** Takes the course's items away, as the stage drops those the camera has passed. */
	protected static void clearItems(Stage stage) {
		for (Item item : stage.items)
			item.getLayer().setActive(item, false);
		stage.items.clear();
	}

	/** Puts an item into the stage and its layer, as the stage lays the course. */
	protected static Item put(Stage stage, Layer layer, int type, float x, float y) {
		Item item = new Item(type, x, y, layer);
		stage.items.add(item);
		layer.setActive(item, true);
		return item;
	}
}
