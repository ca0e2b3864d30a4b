/*
 * Checks how DateRange places a day window and a month window when each day starts at 06:00
 * instead of midnight, and how changing the hours or the interval recomputes the window around the
 * same date.
 */
package com.pelnovio.util.calendar;

import static com.pelnovio.util.calendar.DateCalculatorTest.berlin;
import static com.pelnovio.util.calendar.DateCalculatorTest.date;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateRangeTest {

	@Test
	public void timeBeforeStartHourBelongsToThePreviousDay() {
		Calendar c = berlin();
		DateRange range = new DateRange(TimeInterval.Day, 6, 6, berlin());
		// 03:00 comes before the 06:00 start hour, so it falls in the day that began at 06:00 on
		// the 9th; the end at 06:00 is excluded, as isInRange shows.
		range.adjustRange(date(c, 2, 10, 3, 0));
		assertEquals(date(c, 2, 9, 6, 0), range.getStartDate());
		assertEquals(date(c, 2, 10, 6, 0), range.getEndDate());
		assertEquals(86400, range.getDuration().getTotalSeconds());
		assertTrue(range.isInRange(date(c, 2, 10, 3, 0)));
		assertFalse(range.isInRange(date(c, 2, 10, 6, 0)));

		// The start is recomputed from the date last adjusted to, so 03:00 now falls in the day
		// that began at midnight on the 10th.
		range.setStartHour(0);
		range.setEndHour(0);
		assertEquals(date(c, 2, 10, 0, 0), range.getStartDate());
	}

	@Test
	public void sixWeeksStartOnTheWeekOfTheFirstOfTheMonth() {
		Calendar c = berlin();
		DateRange range = new DateRange(TimeInterval.Month, 6, 6, berlin());
		range.adjustRange(date(c, 3, 15, 12, 0));
		assertEquals(date(c, 3, 1, 6, 0), range.getStartDate());
		assertEquals(date(c, 4, 1, 6, 0), range.getEndDate());
		range.setInterval(TimeInterval.SixWeeks);
		// SixWeeks starts on the Monday of the week that holds the first of the month, here the
		// 29th of the month before, and runs 42 days to the 10th of May.
		assertEquals(date(c, 2, 29, 6, 0), range.getStartDate());
		assertEquals(date(c, 4, 10, 6, 0), range.getEndDate());
	}
}
