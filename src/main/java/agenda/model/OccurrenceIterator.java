package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.Recurrence;
import agenda.model.dbo.RecurrenceException;

import com.pelnovio.util.Enumeration;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Iterates over the dates of a recurrence between two given dates.
 *
 *
 * If the recurrence ends before the specified end date, only occurrences up to
 * the recurrence end date will be returned.
 * If the end date is null, the recurrence end date will be used, if present,
 * else no constraint on the end date will be included.
 */
public class OccurrenceIterator implements Iterator {
	/**
	 * Direction values; BACKWARD negates the period amount on every step.
	 */
	public static final int FORWARD = 1;
	public static final int BACKWARD = -1;

	private int direction = FORWARD;
	private Set exceptions;
	/**
	 * By default, monthly repeats skip months too short for the start day, while yearly repeats
	 * fall back to the month's last day.
	 */
	private boolean strictMonthlies = true;
	private boolean strictYearlies = false;
	private Recurrence recurrence;
	private Calendar firstOccurrence;
	private Calendar lastOccurrence;
	private Calendar nextOccurrence;
	private Calendar recurrenceStart;

	public OccurrenceIterator(Recurrence recurrence) {
		this(recurrence, null, null);
	}

	public OccurrenceIterator(Recurrence recurrence, Date firstOccurrence, Date lastOccurrence) {
		this(recurrence, firstOccurrence, lastOccurrence, FORWARD);
	}

	/**
	 * Backward iteration needs an end bound, either from endDate or from the recurrence; otherwise
	 * the constructor throws.
	 */
	public OccurrenceIterator(Recurrence recurrence, Date firstOccurrence, Date endDate, int direction) {
		this.direction = direction;
		if (recurrence.repeats() == false)
			throw new IllegalArgumentException("Non-repeating recurrences cannot be used with OccurrenceIterators");
		if (direction == BACKWARD && (endDate == null && recurrence.getLastOccurrence() == null))
			throw new IllegalArgumentException("Backward occurrence iterators can only be used with a non-null last date or with a recurrence with a non-null last occurrence");
		Appointment appointment = recurrence.getAppointment();
		this.recurrence = recurrence;
		recurrenceStart = appointment.createCalendarInstance();
		recurrenceStart.setTime(recurrence.getFirstOccurrence());

		this.firstOccurrence= appointment.createCalendarInstance();
		this.nextOccurrence = appointment.createCalendarInstance();

		// Init and index the recurrence exceptions; we'll check each occurrence against them as we go
		List recurrenceExceptions = recurrence.getExceptions();
		this.exceptions = new HashSet(recurrenceExceptions.size());
		for (Iterator iter = recurrenceExceptions.iterator(); iter.hasNext();)
			this.exceptions.add(((RecurrenceException)iter.next()).getExceptionDate());

		// A null start means the recurrence's own first occurrence.
		if (firstOccurrence == null)
			firstOccurrence = recurrence.getFirstOccurrence();
		this.firstOccurrence.setTime(firstOccurrence);
		// The end is the earlier of endDate and the recurrence's last occurrence. Asking up to 31
		// March for a recurrence ending 10 March gives 10 March.
		if (endDate == null)
			endDate = recurrence.getLastOccurrence();
		else {
			Date recurrenceLast = recurrence.getLastOccurrence();
			if (recurrenceLast != null && recurrenceLast.before(endDate))
				endDate = recurrenceLast;
		}
		// With no end from either source, lastOccurrence stays null and the iterator is unbounded.
		if (endDate != null) {
			this.lastOccurrence= appointment.createCalendarInstance();
			this.lastOccurrence.setTime(endDate);
		}
		else if (this.recurrence.getLastOccurrence() != null) {
			this.lastOccurrence = appointment.createCalendarInstance();
			this.lastOccurrence.setTime(this.recurrence.getLastOccurrence());
		}
		moveToFirstActualOccurrence();
	}

	/**
	 * Adds the requested delta to month or year intervals, constraining the
	 * result to the valid range of dates for the month.
	 */
	protected void addConstrainingToMonth(int calendarField, int amount, boolean movePast) {
		// The day comes from the recurrence start, not from nextOccurrence. Calendar.add clamps
		// the day (31 January plus a month is 28 February), and the original day must return in
		// later months.
		int targetDay =recurrenceStart.get(Calendar.DAY_OF_MONTH);
		while (true) {
			nextOccurrence.add(calendarField, amount);
			int monthMax = nextOccurrence.getActualMaximum(Calendar.DAY_OF_MONTH);
			if (targetDay <= monthMax) {
				nextOccurrence.set(Calendar.DAY_OF_MONTH, targetDay);
				break;
			}
			// Strict mode keeps adding the interval until a month holds the day, so 31 January
			// steps to 31 March. Otherwise it clamps to the last day, 28 February.
			if (movePast)
				continue;
			nextOccurrence.set(Calendar.DAY_OF_MONTH, monthMax);
			break;
		}
	}

	protected void moveToFirstActualOccurrence() {
		if (direction == FORWARD) {
			// Stepping from the recurrence's first occurrence keeps results on the recurrence's
			// own schedule, not on the requested start date.
			nextOccurrence.setTime(recurrence.getFirstOccurrence());
			while (nextOccurrence.before(firstOccurrence))
				moveToNextOccurrence();
		}
		else {
			// The start is the last occurrence up to the end, found by stepping forward from the
			// recurrence's first occurrence, so the steps stay on the schedule when the end is no
			// occurrence itself. An end before the first occurrence stays, and nothing follows.
			Date start = getLastOccurrence();
			nextOccurrence.setTime(recurrence.getFirstOccurrence());
			direction = FORWARD;
			while (!nextOccurrence.after(lastOccurrence)) {
				start = nextOccurrence.getTime();
				moveToNextOccurrence();
			}
			direction = BACKWARD;
			nextOccurrence.setTime(start);
		}
		// The stepping loop checks for exceptions only after a step, so the starting point itself
		// is checked here.
		if (isException(nextOccurrence.getTime()))
			moveToNextOccurrence();
		// The bound snaps to the actual first occurrence so rewind restarts there.
		if (direction == FORWARD)
			firstOccurrence.setTime(nextOccurrence.getTime());
		else
			lastOccurrence.setTime(nextOccurrence.getTime());
	}

	protected void moveToNextOccurrence() {
		Enumeration repeatPeriod = recurrence.getPeriod().getInterval();
		int amount = recurrence.getPeriod().getAmount();
		if (direction == BACKWARD)
			amount = -amount;
		// Steps again while the new date is an exception, but stops once out of range, so
		// exceptions past the end cannot keep it stepping.
		do {
			switch (repeatPeriod.getValue()) {
			case 5: // day
				nextOccurrence.add(Calendar.DATE, amount);
				break;
			case 6: // week
				nextOccurrence.add(Calendar.WEEK_OF_YEAR, amount);
				break;
			case 7: // month
				addConstrainingToMonth(Calendar.MONTH, amount, strictMonthlies);
				break;
			case 9: // year
				addConstrainingToMonth(Calendar.YEAR, amount, strictYearlies);
				break;
			// Any other interval value is rejected.
			default:
				throw new IllegalArgumentException("Invalid repeat interval: " + repeatPeriod);
			}
		} while (isException(nextOccurrence.getTime()) && hasNext());
	}

	/**
	 * Matching uses Date equality, so an exception must carry the occurrence's exact time, down to
	 * the millisecond.
	 */
	protected boolean isException(Date date) {
		return exceptions.contains(date);
	}

	public int getDirection() {
		return direction;
	}

	public Date getFirstOccurrence() {
		return firstOccurrence.getTime();
	}

	/**
	 * Throws NullPointerException when the iterator is unbounded.
	 */
	public Date getLastOccurrence() {
		return lastOccurrence.getTime();
	}

	/**
	 * Rewinds first, discarding the current position. Never returns for an unbounded iterator,
	 * since hasNext stays true.
	 */
	public SortedSet getOccurrences() {
		SortedSet result = new TreeSet();
		rewind();
		while (hasNext())
			result.add(next());
		return result;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public Date getRecurrenceStart() {
		return recurrenceStart.getTime();
	}

	/**
	 * An unbounded iterator always has a next occurrence. Both bounds are inclusive.
	 */
	public boolean hasNext() {
		return lastOccurrence == null
			|| (direction == FORWARD && !nextOccurrence.after(lastOccurrence))
			|| (direction == BACKWARD && !nextOccurrence.before(firstOccurrence));
	}

	public boolean isStrictMonthlies() {
		return strictMonthlies;
	}

	public boolean isStrictYearlies() {
		return strictYearlies;
	}

	/**
	 * Returns the current date, then advances, so hasNext already reflects the following
	 * occurrence.
	 */
	public Object next() {
		if (hasNext()) {
			Occurrence result = new Occurrence(recurrence, nextOccurrence.getTime());
			moveToNextOccurrence();
			return result;
		}
		else
			throw new NoSuchElementException();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	public void rewind() {
		nextOccurrence.setTime(direction == FORWARD ? firstOccurrence.getTime() : lastOccurrence.getTime());
	}


}
