/*
 * Handles the result of the activation payment that ActivateTask starts. On success it stores an
 * activated flag and grants two more of each power-up count plus 80 diamonds, all in one
 * preferences commit. On failure or cancel it resumes the game and UI layers paused by
 * ActivateTask and shows a short toast; on success it does so only once the commit succeeds.
 */
package game.role;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.ttykj.lbl.pk.PayCallback;

import game.Preferences;

final class ActivateCallback implements PayCallback {
	/**
	 * The task's player gives access to the game screen whose layers are resumed.
	 */
	final ActivateTask task;

	ActivateCallback(ActivateTask task) {
		this.task = task;
	}

	@Override
	public void onSuccess() {
		Preferences.getInstance();
		// Each count is read from its current stored value and written back raised, so 3 stored
		// shields become 5; nothing is saved until commit.
		SharedPreferences.Editor editor = Preferences
				.getPreferences().edit();
		editor.putBoolean("isActivated", true);
		Preferences.getInstance();
		editor.putInt("numBig", Preferences.getNumBig() + 2);
		Preferences.getInstance();
		editor.putInt("numSprint", Preferences.getNumSprint() + 2);
		Preferences.getInstance();
		editor.putInt("numSuckIn", Preferences.getNumSuckIn() + 2);
		Preferences.getInstance();
		editor.putInt("numShield", Preferences.getNumShield() + 2);
		Preferences.getInstance();
		editor.putInt("numOverSprint", Preferences.getNumOverSprint() + 2);
		Preferences.getInstance();
		editor.putInt("numContine", Preferences.getNumContinue() + 2);
		Preferences.getInstance();
		editor.putInt("numStartSprint", Preferences.getNumStartSprint() + 2);
		Preferences.getInstance();
		editor.putInt("numDiamond", Preferences.getNumDiamond() + 80);
		// The layers resume and the success toast shows only when commit reports that the write
		// succeeded.
		if (editor.commit()) {
			task.player.game.gameLayer.setPaused(false);
			task.player.game.uiLayer.setPaused(false);
			Toast.makeText(jjx.game2d.Director.getInstance().getActivity(),
					"激活游戏成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure() {
		task.player.game.gameLayer.setPaused(false);
		task.player.game.uiLayer.setPaused(false);
		Toast.makeText(jjx.game2d.Director.getInstance().getActivity(),
				"支付失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		task.player.game.gameLayer.setPaused(false);
		task.player.game.uiLayer.setPaused(false);
		Toast.makeText(jjx.game2d.Director.getInstance().getActivity(),
				"已取消支付", Toast.LENGTH_SHORT).show();
	}

}
