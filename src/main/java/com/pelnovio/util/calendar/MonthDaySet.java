package com.pelnovio.util.calendar;

/**
 * A set of days of the month, 1 to 31, or -1 to -31 counted from the end.
 */
public class MonthDaySet extends NumberSet {

	public MonthDaySet(String s) {
		super(s);
	}
}
