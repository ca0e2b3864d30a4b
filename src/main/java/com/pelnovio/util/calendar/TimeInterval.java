package com.pelnovio.util.calendar;

import com.pelnovio.util.Enumeration;

/**
 * Unit of time used by periods, date ranges and date arithmetic. Day, Week, Month and Year have
 * the values 5, 6, 7 and 9 that callers switch on; values 1 and 2 are unused.
 */
public class TimeInterval extends Enumeration {
	private static final String[] names = { "None", null, null, "Minute", "Hour",
			"Day", "Week", "Month", "Six Weeks", "Year", "Custom" };

	private static final String[] pluralNames = { "None", null, null, "Minutes",
			"Hours", "Days", "Weeks", "Months", "Six Weeks", "Years", "Custom" };

	public static final TimeInterval None = new TimeInterval(0);
	public static final TimeInterval Minute = new TimeInterval(3);
	public static final TimeInterval Hour = new TimeInterval(4);
	public static final TimeInterval Day = new TimeInterval(5);
	public static final TimeInterval Week = new TimeInterval(6);
	public static final TimeInterval Month = new TimeInterval(7);
	public static final TimeInterval SixWeeks = new TimeInterval(8);
	public static final TimeInterval Year = new TimeInterval(9);

	private static final TimeInterval[] instances = { None, Minute, Hour, Day,
			Week, Month, SixWeeks, Year };

	/**
	 * Value 10 is DateRange.Custom.
	 */
	TimeInterval(int value) {
		super(value, names, pluralNames);
	}

	/**
	 * Returns the interval with that singular or plural name, ignoring case.
	 */
	public static TimeInterval getInstance(String name) {
		for (int i = 0; i < instances.length; i++) {
			if (instances[i].getName().equalsIgnoreCase(name)
					|| instances[i].getPluralName().equalsIgnoreCase(name))
				return instances[i];
		}
		throw new IllegalArgumentException("Invalid time interval: " + name);
	}
}
