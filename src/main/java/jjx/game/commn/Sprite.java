/*
 * An animated sprite whose image set is read once from the assets and then shared through a cache
 * by id. A set has 19 actions of numbered frames. The sprite keeps a world position, speed, scale
 * and state, plus a separate screen position. Subclasses set the screen position in update from
 * the world position and Camera. Layer calls update each frame and draw for visible sprites, and
 * draw paints the current frame with its bottom centre at the screen position.
 */
package jjx.game.commn;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An image set's animated sprite. Frame n of action a is the asset {@code <setId>/<a>_<n>.png}.
 */
public class Sprite {
	/** The current image's size. */
	public static final class Size {
		public int width, height;
	}

	/**
	 * Only actions 0 to 18 are read; frame files of any higher action are ignored.
	 */
	private static final int ACTIONS = 19;
	/** Each set is read from the assets once and shared. */
	private static final Map<String, Bitmap[][]> sets = new HashMap<String, Bitmap[][]>();

	private Bitmap[][] images;
	private final int[] frameDelays = new int[ACTIONS];
	private int action, frame, frameTicks;
	private float x, y, speedX, speedY, scaleX = 1, scaleY = 1, screenX, screenY;
	private int collisionWidth, collisionHeight;
	protected int currentState;
	private boolean visible = true;
	/**
	 * Set by Layer.setActive when the sprite is added. It stays null until then and is left as it
	 * is on removal.
	 */
	Layer layer;
	private final Rect rect = new Rect();

	public Sprite(String setId, View canvas) {
		Arrays.fill(frameDelays, 1);
		loadImages(setId, canvas);
	}

	public final void loadImages(String setId, View canvas) {
		// The lock on the shared map means a set asked for by two sprites at once is read only
		// once.
		synchronized (sets) {
			images = sets.get(setId);
			if (images == null) {
				images = read(canvas.getContext().getAssets(), setId);
				sets.put(setId, images);
			}
		}
	}

	private static Bitmap[][] read(AssetManager assets, String setId) {
		try {
			List<String> names = Arrays.asList(assets.list(setId));
			Bitmap[][] actions = new Bitmap[ACTIONS][];
			for (int a = 0; a < ACTIONS; a++) {
				List<Bitmap> frames = new ArrayList<Bitmap>();
				// Frames are read from 0 upward while each name exists, so a gap ends the action.
				// With 0_0, 0_1 and 0_3 present, action 0 gets two frames. An action with no files
				// gets an empty array.
				for (int n = 0; names.contains(a + "_" + n + ".png"); n++) {
					InputStream in = assets.open(setId + "/" + a + "_" + n + ".png");
					frames.add(BitmapFactory.decodeStream(in));
					in.close();
				}
				actions[a] = frames.toArray(new Bitmap[0]);
			}
			return actions;
		} catch (IOException e) {
			throw new IllegalStateException("image set " + setId, e);
		}
	}

	private Bitmap image() {
		Bitmap[] frames = images[action];
		// The frame is clamped to the last one: an action of 3 frames at frame 5 shows frame 2. An
		// empty action gives null, so draw paints nothing and getSize is 0 by 0.
		return frames.length == 0 ? null : frames[Math.min(frame, frames.length - 1)];
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getSpeedX() {
		return speedX;
	}

	public float getSpeedY() {
		return speedY;
	}

	public void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	public void setState(int state) {
		currentState = state;
	}

	public int getState() {
		return currentState;
	}

	public void setCollisionSize(int width, int height) {
		collisionWidth = width;
		collisionHeight = height;
	}

	/** The collision box, x at its centre and y at its bottom; refilled on every call. */
	public Rect getRect() {
		// Example: x 100, y 409 and a 133 by 30 box give left (int) 33.5 = 33, top 379, right 166
		// and bottom 409.
		int left = (int) (x - collisionWidth / 2f);
		rect.set(left, (int) y - collisionHeight, left + collisionWidth, (int) y);
		return rect;
	}

	public Size getSize() {
		// A new Size is made on each call, so callers may keep it.
		Size size = new Size();
		Bitmap image = image();
		if (image != null) {
			size.width = image.getWidth();
			size.height = image.getHeight();
		}
		return size;
	}

	public int getHeight() {
		return getSize().height;
	}

	public void setFrameDelay(int action, int updates) {
		frameDelays[action] = updates;
	}

	/** Shows the action's frames in turn, each for its frame delay of calls. */
	public void playAnimation(int action, boolean loop) {
		// A change of action restarts at frame 0 without advancing. Later calls count ticks and
		// advance after frameDelays[action] calls. With delay 2 and 3 looping frames, frame 0
		// shows for the first two calls and frame 1 from the third. At the last frame the sprite
		// stays there unless loop wraps it to 0.
		if (action != this.action) {
			this.action = action;
			frame = 0;
			frameTicks = 0;
		} else if (++frameTicks >= frameDelays[action]) {
			frameTicks = 0;
			if (frame + 1 < images[action].length)
				frame++;
			else if (loop)
				frame = 0;
		}
	}

	public void setScreenPosition(float screenX, float screenY) {
		this.screenX = screenX;
		this.screenY = screenY;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public Layer getLayer() {
		return layer;
	}

	/** A sprite on the screen stays where it is put. */
	public void update() {
	}

	/** Draws the current image with its bottom centre at the screen position, scaled about that point. */
	public void draw(Canvas canvas) {
		Bitmap image = image();
		if (image == null)
			return;
		canvas.save();
		// Scaling about the screen point keeps the bottom centre fixed, so a scale of 1.5 grows
		// the image sideways and up from its feet.
		canvas.scale(scaleX, scaleY, screenX, screenY);
		canvas.drawBitmap(image, screenX - image.getWidth() / 2f, screenY - image.getHeight(), null);
		canvas.restore();
	}
}
