package com.pelnovio.util.calendar;

/**
 * A set of months of the year.
 */
public class MonthSet extends NumberSet {

	public MonthSet(String s) {
		super(s);
	}
}
