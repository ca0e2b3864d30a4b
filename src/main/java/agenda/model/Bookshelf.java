/*
 * Groups several appointment books, answers date-range and task queries across all of them, and
 * relays appointment-creation events from any book to the shelf's own listeners. Each book that is
 * added gets the shared bookListener, which forwards its events to the announcer. The announcer
 * exists only after getEventAnnouncer or addAppointmentBookListener has been called. When exactly
 * one book is held, the query methods delegate to it directly; otherwise they merge the results of
 * every book.
 */
package agenda.model;

import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;

import com.pelnovio.ojb.ODMGEditingContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.odmg.QueryException;

public class Bookshelf {
	private List books = new ArrayList();

	/**
	 * One listener instance is shared by all books, so remove can detach the same object that add
	 * attached.
	 */
	private IAppointmentBookListener bookListener = new IAppointmentBookListener() {
		/**
		 * Forwards the creation event of an appointment in one of the books to
		 * the listeners of this bookshelf.
		 * 
		 * @param event
		 *            agenda.model.AppointmentBookEvent
		 */
		public void appointmentCreated(AppointmentBookEvent event) {
			// Until a shelf listener has been added, the announcer is null and events from the
			// books are dropped.
			if (eventAnnouncer != null)
				eventAnnouncer.fireAppointmentCreated(event);
		}
	};

	private AppointmentBookAnnouncer eventAnnouncer;

	public void add(AppointmentBook appointmentBook) {
		books.add(appointmentBook);
		appointmentBook.addAppointmentBookListener(bookListener);
	}

	public void add(ODMGEditingContext editingContext) throws QueryException {
		// The fetched list goes through add(List), so every fetched book also gets the forwarding
		// listener.
		add(editingContext.fetchAll(AppointmentBook.class));
	}

	public void add(List list) {
		// The list accepts the same book more than once.
		books.addAll(list);
		for (Iterator books = list.iterator(); books.hasNext();) {
			AppointmentBook book = (AppointmentBook) books.next();
			book.addAppointmentBookListener(bookListener);
		}
	}

	public void addAppointmentBookListener(
			IAppointmentBookListener appointmentBookListener) {
		getEventAnnouncer().addAppointmentBookListener(appointmentBookListener);
	}

	public AppointmentBookAnnouncer getEventAnnouncer() {
		if (eventAnnouncer == null)
			eventAnnouncer = new AppointmentBookAnnouncer(null);
		return eventAnnouncer;
	}

	/**
	 * Returns a list of the recurrences of all books between beginDate and
	 * endDate.
	 * 
	 * @param beginDate
	 *            java.util.Date
	 * @param endDate
	 *            java.util.Date
	 * 
	 * @return java.util.List
	 */
	public List getRecurrencesBetween(Date beginDate, Date endDate) {
		return getRecurrencesBetween(beginDate, endDate, null);
	}

	public List getRecurrencesBetween(Date beginDate, Date endDate, Goal goal) {
		// With one book its result is returned directly; with no books the loop below yields an
		// empty list.
		if (books.size() == 1)
			return ((AppointmentBook) books.get(0))
					.getRecurrencesBetween(beginDate, endDate, goal);

		List list = new ArrayList();
		List books = getBooks();
		for (Iterator iter = books.iterator(); iter.hasNext();) {
			AppointmentBook book = (AppointmentBook) iter.next();
			list.addAll(book.getRecurrencesBetween(beginDate, endDate,
					goal));
		}
		return list;
	}

	public List getBooks() {
		// Returns the live list, so callers that change it bypass the listener attach and detach
		// done by add and remove.
		return books;
	}

	public int getCount() {
		return books.size();
	}

	public AppointmentBook getDefaultBook() {
		// The first book added serves as the default; null when the shelf is empty.
		if (getCount() > 0)
			return (AppointmentBook) getBooks().get(0);
		return null;
	}

	public SortedSet getOccurrencesBetween(Date beginDate, Date endDate) {
		return getOccurrencesBetween(beginDate, endDate, null);
	}

	public SortedSet getOccurrencesBetween(Date beginDate, Date endDate,
			Goal goal) {
		if (books.size() == 1)
			return ((AppointmentBook) books.get(0)).getOccurrencesBetween(
					beginDate, endDate, goal);

		// The TreeSet orders the merged occurrences from all books by their compareTo.
		SortedSet sortedSet = new TreeSet();
		List books = getBooks();
		for (Iterator iter = books.iterator(); iter.hasNext();) {
			AppointmentBook book = (AppointmentBook) iter.next();
			sortedSet.addAll(book.getOccurrencesBetween(beginDate, endDate,
			goal));
		}
		return sortedSet;
	}

	public List getRootGoals() {
		List list = new ArrayList();
		List books = getBooks();
		for (Iterator iter = books.iterator(); iter.hasNext();) {
			AppointmentBook book = (AppointmentBook) iter.next();
			// Adds one entry per book, in shelf order; there is no single-book shortcut, so the
			// result is always a new list.
			list.add(book.getRootGoal());
		}
		return list;
	}

	public List getTaskRecurrences() {
		return getTaskRecurrences(null);
	}

	public List getTaskRecurrences(Goal goal) {
		if (books.size() == 1)
			return ((AppointmentBook) books.get(0))
					.getTaskRecurrences(goal);

		List list = new ArrayList();
		List books = getBooks();
		for (Iterator iter = books.iterator(); iter.hasNext();) {
			AppointmentBook book = (AppointmentBook) iter.next();
			list.addAll(book.getTaskRecurrences(goal));
		}
		return list;
	}

	public boolean isAppointmentBookListener(
			IAppointmentBookListener appointmentBookListener) {
		// Returns false when no announcer exists yet, without creating one.
		return eventAnnouncer != null
				&& eventAnnouncer
						.isAppointmentBookListener(appointmentBookListener);
	}

	public boolean isEmpty() {
		return books.isEmpty();
	}

	public void remove(AppointmentBook appointmentBook) {
		// The listener is detached even if the book was not on the shelf.
		books.remove(appointmentBook);
		appointmentBook.removeAppointmentBookListener(bookListener);
	}

	public void removeAppointmentBookListener(
			IAppointmentBookListener appointmentBookListener) {
		if (eventAnnouncer != null)
			eventAnnouncer.removeAppointmentBookListener(appointmentBookListener);
	}
}
