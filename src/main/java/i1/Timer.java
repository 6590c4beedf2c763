/*
 * Measures a countdown from wall-clock milliseconds fixed when the timer is built. Only the
 * duration changes afterwards, through addTime.
 */
package i1;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Counts down from the given number of milliseconds, starting when it is made.
 */
public class Timer {
	private final long startTime;
	private long duration;

	public Timer(long milliseconds) {
		startTime = TimeUtils.millis();
		duration = milliseconds;
	}

	/**
	 * Milliseconds left, 0 or less once the time has run out.
	 */
	public long getRemainingTime() {
		return startTime + duration - TimeUtils.millis();
	}

	public long getRemainingSeconds() {
		// Negative time counts as 0, and the division rounds down: 1999 ms gives 1.
		return Math.max(0, getRemainingTime()) / 1000;
	}

	public long getElapsedSeconds() {
		return TimeUtils.timeSinceMillis(startTime) / 1000;
	}

	public void addTime(int seconds) {
		// The long multiplier keeps a large seconds value from overflowing int arithmetic.
		duration += seconds * 1000L;
	}
}
