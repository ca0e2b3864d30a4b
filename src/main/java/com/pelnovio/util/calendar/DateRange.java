package com.pelnovio.util.calendar;

import java.util.Calendar;
import java.util.Date;

/**
 * The day, week, month, year or six weeks that contain a date, from a start hour to an end hour.
 * A day with start hour 6 runs from 06:00 to 06:00 on the next day, and a time before 06:00 belongs
 * to the day before. The end date is excluded. A six-week range begins on the first day of the week
 * that contains the first of the month, which fills a month grid. Ranges with interval None or
 * Custom are not moved by adjustRange.
 */
public class DateRange implements Cloneable {
	public static final TimeInterval Custom = new TimeInterval(10);

	private TimeInterval interval;
	private int startHour;
	private int endHour;
	private Calendar calendar;
	private Date date;
	private Date startDate;
	private Date endDate;

	public DateRange(TimeInterval interval) {
		this(interval, 0, 0, Calendar.getInstance());
	}

	public DateRange(TimeInterval interval, int startHour, int endHour, Calendar calendar) {
		this.interval = interval;
		this.startHour = startHour;
		this.endHour = endHour;
		this.calendar = (Calendar) calendar.clone();
	}

	/**
	 * Moves the range to the one that contains the date. The date is kept, so later changes of
	 * interval or hours move the range again.
	 */
	public void adjustRange(Date date) {
		if (interval == TimeInterval.None || interval == Custom)
			return;
		this.date = new Date(date.getTime());
		Calendar cal = calendar;
		cal.setTime(date);
		if (cal.get(Calendar.HOUR_OF_DAY) < startHour)
			cal.add(Calendar.DATE, -1);
		if (interval == TimeInterval.Month || interval == TimeInterval.SixWeeks)
			cal.set(Calendar.DAY_OF_MONTH, 1);
		else if (interval == TimeInterval.Year)
			cal.set(Calendar.DAY_OF_YEAR, 1);
		if (interval == TimeInterval.Week || interval == TimeInterval.SixWeeks) {
			int back = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
			cal.add(Calendar.DATE, back < 0 ? -(back + 7) : -back);
		}
		cal.set(Calendar.HOUR_OF_DAY, startHour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		startDate = cal.getTime();
		DateCalculator.add(cal, interval, 1);
		cal.set(Calendar.HOUR_OF_DAY, endHour);
		endDate = cal.getTime();
	}

	public TimeInterval getInterval() {
		return interval;
	}

	public void setInterval(TimeInterval interval) {
		this.interval = interval;
		readjust();
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
		readjust();
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
		readjust();
	}

	private void readjust() {
		if (date != null)
			adjustRange(date);
	}

	/**
	 * Null until the range is first adjusted.
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The first moment after the range; null until the range is first adjusted.
	 */
	public Date getEndDate() {
		return endDate;
	}

	public boolean isDateRangeSet() {
		return startDate != null && endDate != null;
	}

	public boolean isInRange(Date d) {
		return isDateRangeSet() && !d.before(startDate) && d.before(endDate);
	}

	public Duration getDuration() {
		return new Duration((endDate.getTime() - startDate.getTime()) / 1000);
	}

	Calendar getCalendar() {
		return calendar;
	}

	public Object clone() {
		try {
			DateRange copy = (DateRange) super.clone();
			copy.calendar = (Calendar) calendar.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
