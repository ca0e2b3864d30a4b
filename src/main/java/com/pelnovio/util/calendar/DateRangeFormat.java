package com.pelnovio.util.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Describes a date range: a day by its date, a month as "January 2004", a year as "2004" and
 * other ranges by their first and last day. An unset range gives "".
 */
public class DateRangeFormat {

	public String format(DateRange range) {
		if (!range.isDateRangeSet())
			return "";
		Date start = range.getStartDate();
		TimeInterval interval = range.getInterval();
		if (interval == TimeInterval.Day)
			return DateFormat.getDateInstance(DateFormat.LONG).format(start);
		if (interval == TimeInterval.Month)
			return new SimpleDateFormat("MMMM yyyy").format(start);
		if (interval == TimeInterval.Year)
			return new SimpleDateFormat("yyyy").format(start);
		// the last day begins one day before the end
		Calendar cal = (Calendar) range.getCalendar().clone();
		cal.setTime(range.getEndDate());
		cal.add(Calendar.DATE, -1);
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
		return format.format(start) + " - " + format.format(cal.getTime());
	}
}
