/*
 * Checks that a TimePeriod's text reads back as an equal period, that any period whose interval is
 * None matches TimePeriod.None in equals, hashCode and text, and that Duration folds hours and
 * minutes into one count of seconds.
 */
package com.pelnovio.util.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimePeriodTest {

	@Test
	public void stringFormReadsBackAsAnEqualPeriod() {
		TimePeriod[] periods = { new TimePeriod(5, TimeInterval.Minute),
				new TimePeriod(-1, TimeInterval.Week), new TimePeriod(TimeInterval.Year),
				TimePeriod.None };
		for (int i = 0; i < periods.length; i++)
			assertEquals(periods[i], new TimePeriod(periods[i].toString()));
		assertEquals(TimePeriod.None, new TimePeriod(""));
	}

	@Test
	public void everyPeriodWithoutIntervalIsNone() {
		TimePeriod p = new TimePeriod(7, TimeInterval.None);
		assertEquals(TimePeriod.None, p);
		assertEquals(TimePeriod.None.toString(), p.toString());
		assertEquals(TimePeriod.None.hashCode(), p.hashCode());
		p = new TimePeriod(3, TimeInterval.Day);
		// Setting the interval to None afterwards also gives None, whatever count is left.
		p.setInterval(TimeInterval.None);
		assertEquals(TimePeriod.None, p);
	}

	@Test
	public void durationComponentsOverflowIntoSeconds() {
		assertEquals(new Duration(3600), new Duration(0, 60, 0));
		Duration d = new Duration(1, 30, 15);
		d.setMinutes(5);
		// setMinutes replaces only the 30 minutes: 3600 + 5 × 60 + 15 = 3915.
		assertEquals(3915, d.getTotalSeconds());
		assertEquals(-1, new Duration(0, 59, 59).compareTo(new Duration(1, 0, 0)));
	}
}
