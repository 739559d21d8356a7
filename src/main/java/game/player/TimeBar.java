package game.player;

import android.view.View;

import jjx.game.commn.Sprite;

/**
 * The HUD bar of the time left after a hit.
 */
public final class TimeBar extends Sprite {
	public TimeBar(View canvas) {
		super("timebar", canvas);
		setScreenPosition(400, 40);
	}

	/** The bar's width, 0 to 260. */
	public void setValue(long value) {
		setScaleX(Math.max(0L, Math.min(260L, value)) / 260f);
	}
}
