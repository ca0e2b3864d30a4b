/*
 * Holds a signed length of time as one count of seconds, which every setter rewrites and which
 * equality, ordering, hashing and the h:mm:ss text all read; hours and minutes are derived from it
 * and not stored.
 */
package com.pelnovio.util.calendar;

/**
 * A length of time in whole seconds.
 */
public class Duration implements Cloneable, Comparable {
	private long totalSeconds;

	public Duration() {
	}

	public Duration(long totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	/**
	 * Components may overflow: (0, 60, 0) is one hour.
	 */
	public Duration(int hours, int minutes, int seconds) {
		setDuration(hours, minutes, seconds);
	}

	public long getTotalSeconds() {
		return totalSeconds;
	}

	public void setTotalSeconds(long totalSeconds) {
		this.totalSeconds = totalSeconds;
	}

	public void setDuration(int hours, int minutes, int seconds) {
		// The long constants keep large hour or minute counts from overflowing int.
		totalSeconds = hours * 3600L + minutes * 60L + seconds;
	}

	/**
	 * Replaces the hours and keeps minutes and seconds.
	 */
	public void setHours(int hours) {
		// totalSeconds % 3600 keeps the minutes and seconds: 5400 (1:30:00) with hours 3 gives
		// 1800 + 10800 = 12600.
		totalSeconds = totalSeconds % 3600 + hours * 3600L;
	}

	/**
	 * Replaces the minutes and keeps hours and seconds.
	 */
	public void setMinutes(int minutes) {
		// Subtracting totalSeconds % 3600 keeps the whole hours and totalSeconds % 60 keeps the
		// seconds: 3725 (1:02:05) with minutes 30 gives 3600 + 5 + 1800 = 5405.
		totalSeconds = totalSeconds - totalSeconds % 3600 + totalSeconds % 60 + minutes * 60L;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public int compareTo(Object o) {
		long other = ((Duration) o).totalSeconds;
		return totalSeconds < other ? -1 : (totalSeconds == other ? 0 : 1);
	}

	public boolean equals(Object o) {
		return o instanceof Duration && ((Duration) o).totalSeconds == totalSeconds;
	}

	public int hashCode() {
		return (int) (totalSeconds ^ (totalSeconds >>> 32));
	}

	/**
	 * Returns hours:minutes:seconds, e.g. "1:30:00".
	 */
	public String toString() {
		long s = Math.abs(totalSeconds);
		return (totalSeconds < 0 ? "-" : "") + s / 3600 + ":" + two(s / 60 % 60) + ":" + two(s % 60);
	}

	static String two(long n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
