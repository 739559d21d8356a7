package game.player;

import android.view.View;

import jjx.game.commn.Sprite;
import jjx.game2d.Camera;

/**
 * A sprite in the world for a while: x, y is its bottom centre.
 */
public final class Marker extends Sprite {
	private final int life;
	private int age;

	/** Leaves its layer after life updates; 0 stays. */
	public Marker(String setId, int life, View canvas) {
		super(setId, canvas);
		this.life = life;
	}

	@Override
	public void update() {
		setScreenPosition(getX() - Camera.getInstance().getOffsetX(), getY() - Camera.getInstance().getOffsetY());
		if (life > 0 && ++age >= life)
			getLayer().setActive(this, false);
	}
}
