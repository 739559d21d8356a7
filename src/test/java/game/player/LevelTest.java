/*
 * Plays the Level shown at start through touches, frames and items put in by hand, and checks the
 * player's states, positions, scale, sounds and effects, the screen's pixels and the switch to the
 * menu. Each test starts with the course's items cleared, so only the items the test puts are in
 * play. Timings rest on GameTest's stored times of 2 s sprint, 1 s pull and 3 s growth, with 40 ms
 * frames kept in real time.
 */
package game.player;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;

import game.GameTest;
import game.role.GameScreen;
import game.screen.MenuScreen;

import jjx.game2d.Camera;

import org.junit.Before;
import org.junit.Test;

/**
 * What Player does in the Level that game.MainActivity shows.
 */
public class LevelTest extends GameTest {
	/**
	 * The colour the tests expect at 305, 75 while Stage's warning sprite is visible.
	 */
	private static final int WARN = Color.rgb(0xff, 0xcc, 0x00);

	private Level level;
	private Player player;

	@Before
	public void level() {
		level = (Level) screen();
		player = level.player;
		// Only items are cleared; the course's platforms stay, so the player still runs and lands
		// on them.
		clearItems(level.stage);
	}

	private Item put(int type, float x, float y) {
		// Items go at the end of stage.items, so tests put them in rising x to keep the order that
		// Stage's drop from the front needs.
		return put(level.stage, level, type, x, y);
	}

	@Test
	public void aJumpLandsOnTheGroundAndASecondPressJumpsHigher() throws Exception {
		frames(2);
		// x 600 is on the right half of the 800-wide layer, so Level.jump runs, and it sets 71
		// from state 11 or 82.
		touch(level, ACTION_DOWN, 600);
		assertEquals(71, player.getState());
		frames(8);
		assertTrue(player.getY() < 330);
		until(player, 81, 10);
		until(player, 11, 30);
		assertEquals(409, player.getY(), 0);
		touch(level, ACTION_DOWN, 600);
		touch(level, ACTION_UP, 600);
		frames(3);
		// A press in state 71 or 81 sets 72 through Level.jump.
		touch(level, ACTION_DOWN, 600);
		assertEquals(72, player.getState());
		until(player, 83, 20);
		until(player, 11, 40);
	}

	@Test
	public void aSlideStaysUnderAnObstacleAndAnObstacleAheadBlocks() throws Exception {
		// Type 11 sits over the player's path at x 100, and type 12 lies ahead at x 400. The test
		// expects the slide to stay in state 82 while under the first, and the run to stop before
		// the second.
		put(11, 100, 320);
		Item ground = put(12, 400, 368);
		frames(2);
		// x 100 is on the left half, so Level.onTouchEvent sets player.attached: true on a press,
		// false on a release.
		touch(level, ACTION_DOWN, 100);
		frames(1);
		assertEquals(82, player.getState());
		assertEquals(133, player.getRect().width());
		assertEquals(30, player.getRect().height());
		frames(6);
		touch(level, ACTION_UP, 100);
		frames(3);
		assertEquals(82, player.getState());
		frames(25);
		assertEquals(11, player.getState());
		frames(30);
		assertTrue(player.getX() < ground.rect.left);
		assertEquals(11, player.getState());
	}

	@Test
	public void aPlatformFrontStopsTheRunUntilAJumpClearsIt() throws Exception {
		// The wall's frontRect is a 10 px strip at x 200 to 210 from y 318 down. Inserting it at
		// index 0 puts it first in platforms, where Stage.update checks for passed platforms.
		Bounds wall = new Bounds(200, 308, level);
		level.stage.platforms.add(0, wall);
		level.setActive(wall, true);
		frames(40);
		assertTrue(player.getX() < 200);
		touch(level, ACTION_DOWN, 100);
		frames(5);
		assertEquals(82, player.getState());
		assertTrue(player.getX() < 200);
		touch(level, ACTION_UP, 100);
		frames(1);
		// A release on the left and then a press on the right lets Level.jump set 71 from the
		// slide's state 82. The landing y of 309 is one below the wall's top of 308.
		touch(level, ACTION_DOWN, 600);
		until(player, 11, 40);
		assertEquals(309, player.getY(), 0);
		assertTrue(player.getX() > 200);
	}

	@Test
	public void pickupsLeaveEffectsAndTheNextSoundWaits16Updates() throws Exception {
		// The pickups are types 0, 1, 2, 3, 10 and 1 at rising x. The white star at 130 is taken
		// too soon after the diamond for its sound. The one at 680 is late enough that whiteStar
		// plays.
		Item diamond = put(0, 100, 370), white = put(1, 130, 370), gold = put(2, 260, 370),
				bonus = put(3, 400, 370), jewel = put(10, 540, 370), lateWhite = put(1, 680, 370);
		take(level.stage, diamond);
		assertTrue(played(SoundPlayer.diamond));
		// markers lists the Marker sprites in the layer through reflection. Effects from
		// Stage.createEffect leave after 10 updates, so only those from the latest take remain.
		assertEquals(2, markers(level).size());
		take(level.stage, white);
		assertFalse(played(SoundPlayer.whiteStar));
		take(level.stage, gold);
		assertTrue(played(SoundPlayer.goldStar));
		assertEquals(2, markers(level).size());
		take(level.stage, bonus);
		assertTrue(played(SoundPlayer.bonus));
		take(level.stage, jewel);
		assertTrue(played(SoundPlayer.jewel));
		take(level.stage, lateWhite);
		assertTrue(played(SoundPlayer.whiteStar));
	}

	@Test
	public void theAlternateFormShowsItsFramesAndCostsAnEnemyInstead() throws Exception {
		// The pixel at 160, 380 lies on the player's image. The test expects it to change after
		// type 4 is taken with the fly sound. It expects it to change back once the enemy is taken
		// with the sprintEnd sound.
		int normal = Color.rgb(0x1e, 0x63, 0xd6);
		put(4, 100, 370);
		Item enemy = put(7, 300, 358);
		frames(2);
		assertEquals(normal, pixel(level, 160, 380));
		take(level.stage, level.stage.items.get(0));
		assertTrue(played(SoundPlayer.fly));
		frames(1);
		assertEquals(Color.rgb(0xf0, 0x8a, 0x00), pixel(level, 160, 380));
		take(level.stage, enemy);
		assertTrue(played(SoundPlayer.sprintEnd));
		assertEquals(11, player.getState());
		frames(1);
		assertEquals(normal, pixel(level, 160, 380));
	}

	@Test
	public void theShieldPullsItemsAheadUntilItEnds() throws Exception {
		take(level.stage, put(5, 100, 370));
		assertTrue(played(SoundPlayer.shield));
		Item pulled = put(0, player.getX() + 150, 200);
		frames(6);
		assertFalse(level.stage.items.contains(pulled));
		// 25 frames of 40 ms make one second, the pull time GameTest stores. After that, an item
		// put the same way keeps its top at 200.
		frames(25);
		Item left = put(0, player.getX() + 150, 200);
		frames(6);
		assertEquals(200, left.rect.top);
	}

	@Test
	public void growingHoldsClearsWhatItTouchesShakesOnLandingWarnsAndShrinks() throws Exception {
		// GameTest stores a growth time of 3 s. Because frames keeps real time, shrinking should
		// start no sooner than 3000 ms after the take.
		take(level.stage, put(6, 100, 370));
		long taken = System.currentTimeMillis();
		assertTrue(played(SoundPlayer.grow));
		frames(50);
		assertEquals(1.5f, player.getScaleX(), 0.001f);
		Item enemy = put(7, player.getX() + 50, 358), obstacle = put(13, player.getX() + 100, 368);
		take(level.stage, obstacle);
		assertFalse(level.stage.items.contains(enemy));
		assertEquals(11, player.getState());
		touch(level, ACTION_DOWN, 600);
		until(player, 11, 40);
		assertTrue(played(SoundPlayer.land));
		frames(1);
		// While its shake count is above 0, Stage.update alternates the camera's y between 6 and
		// -6, so the offset is not 0 just after the landing.
		assertNotEquals(0, Camera.getInstance().getOffsetY(), 0);
		while (!player.shrinking)
			frames(1);
		assertTrue(System.currentTimeMillis() - taken >= 3000);
		frames(1);
		assertEquals(WARN, pixel(level, 305, 75));
		frames(105);
		assertEquals(1f, player.getScaleX(), 0);
	}

	@Test
	public void aSprintBobsForwardThroughEnemiesAndEndsInAJumpAfterAWarning() throws Exception {
		// Type 8 sets state 12 at once. The enemy at 200, 250 is in the sprint's path. With
		// GameTest's 2 s sprint time, 50 frames, the warning is expected after frame 20 but by
		// frame 35. The sprint is expected to end in state 71 with the sprintEnd sound.
		take(level.stage, put(8, 100, 370));
		Item enemy = put(9, 200, 250);
		assertEquals(12, player.getState());
		assertTrue(played(SoundPlayer.sprint));
		float top = player.getY(), bottom = player.getY(), x = player.getX();
		for (int i = 0; i < 20; i++) {
			frames(1);
			top = Math.min(top, player.getY());
			bottom = Math.max(bottom, player.getY());
		}
		assertFalse(level.stage.items.contains(enemy));
		assertNotEquals(WARN, pixel(level, 305, 75));
		frames(15);
				assertEquals(WARN, pixel(level, 305, 75));
		assertTrue(top < 200 && top >= 190 && bottom <= 410);
		assertTrue(player.getX() > x + 200);
		until(player, 71, 20);
		assertTrue(played(SoundPlayer.sprintEnd));
		assertFalse(player.timedMode);
	}

	@Test
	public void aStompBouncesAndASideHitRunsOutTheTimeBarIntoTheMenu() throws Exception {
		// The jump lands on the type 7 enemy, which gives state 71 and the pickup sound. The type
		// 9 enemy at 600 then hits the player, and Level.onPlayerHit sets state 12 and shows the
		// time bar.
		Item stomped = put(7, 200, 358);
		Item hitter = put(9, 600, 358);
		frames(2);
		touch(level, ACTION_DOWN, 600);
		take(level.stage, stomped);
		assertEquals(71, player.getState());
		assertTrue(played(SoundPlayer.pickup));
		while (player.getState() != 12)
			frames(1);
		assertTrue(played(SoundPlayer.bump));
		assertTrue(level.timeBar.isVisible());
		frames(130);
		assertEquals(12, player.getState());
		// TimeBar.setValue scales by value / 260 after clamping to 0..260, so a scale of 0.5 means
		// a value of 130.
		assertEquals(0.5f, level.timeBar.getScaleX(), 0.01f);
		frames(185);
		assertTrue(screen() instanceof MenuScreen);
		assertEquals(12, player.getState());
		assertFalse(level.timeBar.isVisible() || level.controls.isVisible());
		assertEquals(700, player.getY(), 0);
	}

	@Test
	public void theMenuButtonsShowARunASprintStartAndThePkMode() throws Exception {
		// The text expected for each button. Button 0's Level starts in state 11 and button 1's in
		// state 12. Each turn shows a new menu over the first level.
		String[] shows = { "Level 11", "Level 12", "GameScreen" };
		for (int i = 0; i < 3; i++) {
			MenuScreen menu = new MenuScreen(level);
			level.screens.show(menu);
			menu.getChildAt(i).performClick();
			View shown = screen();
			assertEquals(shows[i], shown instanceof Level
					? "Level " + ((Level) shown).player.getState() : shown.getClass().getSimpleName());
		}
	}

	@Test
	public void theSprintStartIntroEndsAtTick186() throws Exception {
		MenuScreen menu = new MenuScreen(level);
		level.screens.show(menu);
		menu.getChildAt(1).performClick();
		Level start = (Level) screen();
		assertTrue(start.player.introducing);
		// Level.getTick counts from the new level, so state 12 is expected through tick 185 and 71
		// at tick 186.
		frames(185);
		assertEquals(12, start.player.getState());
		frames(1);
		assertEquals(71, start.player.getState());
	}
}
