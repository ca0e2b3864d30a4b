/*
 * Persists an appointment as a list of recurrences, an optional goal and an optional book. Each
 * recurrence is added through the private addRecurrence, which inserts it, attaches it and listens
 * for its detachment, so the appointment deletes itself once no recurrences remain. Colour and
 * reminder period come from the goal, or from the goal defaults when there is none. Calendars for
 * date arithmetic, such as the ones OccurrenceIterator builds, come from createCalendarInstance,
 * which uses this appointment's calendar class or the shared default.
 */
package agenda.model.dbo;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.ojb.EditingContext;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;

//TODO Need someplace to notify changes to occurrence lists (i.e. AppointmentBook)
public final class Appointment extends AgendaDatabaseObject {

	//	agenda internal
	private AppointmentBook book;
	/**
	 * Mirrors book.getId() and is 0 when there is no book; setBook keeps the two in step.
	 */
	private int bookId;
	/**
	 * Null means the shared default from getDefaultCalendarClass is used.
	 */
	private Class calendarClass = null;
	private Goal goal;
	/**
	 * Mirrors goal.getId() and is 0 without a goal; setGoal keeps the two in step.
	 */
	private int goalId;
	private List recurrences;

	private static Class defaultCalendarClass = null;

	public static Class getDefaultCalendarClass() {
		// The class is set lazily to the runtime class of Calendar.getInstance(); setting null via
		// the setter makes the next call work it out again.
		if (defaultCalendarClass == null)
			defaultCalendarClass = Calendar.getInstance().getClass();
		return defaultCalendarClass;
	}

	public static void setDefaultCalendarClass(Class theDefaultCalendarClass) {
		defaultCalendarClass = theDefaultCalendarClass;
	}

	/** agenda internal for OJB connectivity */
	Appointment() {
		// The recurrences list is not created here, so it stays null until setRecurrences assigns
		// it.
		super();
	}

	public Appointment(EditingContext anEditingContext) {
		super(anEditingContext);
		recurrences = new ArrayList();
		// The appointment starts with exactly one recurrence, so getFirstRecurrence has an
		// element.
		addRecurrence();
	}

	public Appointment(EditingContext anEditingContext, Date firstOccurrence, Date lastOccurrence, TimePeriod repeat,
			Duration duration, String title) {
		super(anEditingContext);
		recurrences = new ArrayList();
		addRecurrence(title, duration, firstOccurrence, lastOccurrence, repeat);
	}

	public Recurrence addRecurrence() {
		return addRecurrence(new Recurrence(getEditingContext(), this));
	}

	private Recurrence addRecurrence(Recurrence recurrence) {
		// The recurrence is inserted and pointed at this appointment before the listener is added,
		// so this attaching change is not seen by the listener.
		recurrence.insert();
		recurrence.setAppointment(this);

		// Delete the receiver once its last recurrence has been detached from it
		recurrence.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getPropertyName().equals("appointment")) {
					// Both conditions are needed: detaching one recurrence while others remain
					// leaves the appointment alive. Clearing the goal first also takes the
					// appointment out of the goal's list when auto updates are on.
					if (event.getNewValue() == null && getRecurrences().size() == 0) {
						setGoal(null);
						delete();
					}
				}
			}
		});

		return recurrence;
	}

	public Recurrence addRecurrence(String title, Duration duration, Date at) {
		// The single date is passed as the first occurrence, with no last date and TimePeriod.None
		// as the repeat.
		return addRecurrence(title, duration, at, null, TimePeriod.None);
	}

	public Recurrence addRecurrence(String title, Duration duration, Date firstOccurrence, Date lastOccurrence,
			TimePeriod repeat) {
		return addRecurrence(new Recurrence(getEditingContext(), this, title, duration, firstOccurrence, lastOccurrence,
				repeat));
	}

	public void alterRecurrenceDates(Date occurrenceDate, Date replacementDate) {
		List recurrences = getRecurrences();
		for (Iterator i = recurrences.iterator(); i.hasNext();) {
			Recurrence recurrence = (Recurrence)i.next();
			recurrence.alterRecurrenceDate(occurrenceDate, replacementDate);
		}
	}

	public Object clone() {
		Appointment result = (Appointment)super.clone();
		// Create a deep clone of the recurrences
		result.recurrences = new ArrayList(recurrences.size());
		// Each copy is attached to the new appointment and gets its own listener and reminder.
		for (Iterator i = recurrences.iterator(); i.hasNext();) {
			Recurrence recurrence = (Recurrence)i.next();
			// The reminder is copied only after the clone has been inserted and attached to the
			// new appointment.
			recurrence.copyReminderTo(result.addRecurrence((Recurrence)recurrence.clone()));
		}
		return result;
	}

	public Calendar createCalendarInstance() {
		return DateCalculator.createCalendarInstance(getCalendarClass());
	}

	public void delete() {
		// Each recurrence is deleted first; the inherited delete then marks this appointment
		// deleted with a date and does not remove it from the database.
		List recurrences = getRecurrences();
		for (Iterator i = recurrences.iterator(); i.hasNext();)
			((Recurrence)i.next()).delete();
		super.delete();
	}

	public AppointmentBook getBook() {
		return book;
	}

	private int getBookId() {
		return bookId;
	}

	public Class getCalendarClass() {
		if (calendarClass != null)
			return calendarClass;
		return getDefaultCalendarClass();
	}

	public Color getColor() {
		if (goal != null)
			return goal.getColor();
		return Goal.getDefaultColor();
	}

	public Recurrence getFirstRecurrence() {
		// This throws IndexOutOfBoundsException on an empty list; both public constructors create
		// one recurrence.
		return (Recurrence)getRecurrences().get(0);
	}

	public Goal getGoal() {
		return goal;
	}

	private int getGoalId() {
		return goalId;
	}

	public List getRecurrences() {
		return recurrences;
	}

	public TimePeriod getReminderPeriod() {
		if (goal != null)
			return goal.getReminderPeriod();
		return Goal.getDefaultReminderPeriod();
	}

	protected void initPostDatabaseLoad() {
		super.initPostDatabaseLoad();
		// Registered once, for a new or a loaded appointment. When the goal is cleared, getGoal
		// is already null, so the old goal from the event is notified instead.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				Goal associatedGoal = getGoal();
				if (associatedGoal == null && event.getPropertyName().equals("goal"))
					associatedGoal = (Goal)event.getOldValue();
				if (associatedGoal != null)
					associatedGoal.appointmentPropertyChange(event);
			}
		});
	}

	/** Forwards a property change of one of the recurrences to the receiver's listeners */
	public void recurrencePropertyChange(PropertyChangeEvent event) {
		firePropertyChange(event);
	}

	/**
	 * agenda internal: Returns true if the receiver repeats.  see Recurrence.repeats
	 */
	public boolean repeats() {
		// More than one recurrence counts as repeating even when none of them repeats; with
		// exactly one, the answer comes from that recurrence.
		return getRecurrences().size() > 1 || getFirstRecurrence().repeats();
	}

	public void setBook(AppointmentBook book) {
		if (this.book == book)
			return;
		AppointmentBook oldBook = this.book;
		// endUpdate stamps a new modified date, and the change event is posted only after the
		// update bracket closes.
		beginUpdate();
		this.book = book;
		setBookId(book != null ? book.getId() : 0);
		endUpdate();
		postPropertyChange("book", oldBook, this.book);
	}

	private void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setCalendarClass(Class calendarClass) {
		// The equality check skips the update and the event when the class is unchanged.
		if (this.calendarClass == calendarClass
				|| (this.calendarClass != null && this.calendarClass.equals(calendarClass)))
			return;
		Class oldClass = this.calendarClass;
		beginUpdate();
		this.calendarClass = calendarClass;
		endUpdate();
		postPropertyChange("calendarClass", oldClass, this.calendarClass);
	}

	public void setGoal(Goal goal) {
		// Only identity is compared, so setting the same goal again changes nothing.
		if (this.goal == goal)
			return;

		//TODO Once relationships are role triggered, remove this
		if (isAutoRelationshipUpdateEnabled() && this.goal != null)
			this.goal.getAppointments().remove(this);

		Goal oldGoal = this.goal;
		beginUpdate();
		this.goal = goal;
		setGoalId(goal != null ? goal.getId() : 0);
		endUpdate();
		postPropertyChange("goal", oldGoal, this.goal);

		//TODO Once relationships are role triggered, remove this
		if (isAutoRelationshipUpdateEnabled() && this.goal != null) {
			List goalAppointments = this.goal.getAppointments();
			if (!goalAppointments.contains(this))
				goalAppointments.add(this);
		}

		if (goal != null) {
			String goalTitle = goal.getTitle();
			for (Iterator recurrencesIter = recurrences.iterator(); recurrencesIter.hasNext();) {
				Recurrence recurrence = (Recurrence)recurrencesIter.next();
				String recurrenceTitle = recurrence.getTitle();
				// A title equal to the goal's is cleared: with goal "Gym", a recurrence titled
				// "Gym" becomes null while "Gym day" is kept.
				if (recurrenceTitle != null && recurrenceTitle.equals(goalTitle)) recurrence.setTitle(null);
			}
		}
	}

	private void setGoalId(int goalId) {
		this.goalId = goalId;
	}

	private void setRecurrences(List recurrences) {
		this.recurrences = recurrences;
	}

	public String toString() {
		// The label falls back to the first recurrence's title, then to a placeholder when
		// there are no recurrences.
		String label;
		if (getGoal() != null)
			label = getGoal().getTitle();
		else if (recurrences != null && recurrences.size() > 0)
			label = ((Recurrence)recurrences.get(0)).getTitle();
		else
			label = "New Appointment";
		// For example, this gives "Appointment 42 (Gym) belonging to Goal 7" when a goal is set.
		String result = super.toString() + " (" + label + ")";
		if (getGoal() != null)
			result += " belonging to " + getGoal();
		return result;
	}
}
