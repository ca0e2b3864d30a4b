package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.Recurrence;

/**
 * An occurrence of an appointment: either a recurrence that does not repeat,
 * or one date of a repeating recurrence. Occurrences are ordered by their
 * start, so that they can be kept in sorted sets.
 */
public interface IAppointmentOccurrence extends IScheduleOccurrence, Comparable {
	public Appointment getAppointment();
	public Recurrence getRecurrence();
}
