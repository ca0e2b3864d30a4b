package agenda.model;

import java.util.EventListener;

/**
 * Listens to the appointments created in an appointment book.
 */
public interface IAppointmentBookListener extends EventListener {
	public void appointmentCreated(AppointmentBookEvent event);
}
