package game;

import android.app.Activity;
import android.os.Bundle;

import game.player.Level;
import jjx.game2d.Director;

/**
 * The start: shows a level with the first role.
 */
public final class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Director.getInstance().setActivity(this);
		Director.getInstance().show(new Level(this, "role_1"));
	}
}
