package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ttykj.lbl.pk.PayManager;

import game.player.Item;
import game.player.Marker;
import game.player.SoundPlayer;
import game.player.Stage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jjx.game.commn.Layer;
import jjx.game.commn.Sprite;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		RuntimeEnvironment.getApplication().getSharedPreferences("game", Context.MODE_PRIVATE).edit()
				.putInt("timeSprint", 2).putInt("timeSuckIn", 1).putInt("timeBig", 3).commit();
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

	/** Runs frames until the sprite is in the state, at most max of them. */
	protected static void until(Sprite sprite, int state, int max) throws InterruptedException {
		for (int i = 0; i < max && sprite.getState() != state; i++)
			frames(1);
		assertEquals(state, sprite.getState());
	}

	/** Forgets the sounds played, then runs frames until the item has been taken from the stage. */
	protected static void take(Stage stage, Item item) throws InterruptedException {
		shadowOf(SoundPlayer.getInstance().pool).clearPlayed();
		for (int i = 0; i < 100 && stage.items.contains(item); i++)
			frames(1);
		assertFalse(stage.items.contains(item));
	}

	protected static boolean played(int sound) {
		return shadowOf(SoundPlayer.getInstance().pool).wasResourcePlayed(sound);
	}

	/** A touch at x on the screen's middle line. */
	protected static void touch(View screen, int action, float x) {
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 240, 0));
	}

	/** The effects in the layer. */
	protected static List<Marker> markers(Layer layer) throws ReflectiveOperationException {
		Field field = Layer.class.getDeclaredField("sprites");
		field.setAccessible(true);
		List<Marker> markers = new ArrayList<Marker>();
		for (Object sprite : (List<?>) field.get(layer))
			if (sprite instanceof Marker)
				markers.add((Marker) sprite);
		return markers;
	}

	/** The colour that the view shows at x, y. */
	protected static int pixel(View view, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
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
