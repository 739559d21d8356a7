/*
 * Drives the GameScreen opened from the menu through simulated frames and touches, and checks the
 * player sprite's states, position, scale and size, the sounds and effects of pickups, and what
 * the game does with the payment answer that follows a sprint's end. Setup shortens the static
 * sprite timings before the screen exists, then empties the scene so each test adds only its own
 * items with put and consumes them with take. The payment tests depend on PayManager's single
 * instance: it answers with failure unless setPaid(true) was called.
 */
package game.role;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.GameTest;
import game.Preferences;
import game.player.Item;
import game.player.Level;
import game.player.Marker;
import game.player.SoundPlayer;
import game.screen.MenuScreen;

import com.ttykj.lbl.pk.PayManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * What PlayerSprite does in the GameScreen that the menu's "PK" button shows, and the activation payment.
 */
public class PkTest extends GameTest {
	private GameScreen game;
	private PlayerSprite player;

	@Before
	public void pk() {
		// These fields are static, so they must be set before the click below builds the
		// GameScreen and its PlayerSprite.
		PlayerSprite.sprintDuration = 1000;
		PlayerSprite.shieldDuration = 500;
		PlayerSprite.pulseDelay = 500;
		Level level = (Level) screen();
		MenuScreen menu = new MenuScreen(level);
		level.screens.show(menu);
		// Child 2 of the menu is the button that opens the GameScreen, which screen() then
		// returns.
		menu.getChildAt(2).performClick();
		game = (GameScreen) screen();
		player = game.player;
		// An empty scene means only items a test puts can meet the player.
		clearItems(game.scene);
	}

	private Item put(int type, float x, float y) {
		return put(game.scene, game.gameLayer, type, x, y);
	}

	/** An effect in the layer within a frame's run of x. */
	private boolean effectAt(float x) throws ReflectiveOperationException {
		for (Marker marker : markers(game.gameLayer))
			if (Math.abs(marker.getX() - x) <= 7)
				return true;
		return false;
	}

	@Test
	public void runsJumpsHighJumpsAndChases() throws Exception {
		frames(10);
		assertEquals(11, player.getState());
		assertTrue(player.getX() > 50);
		// A touch at x 600 gives state 71, and a second touch three frames later gives 72. A held
		// touch at x 100 gives 82 until it is released.
		touch(game, ACTION_DOWN, 600);
		assertEquals(71, player.getState());
		frames(3);
		touch(game, ACTION_DOWN, 600);
		assertEquals(72, player.getState());
		until(player, 83, 20);
		until(player, 11, 40);
		touch(game, ACTION_DOWN, 100);
		frames(1);
		assertEquals(82, player.getState());
		touch(game, ACTION_UP, 100);
		frames(1);
		assertEquals(11, player.getState());
	}

	@Test
	public void pickupsSoundLeaveEffectsAndChangeThePlayer() throws Exception {
		int[] sounds = { SoundPlayer.diamond, SoundPlayer.whiteStar, SoundPlayer.goldStar, SoundPlayer.bonus };
		// Types 0 to 3 index the sounds array, so taking type n must play sounds[n] and leave a
		// marker at the player's x.
		for (int type = 0; type < 4; type++) {
			take(game.scene, put(type, player.getX() + 60, 370));
			assertTrue(played(sounds[type]));
			assertTrue(effectAt(player.getX()));
		}
		take(game.scene, put(10, player.getX() + 60, 370));
		assertTrue(played(SoundPlayer.jewel));
		take(game.scene, put(4, player.getX() + 60, 370));
		assertTrue(played(SoundPlayer.fly) && played(SoundPlayer.bonus));
		frames(3);
		assertTrue(game.wingSprite.isVisible());
		assertEquals(player.getX(), game.wingSprite.getX(), 7);
		take(game.scene, put(5, player.getX() + 60, 370));
		// This item sits 150 px ahead and higher up at y 200. Taking type 5 just before it must
		// make it leave the scene within six frames.
		Item pulled = put(0, player.getX() + 150, 200);
		frames(6);
		assertFalse(game.scene.items.contains(pulled));
		take(game.scene, put(6, player.getX() + 60, 370));
		assertTrue(played(SoundPlayer.grow));
		assertFalse(game.wingSprite.isVisible());
		// After type 6 is taken, the scale reaches 1.5 within 50 frames and is back to exactly 1
		// after 105 more.
		frames(50);
		assertEquals(1.5f, player.getScaleX(), 0.001f);
		frames(105);
		assertEquals(1f, player.getScaleX(), 0);
		take(game.scene, put(17, player.getX() + 60, 370));
		assertTrue(played(SoundPlayer.key) && player.shielded);
		// After type 17 is taken, both the reported size and the hit rect are 160 high.
		assertEquals(160, player.getSize().height);
		assertEquals(160, player.getRect().height());
	}

	@Test
	public void enemiesAreStompedBumpedOrTakeTheWing() throws Exception {
		Item stomped = put(7, 200, 358);
		frames(2);
		touch(game, ACTION_DOWN, 600);
		take(game.scene, stomped);
		assertEquals(71, player.getState());
		until(player, 11, 40);
		// Type 9 placed 40 px ahead is not taken directly; running into it over four frames must
		// play the bump sound.
		put(9, player.getX() + 40, 358);
		frames(4);
		assertTrue(played(SoundPlayer.bump));
		clearItems(game.scene);
		take(game.scene, put(4, player.getX() + 60, 370));
		Item side = put(9, player.getX() + 60, 358);
		take(game.scene, side);
		assertFalse(player.hovering || game.wingSprite.isVisible());
	}

	@Test
	public void aSprintSweepsEnemiesAheadAndItsEndAsksUnpaidForActivation() throws Exception {
		take(game.scene, put(8, player.getX() + 60, 370));
		assertEquals(12, player.getState());
		assertTrue(played(SoundPlayer.sprint));
		Item swept = put(7, player.getX() + 150, 358);
		frames(2);
		assertFalse(game.scene.items.contains(swept));
		until(player, 71, 30);
		assertTrue(played(SoundPlayer.sprintEnd));
		frames(35);
		// With the default unpaid answer, the failure toast shows, activation stays off, diamonds
		// stay 0 and the player moves again.
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(Preferences.isActivated());
		assertEquals(0, Preferences.getNumDiamond());
		float x = player.getX();
		frames(2);
		assertTrue(player.getX() > x);
	}

	@Test
	public void aPaidActivationCreditsOnceAndAsksNoMore() throws Exception {
		// The flag is kept on the shared instance, so each later pay call answers onSuccess.
		PayManager.getInstance().setPaid(true);
		take(game.scene, put(8, player.getX() + 60, 370));
		until(player, 71, 30);
		frames(35);
		assertEquals("激活游戏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Preferences.isActivated());
		int[] stock = { Preferences.getNumBig(), Preferences.getNumSprint(), Preferences.getNumSuckIn(),
				Preferences.getNumShield(), Preferences.getNumOverSprint(), Preferences.getNumContinue(),
				Preferences.getNumStartSprint() };
		for (int count : stock)
			assertEquals(2, count);
		assertEquals(80, Preferences.getNumDiamond());
		until(player, 11, 40);
		take(game.scene, put(8, player.getX() + 60, 370));
		until(player, 71, 30);
		frames(35);
		// The second sprint's end adds no toast, so exactly one toast was shown in all.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aCancelledPaymentResumesBothLayers() throws Exception {
		game.gameLayer.setPaused(true);
		game.uiLayer.setPaused(true);
		// Calls onCancel directly, with no pay request, after both layers were paused. The player
		// moving again shows that both layers were resumed.
		new ActivateCallback(new ActivateTask(player)).onCancel();
		assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
		float x = player.getX();
		frames(2);
		assertTrue(player.getX() > x);
	}
}
