/*
 * A timer task that pauses both game layers and then starts a payment; ActivateCallback handles
 * the outcome and resumes the layers.
 */
package game.role;

import com.ttykj.lbl.pk.PayManager;

import java.util.TimerTask;

final class ActivateTask extends TimerTask {
	final PlayerSprite player;

	/** 激活任务类。**/
	ActivateTask(PlayerSprite player) {
		this.player = player;
	}

	@Override
	public void run() {
		player.game.gameLayer.setPaused(true);
		player.game.uiLayer.setPaused(true);
		PayManager.getInstance().pay(false, "001", 8, "激活游戏", new ActivateCallback(this));
	}

}
