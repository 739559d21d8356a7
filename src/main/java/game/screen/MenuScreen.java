/*
 * Builds a centred vertical column of three buttons. Clicking a button has the level's Director
 * show a new screen made from the same context. Button 0 shows a Level with "role_1", button 1 a
 * Level with "role_2" and button 2 a GameScreen.
 */
package game.screen;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import game.player.Level;
import game.role.GameScreen;

/**
 * Shown when a run ends: a new run, a run that starts sprinting, or the PK mode.
 */
public final class MenuScreen extends LinearLayout {
	public MenuScreen(final Level level) {
		super(level.getContext());
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		String[] labels = { "开始游戏", "冲刺开局", "PK" };
		for (int i = 0; i < labels.length; i++) {
			// The index is copied into a final local so that each listener keeps its own button's
			// index.
			final int choice = i;
			Button button = new Button(getContext());
			button.setText(labels[i]);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = getContext();
					level.screens.show(choice == 2 ? new GameScreen(context)
							: new Level(context, choice == 0 ? "role_1" : "role_2"));
				}
			});
			addView(button);
		}
	}
}
