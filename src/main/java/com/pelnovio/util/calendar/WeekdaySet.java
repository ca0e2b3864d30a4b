package com.pelnovio.util.calendar;

/**
 * A set of days of the week, Calendar.SUNDAY to Calendar.SATURDAY.
 */
public class WeekdaySet extends NumberSet {

	public WeekdaySet(String s) {
		super(s);
	}
}
