/*
 * Checks DateCalculator against a Berlin calendar whose weeks start on Monday. It covers counting
 * days and whole intervals across the short spring-forward day, cutting a date down to the start
 * of each unit, and adding negative amounts. Each test builds expected dates with one calendar and
 * gives the calculator a separate one, so the helper's clear and set calls never touch the
 * calculator's state.
 */
package com.pelnovio.util.calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateCalculatorTest {
	/** Berlin moved its clocks forward on 28 March 2004, a day of 23 hours. */
	static Calendar berlin() {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("Europe/Berlin"));
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		return cal;
	}

	/**
	 * Clears the calendar first so seconds and milliseconds from a previous call do not carry
	 * over; months are zero-based, so 2 is March.
	 */
	static Date date(Calendar cal, int month, int day, int hour, int minute) {
		cal.clear();
		cal.set(2004, month, day, hour, minute);
		return cal.getTime();
	}

	@Test
	public void daysAndColumnsAreCountedAcrossDaylightSaving() {
		Calendar c = berlin();
		DateCalculator calc = new DateCalculator(berlin());
		assertEquals(1, calc.daysBetween(date(c, 2, 28, 0, 0), date(c, 2, 29, 0, 0)));
		// Counts calendar days rather than 24-hour spans: from 23:00 on the 27th to 00:30 on the
		// 29th is only 24.5 hours across the short day, yet two day boundaries lie in between.
		assertEquals(2, calc.daysBetween(date(c, 2, 27, 23, 0), date(c, 2, 29, 0, 30)));
		assertEquals(-2, calc.daysBetween(date(c, 2, 29, 0, 30), date(c, 2, 27, 23, 0)));
		Date start = date(c, 2, 27, 6, 0);
		assertEquals(2, calc.intervalsBetween(date(c, 2, 29, 6, 0), start, TimeInterval.Day));
		// One minute before 06:00 on the 29th is not yet two whole days after the start, so only
		// one is counted.
		assertEquals(1, calc.intervalsBetween(date(c, 2, 29, 5, 59), start, TimeInterval.Day));
	}

	@Test
	public void floorTruncatesToTheStartOfTheUnit() {
		Calendar c = berlin();
		DateCalculator calc = new DateCalculator(berlin());
		Date d = new Date(date(c, 2, 27, 14, 35).getTime() + 12345);
		assertEquals(date(c, 2, 27, 14, 35), calc.floor(d, TimeInterval.Minute));
		assertEquals(date(c, 2, 27, 14, 0), calc.floor(d, TimeInterval.Hour));
		assertEquals(date(c, 2, 27, 0, 0), calc.floor(d, TimeInterval.Day));
		assertEquals(date(c, 2, 22, 0, 0), calc.floor(d, TimeInterval.Week));
		assertEquals(date(c, 2, 1, 0, 0), calc.floor(d, TimeInterval.Month));
		assertEquals(date(c, 0, 1, 0, 0), calc.floor(d, TimeInterval.Year));
	}

	@Test
	public void addTakesNegativeCountsAndKeepsTheTimeOfDay() {
		Calendar c = berlin();
		DateCalculator calc = new DateCalculator(berlin());
		Date d = date(c, 2, 31, 10, 0);
		// Going back one month from the 31st lands on the last day of the shorter month, the 29th,
		// and keeps 10:00.
		assertEquals(date(c, 1, 29, 10, 0), calc.add(d, TimeInterval.Month, -1));
		assertEquals(date(c, 2, 31, 9, 45), calc.add(d, TimeInterval.Minute, -15));
		assertEquals(date(c, 2, 24, 10, 0), calc.add(d, new TimePeriod(-1, TimeInterval.Week)));
		assertEquals(date(c, 2, 27, 10, 0), calc.add(d, TimeInterval.Day, -4));
		assertEquals(d, calc.add(d, TimePeriod.None));
	}
}
