/*
 * Formats durations as signed hours and minutes through one shared instance, dropping leftover
 * seconds.
 */
package com.pelnovio.util.calendar;

/**
 * Formats a duration as hours and minutes, e.g. "12:30".
 */
public class DurationFormat {
	private static final DurationFormat instance = new DurationFormat();

	public static DurationFormat getInstance() {
		return instance;
	}

	public String format(Duration duration) {
		// Division truncates toward zero, so -90 seconds gives -1 minute and "-0:01".
		long minutes = duration.getTotalSeconds() / 60;
		return (minutes < 0 ? "-" : "") + Math.abs(minutes) / 60 + ":"
				+ Duration.two(Math.abs(minutes) % 60);
	}
}
