package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.player.Level;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void theLevelRunsAlongTheCourse() throws Exception {
		Level level = (Level) screen();
		frames(30);
		assertTrue(level.player.getX() > 150);
		assertEquals(11, level.player.getState());
		assertEquals(30, Level.getTick());
	}
}
