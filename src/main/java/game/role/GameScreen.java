package game.role;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import game.player.Level;
import game.player.Marker;
import game.player.Stage;
import jjx.game.commn.Layer;
import jjx.game.commn.Sprite;

/**
 * The PK mode: the course and the player in one layer, the HUD above it in another.
 */
public final class GameScreen extends FrameLayout {
	/** The screen made last. */
	private static GameScreen current;

	public final int collectEffect = 1, hitEffect = 0, jumpEffect = 5, highJumpEffect = 7, chaseEffect = 9;
	public final Layer gameLayer, uiLayer;
	public final Marker wingSprite;
	public final PlayerSprite player;
	public final Stage scene;

	public GameScreen(Context context) {
		super(context);
		current = this;
		gameLayer = new Layer(context) {
			@Override
			public void update() {
				scene.update(player);
				super.update();
			}
		};
		uiLayer = new Layer(context);
		Sprite controls = new Sprite("controls", uiLayer);
		controls.setScreenPosition(400, 480);
		uiLayer.setActive(controls, true);
		wingSprite = new Marker("wing", 0, this);
		wingSprite.setVisible(false);
		gameLayer.setActive(wingSprite, true);
		player = new PlayerSprite("role_1", this);
		gameLayer.setActive(player, true);
		scene = new Stage(gameLayer);
		addView(gameLayer);
		addView(uiLayer);
	}

	public static Marker obtainMarker(int kind) {
		return current.scene.createEffect(kind);
	}

	/** As in the level: the left half chases while it is held; a press on the right half jumps. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (event.getX() < getWidth() / 2f)
			player.chasing = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		else if (action == MotionEvent.ACTION_DOWN)
			Level.jump(player);
		return true;
	}
}
