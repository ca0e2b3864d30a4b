/*
 * Finds and creates the appointments, tasks and recurrences of one book, and reports changes to
 * listeners. Date-range and task lookups are built as OJB criteria, run through the editing
 * context as Recurrence queries and, for a goal, repeated down its child goals. Occurrence and
 * scheduled-time queries expand the fetched recurrences into one sorted set. The user and root
 * goal are kept alongside their integer ids, and listener events go through an announcer that is
 * created only on first use.
 */
package agenda.model.dbo;

import agenda.model.AppointmentBookAnnouncer;
import agenda.model.IAppointmentBookListener;
import agenda.model.IAppointmentOccurrence;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.ojb.EditingContextEvent;
import com.pelnovio.ojb.EditingContextListener;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimePeriod;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.util.collections.ManageableArrayList;

/** This is the Agenda data basis. It allows us to search and load all appointment objects
 *  that pertain to given dates both directly by searching the date range and indirectly by
 *  searching for sources that might generate occurrences between the given dates.
 */
public final class AppointmentBook extends AgendaDatabaseObject {
	/**
	 * Stays null until getEventAnnouncer is called, so creation events are skipped while nobody
	 * has asked for the announcer.
	 */
	private AppointmentBookAnnouncer eventAnnouncer;
	private Goal rootGoal;
	/**
	 * Kept in step with rootGoal by setRootGoal, holding 0 when there is no goal.
	 */
	private int rootGoalId;
	private User user;
	/**
	 * Kept in step with user by setUser, holding 0 when there is no user.
	 */
	private int userId;

	AppointmentBook() {
	}

	/**
	 * The root goal is built, linked back to this book and inserted before the constructor
	 * returns, so getRootGoal is never null on a book made this way.
	 */
	public AppointmentBook(EditingContext editingContext, User user) {
		super(editingContext);

		setUser(user);

		rootGoal = new Goal(editingContext, null, "My Goals");
		rootGoal.setBook(this);
		rootGoal.insert();
	}

	public void addAppointmentBookListener(IAppointmentBookListener listener) {
		getEventAnnouncer().addAppointmentBookListener(listener);
	}

	public Appointment createAppointment(
		Date firstOccurrence,
		Date lastOccurrence,
		TimePeriod period,
		Duration duration,
		String description,
		Goal goal) {
		Appointment appointment =
			new Appointment(
				getEditingContext(),
				firstOccurrence,
				lastOccurrence,
				period,
				duration,
				description);
		appointment.setBook(this);
		appointment.setGoal(goal);
		appointment.insert();

		// Posting only to an existing announcer avoids building one just to announce to no
		// listeners.
		if (eventAnnouncer != null)
			eventAnnouncer.postAppointmentCreated(appointment);

		return appointment;
	}

	public Appointment createAppointment(
		Date firstOccurrence,
		Duration duration,
		String description,
		Goal goal) {
		return createAppointment(
			firstOccurrence,
			null,
			TimePeriod.None,
			duration,
			description,
			goal);
	}

	/**
	 * A task has no first or last occurrence and a zero duration, which is what
	 * getTaskDateRangeCriteria matches on; unlike createAppointment it posts no creation event.
	 */
	public Appointment createTask(String description, Goal goal) {
		Appointment appointment =
			new Appointment(getEditingContext(), null, null, TimePeriod.None, new Duration(0), description);
		appointment.setBook(this);
		appointment.setGoal(goal);
		appointment.insert();
		return appointment;
	}

	public void delete() {
		// The root goal is deleted first, then the book's own record.
		rootGoal.delete();
		super.delete();
	}

	/**
	 * Returns null when both bounds are null, and getRecurrenceCriteria then adds no date filter
	 * at all. With only an end, just the first clause is applied; with only a start, just the
	 * second. Example for days 10 to 20: a one-off on day 5 fails the start test, a one-off on day
	 * 12 passes, and a repeating entry from day 1 with no last occurrence passes.
	 */
	protected Criteria getAppointmentDateRangeCriteria(
		Date selectionStart,
		Date selectionEnd) {
		if (selectionStart == null && selectionEnd == null)
			return null;

		// firstOccurrence < end
		// && ((period == None && firstOccurrence >= start)
		//     || (period != None && (lastOccurrence is null || lastOccurrence >= start)))

		Criteria joinedCriteria = new Criteria();

		if (selectionEnd != null) {
			Criteria firstPortion = new Criteria();
			firstPortion.addLessThan("firstOccurrence", selectionEnd);
			joinedCriteria.addAndCriteria(firstPortion);
		}

		if (selectionStart != null) {
			Criteria secondPortion = new Criteria();
			Criteria noneCriteria = new Criteria();
			Criteria firstCriteria = new Criteria();
			Criteria bracketedCriteria = new Criteria();
			Criteria notNoneCriteria = new Criteria();
			Criteria lastCriteria = new Criteria();
			Criteria nullCriteria = new Criteria();
			Criteria orCriteria = new Criteria();
			Criteria finalCriteria = new Criteria();

			noneCriteria.addEqualTo("period", TimePeriod.None);
			firstCriteria.addGreaterOrEqualThan(
				"firstOccurrence",
				selectionStart);
			bracketedCriteria.addAndCriteria(noneCriteria);
			bracketedCriteria.addAndCriteria(firstCriteria);

			notNoneCriteria.addNotEqualTo("period", TimePeriod.None);
			nullCriteria.addIsNull("lastOccurrence");
			lastCriteria.addGreaterOrEqualThan(
				"lastOccurrence",
				selectionStart);

			orCriteria.addOrCriteria(nullCriteria);
			orCriteria.addOrCriteria(lastCriteria);

			finalCriteria.addAndCriteria(notNoneCriteria);
			finalCriteria.addAndCriteria(orCriteria);

			secondPortion.addOrCriteria(bracketedCriteria);
			secondPortion.addOrCriteria(finalCriteria);
			joinedCriteria.addAndCriteria(secondPortion);
		}

		return joinedCriteria;
	}

	public AppointmentBookAnnouncer getEventAnnouncer() {
		if (eventAnnouncer == null)
			eventAnnouncer = new AppointmentBookAnnouncer(this);

		return eventAnnouncer;
	}

	/**
	 * Passing a null goal means recurrences are gathered across all goals of the book.
	 */
	public SortedSet getOccurrencesBetween(
		Date selectionStart,
		Date selectionEnd) {
		return getOccurrencesBetween(selectionStart, selectionEnd, null);
	}

	public SortedSet getOccurrencesBetween(
		Date selectionStart,
		Date selectionEnd,
		Goal goal) {
		List recurrences = getRecurrencesBetween(selectionStart, selectionEnd, goal);
		// Each recurrence is handed this one shared set to fill for the range, so results from
		// every recurrence come back merged in sort order.
		SortedSet occurrences = new TreeSet();

		for (int i = 0, len = recurrences.size(); i < len; ++i)
			((Recurrence) recurrences.get(i)).getOccurrences(
				selectionStart,
				selectionEnd,
				occurrences);

		return occurrences;
	}

	protected Criteria getRecurrenceCriteria(
		Date selectionStart,
		Date selectionEnd,
		Goal goal,
		boolean tasks) {
		// Recurrences are matched through their appointment's bookId, so only this book's entries
		// are returned.
		Criteria mainCriteria = new Criteria();

		mainCriteria.addEqualTo(
			"appointment.bookId",
			new Integer(getId()));

		Criteria dateCriteria;

		if (tasks)
			dateCriteria = getTaskDateRangeCriteria();
		else
			dateCriteria =
				getAppointmentDateRangeCriteria(selectionStart, selectionEnd);

		if (dateCriteria != null)
			mainCriteria.addAndCriteria(dateCriteria);

		// Records that have a value in the deleted column are left out of every recurrence query.
		mainCriteria.addIsNull("deleted");

		if (goal != null) {
			Criteria appointmentCriteria = new Criteria();
			appointmentCriteria.addEqualTo(
				"appointment.goalId",
				new Integer(goal.getId()));
			mainCriteria.addAndCriteria(appointmentCriteria);
		}

		return mainCriteria;
	}

	protected Query getRecurrenceQuery(
		Date selectionStart,
		Date selectionEnd) {
		return getRecurrenceQuery(selectionStart, selectionEnd, null, false);
	}

	protected Query getRecurrenceQuery(
		Date selectionStart,
		Date selectionEnd,
		Goal goal,
		boolean tasks) {
		return QueryFactory.newQuery(
			Recurrence.class,
			getRecurrenceCriteria(selectionStart, selectionEnd, goal, tasks));
	}

	public List getRecurrencesBetween(Date selectionStart, Date selectionEnd) {
		return getRecurrencesBetween(selectionStart, selectionEnd, null);
	}

	public List getRecurrencesBetween(
		Date selectionStart,
		Date selectionEnd,
		Goal goal) {
		EditingContext editingContext = getEditingContext();
		try {
			String goalString =
				(goal != null) ? " belonging to " + goal : "";
			String rangeString = "";
			if (selectionStart != null && selectionEnd != null)
				rangeString =
					" between " + selectionStart + " and " + selectionEnd;
			else if (selectionStart != null)
				rangeString = " after " + selectionStart;
			else if (selectionEnd != null)
				rangeString = " before " + selectionEnd;

			editingContext.logDebug(
				"Fetching all recurrences" + goalString + rangeString);
			// The fetched list is extended in place below with the children's results, so it must
			// stay modifiable.
			List retval = (List) editingContext.fetch(
				ManageableArrayList.class,
				getRecurrenceQuery(
					selectionStart,
					selectionEnd,
					goal,
					false));

			// if goal is not specified, then this gets all recurrences.  But if it
			// *is* specified, then we need to get all of the recurrences in all of
			// its children as well.
			if (goal != null) {
				// Each child call runs the same query for that child's goalId and recurses into
				// its own children, so the result covers the whole subtree below goal. A failing
				// child call catches its own exception and adds nothing, and the parent's results
				// are still returned.
				Iterator childGoalIter = goal.getChildren().iterator();
				while (childGoalIter.hasNext()) {
					Goal childGoal = (Goal) childGoalIter.next();

					retval.addAll(
						getRecurrencesBetween(
							selectionStart,
							selectionEnd,
							childGoal));
				}
			}

			return retval;
		} catch (Exception ex) {
			// The error is reported, and callers go on with no recurrences.
			Application.getInstance().reportError(ex);
			return new ArrayList();
		}
	}

	public Goal getRootGoal() {
		return rootGoal;
	}

	private int getRootGoalId() {
		return rootGoalId;
	}

	/**
	 * Matches entries with no first occurrence, the shape createTask gives; the selection dates
	 * are ignored for tasks.
	 */
	protected Criteria getTaskDateRangeCriteria() {
		Criteria criteria = new Criteria();
		criteria.addIsNull("firstOccurrence");
		return criteria;
	}

	public List getTaskRecurrences() {
		return getTaskRecurrences(null);
	}

	public List getTaskRecurrences(Goal goal) {
		EditingContext editingContext = getEditingContext();
		try {
			String goalString =
				(goal != null) ? " belonging to " + goal : "";
			editingContext.logDebug(
				"Fetching all task recurrences" + goalString);
			// Both dates are null here, but tasks is true, so the firstOccurrence-is-null filter
			// is used instead of the date range.
			return (List) editingContext.fetch(
				ManageableArrayList.class,
				getRecurrenceQuery(null, null, goal, true));
		} catch (Exception ex) {
			Application.getInstance().reportError(ex);
			return new ArrayList();
		}

	}

	public Duration getTimeScheduled(
		Date selectionStart,
		Date selectionEnd,
		Goal goal) {
		// Occurrences come from a sorted set, so two occurrences that compare equal are added only
		// once to the total.
		SortedSet occurrences =
			getOccurrencesBetween(selectionStart, selectionEnd, goal);

		Iterator occurrenceIter = occurrences.iterator();

		Duration retval = new Duration();

		// Seconds are summed one occurrence at a time; an empty range gives the zero-length
		// Duration made above.
		while (occurrenceIter.hasNext())
			retval.setTotalSeconds(
				retval.getTotalSeconds()
					+ ((IAppointmentOccurrence) occurrenceIter
						.next())
						.getDuration()
						.getTotalSeconds());

		return retval;
	}

	public User getUser() {
		return user;
	}

	private int getUserId() {
		return userId;
	}

	protected void initPostDatabaseLoad() {
		super.initPostDatabaseLoad();

		// The announcer's pending events are fired after each committed transaction of this
		// editing context. Begun and canceled transactions do nothing.
		getEditingContext().addEditingContextListener(
			new EditingContextListener() {
			public void transactionBegun(EditingContextEvent e) {
			}
			public void transactionCommitted(EditingContextEvent e) {
				getEventAnnouncer().firePendingEvents();
			}
			public void transactionCanceled(EditingContextEvent e) {
			}
		});
	}

	public boolean isAppointmentBookListener(IAppointmentBookListener listener) {
		// Answers false without creating an announcer when none exists yet.
		return (eventAnnouncer != null)
			&& eventAnnouncer.isAppointmentBookListener(listener);
	}

	public void removeAppointmentBookListener(IAppointmentBookListener listener) {
		if (eventAnnouncer != null)
			eventAnnouncer.removeAppointmentBookListener(listener);
	}

	private void setRootGoal(Goal newValue) {
		if (rootGoal != newValue) {
			Goal oldValue = rootGoal;

			// The reference and its id are changed inside one update bracket, and the property
			// change is posted only after the bracket closes.
			beginUpdate();
			rootGoal = newValue;
			setRootGoalId((rootGoal != null) ? rootGoal.getId() : 0);
			endUpdate();

			postPropertyChange("rootGoal", oldValue, newValue);
		}
	}

	private void setRootGoalId(int newValue) {
		rootGoalId = newValue;
	}

	public void setUser(User newValue) {
		if (user != newValue) {
			// With automatic relationship updates on, the book leaves the old user's book list
			// before the reference changes, so it is never listed under two users.
			if (isAutoRelationshipUpdateEnabled() && user != null)
				user.getBooks().remove(this);

			User oldValue = user;

			beginUpdate();
			user = newValue;
			setUserId((user != null) ? user.getId() : 0);
			endUpdate();

			postPropertyChange("user", oldValue, newValue);

			if (isAutoRelationshipUpdateEnabled() && user != null) {
				List list = user.getBooks();
				// The contains check keeps the book from being listed twice when the list already
				// holds it.
				if (!list.contains(this))
					list.add(this);
			}
		}
	}

	private void setUserId(int newValue) {
		userId = newValue;
	}
}
