package game.player;

import android.graphics.Rect;
import android.view.View;

import jjx.game.commn.Sprite;
import jjx.game2d.Camera;

/**
 * A platform: x, y is its top left.
 */
public final class Bounds extends Sprite {
	/** The whole platform: the player stands on its top. */
	public final Rect groundRect;
	/** A strip at its left side, from 10 px below the top down: it stops the run. */
	public final Rect frontRect;

	public Bounds(float x, float y, View canvas) {
		super("platform", canvas);
		setX(x);
		setY(y);
		groundRect = new Rect((int) x, (int) y, (int) x + getSize().width, (int) y + getSize().height);
		frontRect = new Rect(groundRect.left, groundRect.top + 10, groundRect.left + 10, groundRect.bottom);
	}

	@Override
	public void update() {
		setScreenPosition(groundRect.exactCenterX() - Camera.getInstance().getOffsetX(),
				groundRect.bottom - Camera.getInstance().getOffsetY());
	}
}
