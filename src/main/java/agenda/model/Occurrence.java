package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.Recurrence;

import com.pelnovio.util.calendar.Duration;

import java.util.Date;

import org.eclipse.swt.graphics.Color;

public class Occurrence implements IAppointmentOccurrence {
	private Recurrence recurrence;
	private Date start;

	public Occurrence() {
	}

	public Occurrence(Recurrence recurrence, Date start) {
		this();
		this.recurrence = recurrence;
		this.start = (Date) start.clone();
	}

	/**
	 * Orders occurrences by their start time so that they can be kept in a
	 * SortedSet. An occurrence is smaller if it starts sooner and larger if it
	 * starts later. Only an occurrence compared with itself is equal; two
	 * different occurrences starting at exactly the same time compare as
	 * larger, so that both can be added to a SortedSet.
	 * 
	 * <P>
	 * The other object must be an IAppointmentOccurrence.
	 * 
	 */
	public int compareTo(Object object) {
		if (object == this)
			return 0;

		long thisStartMillis = getStart().getTime();
		long otherStartMillis =
			((IAppointmentOccurrence) object).getStart().getTime();
		// -1 if this starts before the other
		// +1 otherwise
		if (thisStartMillis < otherStartMillis)
			return -1;
		else if (thisStartMillis > otherStartMillis)
			return 1;
		else
			return 1;
	}

	/**
	 * 
	 * Overrides java.lang.Object.equals(java.lang.Object) method. Calls compare
	 * and if the result is zero, it returns true, otherwise false.
	 * 
	 */
	public boolean equals(Object other) {
		return compareTo(other) == 0;
	}

	public Appointment getAppointment() {
		return recurrence.getAppointment();
	}

	public Color getColor() {
		return getRecurrence().getColor();
	}

	public Duration getDuration() {
		return getRecurrence().getDuration();
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public Date getStart() {
		return start;
	}
	
	public String getTitle() {
		return getRecurrence().getTitle();
	}

	/**
	 * 
	 * Overrides java.lang.Object.hashCode() method.
	 * 
	 */
	public int hashCode() {
		return (int) (getStart().getTime() % Integer.MAX_VALUE);
	}

	protected void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	protected void setStart(Date start) {
		this.start = (Date) start.clone();
	}

	public String toString() {
		return "Occurrence of " + recurrence.toString() + " at " + start;
	}
}
