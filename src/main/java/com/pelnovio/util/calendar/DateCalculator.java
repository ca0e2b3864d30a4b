package com.pelnovio.util.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in time intervals, done with a calendar so that months, years and daylight
 * saving changes are counted as the calendar counts them. The calendar is shared with callers,
 * which may set it; every method sets the time it needs first.
 */
public class DateCalculator implements Cloneable {
	private Calendar calendar;

	public DateCalculator(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Creates a calendar of the given class, or the default calendar if the class is null or
	 * cannot be created with its no-argument constructor.
	 */
	public static Calendar createCalendarInstance(Class calendarClass) {
		if (calendarClass != null) {
			try {
				return (Calendar) calendarClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				// falls back to the default calendar
			}
		}
		return Calendar.getInstance();
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Adds n intervals (n may be negative). Months and years keep the day of month where the
	 * target month has it and otherwise take its last day. None and other intervals without a
	 * length return a copy of the date.
	 */
	public Date add(Date date, TimeInterval interval, int n) {
		calendar.setTime(date);
		add(calendar, interval, n);
		return calendar.getTime();
	}

	public Date add(Date date, TimePeriod period) {
		return add(date, period.getInterval(), period.getAmount());
	}

	static void add(Calendar cal, TimeInterval interval, int n) {
		if (interval == TimeInterval.Minute)
			cal.add(Calendar.MINUTE, n);
		else if (interval == TimeInterval.Hour)
			cal.add(Calendar.HOUR_OF_DAY, n);
		else if (interval == TimeInterval.Day)
			cal.add(Calendar.DATE, n);
		else if (interval == TimeInterval.Week)
			cal.add(Calendar.DATE, 7 * n);
		else if (interval == TimeInterval.SixWeeks)
			cal.add(Calendar.DATE, 42 * n);
		else if (interval == TimeInterval.Month)
			cal.add(Calendar.MONTH, n);
		else if (interval == TimeInterval.Year)
			cal.add(Calendar.YEAR, n);
	}

	/**
	 * Truncates the date to the start of its minute, hour, day, week (the calendar's first day of
	 * the week), month or year. Other intervals return a copy of the date.
	 */
	public Date floor(Date date, TimeInterval interval) {
		if (interval == TimeInterval.Week)
			return retreatToStartOfWeek(date, true);
		calendar.setTime(date);
		boolean toDay = interval == TimeInterval.Day || interval == TimeInterval.Month
				|| interval == TimeInterval.Year;
		if (toDay || interval == TimeInterval.Hour || interval == TimeInterval.Minute) {
			if (toDay)
				calendar.set(Calendar.HOUR_OF_DAY, 0);
			if (interval != TimeInterval.Minute)
				calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			if (interval == TimeInterval.Month)
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			if (interval == TimeInterval.Year)
				calendar.set(Calendar.DAY_OF_YEAR, 1);
		}
		return calendar.getTime();
	}

	/**
	 * Returns the latest date not after the given one that falls on the calendar's first day of
	 * the week.
	 * 
	 * @param floorToDay
	 *            true to return the start of that day, false to keep the time of day
	 */
	public Date retreatToStartOfWeek(Date date, boolean floorToDay) {
		calendar.setTime(floorToDay ? floor(date, TimeInterval.Day) : date);
		int back = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
		calendar.add(Calendar.DATE, back < 0 ? -(back + 7) : -back);
		return calendar.getTime();
	}

	/**
	 * Counts calendar days from one date to another, positive when to is later. Days are counted
	 * between the starts of the two days, so times of day and daylight saving changes do not
	 * matter.
	 */
	public int daysBetween(Date from, Date to) {
		long start = floor(from, TimeInterval.Day).getTime();
		long end = floor(to, TimeInterval.Day).getTime();
		// whole days differ by 24 hours give or take a daylight saving shift
		return (int) Math.round((end - start) / 86400000.0);
	}

	/**
	 * Counts the whole intervals from start up to date, e.g. the number of the day column that
	 * date falls in. Negative when date is before start; 0 for intervals without a length.
	 */
	public int intervalsBetween(Date date, Date start, TimeInterval interval) {
		if (add(start, interval, 1).equals(start))
			return 0;
		long approx = add(start, interval, 1).getTime() - start.getTime();
		int n = (int) ((date.getTime() - start.getTime()) / approx);
		while (!add(start, interval, n + 1).after(date))
			n++;
		while (add(start, interval, n).after(date))
			n--;
		return n;
	}

	/**
	 * Moves the time by twelve hours within its day, from AM to PM or back.
	 */
	public Date toggleAmPm(Date date) {
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, (calendar.get(Calendar.HOUR_OF_DAY) + 12) % 24);
		return calendar.getTime();
	}

	/**
	 * Copies the calculator with its own copy of the calendar.
	 */
	public Object clone() {
		try {
			DateCalculator copy = (DateCalculator) super.clone();
			copy.calendar = (Calendar) calendar.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
