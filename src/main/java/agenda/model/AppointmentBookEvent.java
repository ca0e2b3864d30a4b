package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;

import java.util.EventObject;

/**
 * Tells that an appointment was created in the appointment book that is the
 * source of the event.
 */
public class AppointmentBookEvent extends EventObject {
	private Appointment appointment;

	AppointmentBookEvent(AppointmentBook book, Appointment appointment) {
		super(book);
		this.appointment = appointment;
	}
}
