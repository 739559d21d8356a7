package jjx.game2d;

import android.app.Activity;
import android.view.View;

/**
 * Holds the game's activity and shows its screens.
 */
public final class Director {
	private static final Director instance = new Director();

	private Activity activity;

	public static Director getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	/** Shows the screen on the UI thread; timer tasks call this from their own thread. */
	public void show(final View screen) {
		final Activity shown = activity;
		shown.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shown.setContentView(screen);
			}
		});
	}
}
