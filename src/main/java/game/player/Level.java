package game.player;

import android.content.Context;
import android.view.MotionEvent;

import jjx.game.commn.Layer;
import jjx.game.commn.Sprite;
import jjx.game2d.Director;

/**
 * A run of the course: the stage, the player and the HUD.
 */
public final class Level extends Layer {
	/** The level made last. */
	private static Level current;

	public final Director screens = Director.getInstance();
	public float baseSpeed;
	/** Effect kinds; the kinds Player passes as numbers (2, 4, 6, 8, 10) are effects of their own. */
	public final int pickupEffect = 0, enemyEffect = 1, pinEffect = 3, jumpEffect = 5, highJumpEffect = 7,
			hugEffect = 9;
	public final Sprite controls;
	public final TimeBar timeBar;
	public final Player player;
	public final Stage stage;
	private int tick;

	public Level(Context context, String role) {
		super(context);
		current = this;
		controls = new Sprite("controls", this);
		controls.setScreenPosition(400, 480);
		setActive(controls, true);
		timeBar = new TimeBar(this);
		timeBar.setVisible(false);
		setActive(timeBar, true);
		player = new Player(role, this);
		setActive(player, true);
		stage = new Stage(this);
	}

	public static Marker createEffect(int kind) {
		return current.stage.createEffect(kind);
	}

	/** Updates since the level made last began. */
	public static int getTick() {
		return current.tick;
	}

	public void onPlayerHit() {
		player.timedMode = true;
		player.setState(12);
		timeBar.setVisible(true);
	}

	@Override
	public void update() {
		tick++;
		stage.update(player);
		super.update();
	}

	/** The left half slides while it is held; a press on the right half jumps. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getX() < getWidth() / 2f)
			player.attached = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		else if (action == MotionEvent.ACTION_DOWN)
			jump(player);
		return true;
	}

	/** A jump from the ground or the slide; a high jump while rising or falling. */
	public static void jump(Sprite player) {
		int state = player.getState();
		if (state == 11 || state == 82)
			player.setState(71);
		else if (state == 71 || state == 81)
			player.setState(72);
	}
}
