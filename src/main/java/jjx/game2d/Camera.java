/*
 * Holds one shared world offset. Stage.update sets it each frame from the player, and sprites
 * subtract it in update to get their screen positions.
 */
package jjx.game2d;

/**
 * The world position at the screen's top left.
 */
public final class Camera {
	private static final Camera instance = new Camera();

	private float offsetX, offsetY;

	public static Camera getInstance() {
		return instance;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
