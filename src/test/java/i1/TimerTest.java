/*
 * Checks Timer's countdown with real clock time, allowing a margin for the time between calls.
 */
package i1;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimerTest {

	@Test
	public void timerCountsDownAndTakesExtraTime() {
		Timer timer = new Timer(60000);
		assertTrue(timer.getRemainingTime() > 59000 && timer.getRemainingTime() <= 60000);
		timer.addTime(5);
		// Five added seconds take 60000 ms to 65000 ms, less the little time already used.
		assertTrue(timer.getRemainingTime() > 64000);
		assertEquals(0, timer.getElapsedSeconds());

		Timer over = new Timer(0);
		assertTrue(over.getRemainingTime() <= 0);
		assertEquals(0, over.getRemainingSeconds());
	}
}
