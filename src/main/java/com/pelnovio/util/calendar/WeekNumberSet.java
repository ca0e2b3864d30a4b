package com.pelnovio.util.calendar;

/**
 * A set of weeks of the year, 1 to 53, or -1 to -53 counted from the end.
 */
public class WeekNumberSet extends NumberSet {

	public WeekNumberSet(String s) {
		super(s);
	}
}
