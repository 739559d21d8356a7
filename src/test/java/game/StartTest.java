/*
 * Checks that the first Level runs along the course with no input, and that Stage drops what the
 * camera passed and lays the course again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.player.Level;
import game.player.Stage;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void theLevelRunsAlongTheCourse() throws Exception {
		Level level = (Level) screen();
		frames(30);
		assertTrue(level.player.getX() > 150);
		assertEquals(11, level.player.getState());
		// getTick counts the level's updates. Layer updates once per 40 ms frame while not paused,
		// so 30 frames give 30.
		assertEquals(30, Level.getTick());
	}

	@Test
	public void theStageDropsWhatTheCameraPassedAndLaysTheCourseAgain() throws Exception {
		Stage stage = ((Level) screen()).stage;
		((Level) screen()).player.setX(3400);
		frames(1);
		assertEquals(3200, stage.platforms.get(0).groundRect.left);
		assertEquals(15, stage.items.get(0).type);
		assertEquals(4000 + 3600, stage.platforms.get(stage.platforms.size() - 1).groundRect.left);
	}
}
