package com.pelnovio.util.calendar;

/**
 * A set of days of the year, 1 to 366, or -1 to -366 counted from the end.
 */
public class YearDaySet extends NumberSet {

	public YearDaySet(String s) {
		super(s);
	}
}
