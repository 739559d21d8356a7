package jjx.game.commn;

public final class MathUtil {
	private MathUtil() {
	}

	/** The move {dx, dy} from (fromX, fromY) toward (toX, toY), at most step long. */
	public static float[] stepToward(float step, float toX, float toY, float fromX, float fromY) {
		float dx = toX - fromX, dy = toY - fromY;
		float distance = (float) Math.hypot(dx, dy);
		if (distance > step) {
			dx = dx * step / distance;
			dy = dy * step / distance;
		}
		return new float[] { dx, dy };
	}
}
