/*
 * A course item whose type picks its image set "item_<type>". Its rect is fixed at construction
 * from the top left x, y and the first frame's size. Each update puts the rect's bottom centre on
 * screen, less the camera offset.
 */
package game.player;

import android.graphics.Rect;
import android.view.View;

import jjx.game.commn.Sprite;
import jjx.game2d.Camera;

/**
 * A thing on the course: pickups, enemies (7, 9), the sprint (8) and obstacles (11 to 16).
 */
public final class Item extends Sprite {
	public final int type;
	public final Rect rect;

	public Item(int type, float x, float y, View canvas) {
		super("item_" + type, canvas);
		this.type = type;
		setX(x);
		setY(y);
		rect = new Rect((int) x, (int) y, (int) x + getSize().width, (int) y + getSize().height);
	}

	@Override
	public void update() {
		setScreenPosition(rect.exactCenterX() - Camera.getInstance().getOffsetX(),
				rect.bottom - Camera.getInstance().getOffsetY());
	}
}
