package jjx.game.commn;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that updates and draws its sprites, one frame every 40 ms while it is attached to a window.
 */
public class Layer extends View {
	private final List<Sprite> sprites = new ArrayList<Sprite>();
	/** Set from timer threads too. */
	private volatile boolean paused;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			if (!paused)
				update();
			invalidate();
			postDelayed(this, 40);
		}
	};

	public Layer(Context context) {
		super(context);
	}

	/** Adds the sprite, before those already here so that it is drawn beneath them, or removes it. */
	public void setActive(Sprite sprite, boolean active) {
		if (active) {
			sprites.add(0, sprite);
			sprite.layer = this;
		} else {
			sprites.remove(sprite);
		}
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void update() {
		for (Sprite sprite : new ArrayList<Sprite>(sprites))
			sprite.update();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		removeCallbacks(loop);
		postDelayed(loop, 40);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(loop);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(getWidth() / 800f, getHeight() / 480f);
		for (Sprite sprite : sprites)
			if (sprite.isVisible())
				sprite.draw(canvas);
		canvas.restore();
	}
}
