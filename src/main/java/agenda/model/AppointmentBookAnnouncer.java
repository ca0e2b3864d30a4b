package agenda.model;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;

import com.pelnovio.util.EventAnnouncer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AppointmentBookAnnouncer extends EventAnnouncer {
	/**
	 * Creates an announcer for the given appointment book.
	 * 
	 * @param theSource
	 *            agenda.model.dbo.AppointmentBook
	 */
	public AppointmentBookAnnouncer(AppointmentBook theSource) {
		super(theSource);
	}

	public void addAppointmentBookListener(
			IAppointmentBookListener appointmentBookListener) {
		addListener(appointmentBookListener);
	}

	/**
	 * Announces an appointment creation event to a listener.
	 * 
	 * @param listener
	 *            java.lang.Object
	 * @param event
	 *            java.lang.Object
	 * @param secondaryEvent
	 *            java.lang.Object
	 * @param queue
	 *            java.lang.Object
	 */
	protected void announce(Object listener, Object event,
			Object secondaryEvent, java.lang.Object queue) {

		((IAppointmentBookListener) listener)
				.appointmentCreated((AppointmentBookEvent) event);
	}

	/**
	 * Dispatches an appointment creation event immediately to all listeners.
	 * 
	 * @param appointment
	 *            agenda.model.dbo.Appointment
	 */
	public void fireAppointmentCreated(Appointment appointment) {
		this.fireAppointmentCreated(new AppointmentBookEvent(
				getAppointmentBook(), appointment));
	}

	/**
	 * Dispatches an appointment creation event immediately to all listeners.
	 */
	public void fireAppointmentCreated(AppointmentBookEvent event) {
		makeAnnouncement(event, null, null);
	}

	/**
	 * Iterates through all pending events and dispatches them to all listeners.
	 */
	public void firePendingEvents() {
		while (areEventsPending()) {
			Collection pendingEvents = getPendingEvents();
			java.util.List eventsToBeAnnounced = new ArrayList(pendingEvents);
			pendingEvents.clear();

			Iterator events = eventsToBeAnnounced.iterator();
			while (events.hasNext()) {
				AppointmentBookEvent event = (AppointmentBookEvent) events
						.next();
				fireAppointmentCreated(event);
			}
		}
	}

	public AppointmentBook getAppointmentBook() {
		return (AppointmentBook) getSource();
	}

	public boolean isAppointmentBookListener(
			IAppointmentBookListener appointmentBookListener) {
		return isListener(appointmentBookListener);
	}

	/**
	 * Queues an appointment creation event for later dispatch to all listeners.
	 * 
	 * @param appointment
	 *            agenda.model.dbo.Appointment
	 */
	public void postAppointmentCreated(Appointment appointment) {
		postAppointmentCreated(new AppointmentBookEvent(getAppointmentBook(),
				appointment));
	}

	/**
	 * Queues an appointment creation event for later dispatch to all listeners.
	 * 
	 * @param event
	 *            agenda.model.AppointmentBookEvent
	 */
	public void postAppointmentCreated(AppointmentBookEvent event) {
		postEvent(event);
	}

	public void removeAppointmentBookListener(
			IAppointmentBookListener appointmentBookListener) {
		removeListener(appointmentBookListener);
	}
}
