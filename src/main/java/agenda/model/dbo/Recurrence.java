package agenda.model.dbo;

import agenda.model.IAppointmentOccurrence;
import agenda.model.Occurrence;
import agenda.model.OccurrenceIterator;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.ojb.EditingContext;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.MonthDaySet;
import com.pelnovio.util.calendar.MonthSet;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;
import com.pelnovio.util.calendar.WeekNumberSet;
import com.pelnovio.util.calendar.WeekdaySet;
import com.pelnovio.util.calendar.YearDaySet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.swt.graphics.Color;

/**
 *  The recurrence object defines the date and time for an appointment, as well
 *  as the entire recurrence pattern if this appointment repeats.
 *  A recurrence is itself a type of occurrence, see IAppointmentOccurrence.
 * 
 *  Every Recurrence belongs to an Appointment, but Appointments may
 *  have more than one Recurrence.  Each Recurrence may have recurrence
 *  exceptions and reminders.
 * 
 *  The Recurrence occurs once or repeats depending on the repeat period.
 * 	The first occurrence is defined by the start date, and repeat
 *  occurrences are then calculated based on the pattern.
 * 	@see agenda.model.IAppointmentOccurrence
 *  @see agenda.model.Occurrence */
public final class Recurrence extends AgendaDatabaseObject
	implements IAppointmentOccurrence, Comparable {

	Appointment appointment;
	private int appointmentId;
	private Color color;
	private Duration duration;
	private List exceptions;
	private Date firstOccurrence;
	private transient boolean initializing;
	private Date lastOccurrence;
	private MonthDaySet monthDays;
	private MonthSet months;
	private String note;
	private TimePeriod period;
	private List reminders;
	private String setPosition;
	private String title;
	private WeekdaySet weekDays;
	private WeekNumberSet weekNumbers;
	private YearDaySet yearDays;
	
	/** Default constructor; the recurrence is only allocated and not
	 *  initialized in any way. */
	Recurrence() {}
	/** Creates a new non-repeating recurrence in the editing context, starting
	 *  now, with a default duration and no exceptions or reminders.
	 *  @param context The editing context for this recurrence */
	public Recurrence(EditingContext context) {
		super(context);
		duration = new Duration(1, 0, 0);
		firstOccurrence = new Date(System.currentTimeMillis());
		period = TimePeriod.None;
		exceptions = new ArrayList();
		reminders = new ArrayList();
	}
	/** Creates a new non-repeating recurrence in the editing context which
	 *  belongs to an appointment and starts now.
	 *  @param context The editing context for this recurrence
	 *  @throws NullPointerException if the appointment is {@code null} */
	public Recurrence(EditingContext context, Appointment appointment) {
		this(context);
		if (appointment == null) throw new NullPointerException();
		setAppointment(appointment);
	}
	/** Creates a new recurrence to be associated with the editing context and
	 *  belong to an appointment.
	 *  @param context The editing context for this recurrence
	 *  @param appointment The new recurrence is made part of this appointment
	 *  @param title The title of the recurrence
	 *  @param duration The duration of one occurrence of this recurrence
	 *  @param firstOccurrence The starting date of this recurrence
	 *  @param lastOccurrence The ending date of this recurrence or {@code null} for no ending date
	 *  @param period The period for this recurrence
	 *  @throws NullPointerException if the appointment or duration are {@code null} */
	public Recurrence(EditingContext context, Appointment appointment, 
			String title, Duration duration, Date firstOccurrence,
			Date lastOccurrence, TimePeriod period) {
		this(context, appointment);
		validateDuration(duration);
		// Fields are assigned directly, bypassing the setters. There are no property events, no
		// clamping of lastOccurrence to firstOccurrence and no pruning. The dates are kept without
		// copying, unlike the duration.
		this.title = title;
		this.duration = (Duration)duration.clone();
		this.period = period;
		this.firstOccurrence = firstOccurrence;
		this.lastOccurrence = lastOccurrence;
	}
	
	/** Adds the specified date as an exception to this recurrence, also updating
	 *  the recurrence dates as necessary.  Non-repeating recurrences cannot have
	 *  exceptions:
	 * 		no more event occurrences => detach from the appointment and delete recurrence
	 *		first date => set recurrence first date to next occurrence
	 *		last date => set recurrence last date to the previous occurrence
	 * 		otherwise => add exception with specified date
	 *  @param date A valid event date recurrence
	 * 	@throws IllegalStateException if this recurrence is non-repeating */
	public void addRecurrenceException(Date date) {
		if (!repeats()) throw new IllegalStateException(
			"Non-repeating appointments cannot have exceptions");
		
		//firstDate and lastDate are the first and last dates of the range
		boolean isValidRecurrence, wasFirstOrLast = false;
		Date firstDate, lastDate;
		// This walks forward from the first occurrence. Keeping this iterator lets the
		// first-date branch reach the second occurrence with one more next().
		OccurrenceIterator firstiter = new OccurrenceIterator(this, null, null, OccurrenceIterator.FORWARD);
		firstDate = firstiter.hasNext() ? ((Occurrence) firstiter.next()).getStart() : null;
		isValidRecurrence = firstDate != null;
		OccurrenceIterator lastiter;
		// An open-ended or empty recurrence leaves lastDate null. Then date.equals(lastDate) is
		// false, and lastiter, which is null here, is never touched.
		if (!isValidRecurrence || getLastOccurrence() == null) {
			lastiter = null;
			lastDate = null;
		}
		else {
			lastiter = new OccurrenceIterator(this, null, null, OccurrenceIterator.BACKWARD);
			lastDate = lastiter.hasNext() ? ((Occurrence) lastiter.next()).getStart() : null;
		}
		//first or last time of the recurrence range
		if (isValidRecurrence && date.equals(firstDate)) {
			// If the removed date was the only occurrence, nothing follows it and the recurrence
			// is deleted below.
			isValidRecurrence = firstiter.hasNext();
			if (isValidRecurrence) {
				setFirstOccurrence(((Occurrence) firstiter.next()).getStart());
				wasFirstOrLast = true;
			}
		}
		if (isValidRecurrence && date.equals(lastDate)) {
			// lastiter walks backward, so its next element is the occurrence before the removed
			// last one.
			isValidRecurrence = lastiter.hasNext();
			if (isValidRecurrence) {
				setLastOccurrence(((Occurrence) lastiter.next()).getStart());
				wasFirstOrLast = true;
			}
		}
		if (!isValidRecurrence) {//no occurrence remains
			// Detaching first takes this recurrence out of the appointment's list, when automatic
			// relationship updates are on. Only then are it, its exceptions and its reminders
			// deleted.
			setAppointment(null);
			delete();
		}
		else if (!wasFirstOrLast) {//date is between first and last occurrence
			// Only a date strictly inside the range needs a stored exception. Moving a bound
			// already drops the first or last occurrence.
			addRecurrenceException(new RecurrenceException(getEditingContext(), date, this));
		}
	}
	/** Inserts the exception into the database and attaches it to this recurrence.
	 *  @param exception The RecurrenceException to add to this recurrence's list. */
	private void addRecurrenceException(RecurrenceException exception) {
		exception.insert();
		// When the exception was built with this recurrence, this call returns at once since the
		// owner is unchanged.
		exception.setRecurrence(this);
	}
	/** Moves the exceptions and first/last occurrences by the time
	 *  that passes from the old to the new date.
	 *  @param oldDate The date to measure from
	 *  @param newDate Specifies the exact advancement in time from the old date */
	public void alterRecurrenceDate(Date oldDate, Date newDate) {
		// Example: oldDate 10:00 and newDate 11:30 give 5,400,000 ms, so first, last and every
		// exception date move 90 minutes later. A negative difference moves them earlier.
		long difference = newDate.getTime() - oldDate.getTime();
		// The exceptions move first, and the bound on the side of the move before the other, so
		// the pruning done by each setter finds every moved exception inside the range.
		for (Iterator iter = getExceptions().iterator(); iter.hasNext();) {
			RecurrenceException except = (RecurrenceException) iter.next();
			Date exceptionDate = except.getExceptionDate();
			except.setExceptionDate(new Date(exceptionDate.getTime() + difference));
		}
		if (lastOccurrence != null && difference > 0)
			setLastOccurrence(new Date(getLastOccurrence().getTime() + difference));
		setFirstOccurrence(new Date(getFirstOccurrence().getTime() + difference));
		if (lastOccurrence != null && difference < 0)
			setLastOccurrence(new Date(getLastOccurrence().getTime() + difference));
	}
	/** The clone has no appointment, appointment ID, exceptions or reminders. Clones
	 *  all the date and set variable fields so that changes to one does not
	 *  affect the other recurrence. */
	public Object clone() {
		Recurrence r = (Recurrence) super.clone();
		r.initializing = false;
		r.appointment = null;
		r.appointmentId = 0;
		r.firstOccurrence = firstOccurrence != null
			? (Date) firstOccurrence.clone() : null;
		r.lastOccurrence = lastOccurrence != null
			? (Date) lastOccurrence.clone() : null;
		r.monthDays = monthDays != null
			? (MonthDaySet) monthDays.clone() : null;
		r.months = months != null
			? (MonthSet) months.clone() : null;
		r.weekDays = weekDays != null
			? (WeekdaySet) weekDays.clone() : null;
		r.weekNumbers = weekNumbers != null
			? (WeekNumberSet) weekNumbers.clone() : null;
		r.yearDays = yearDays != null
			? (YearDaySet) yearDays.clone() : null;
		// Fresh lists, so attaching exceptions or reminders to the clone cannot change this
		// recurrence's lists. splitRecurrence then moves exceptions across one by one.
		r.exceptions = new ArrayList();
		r.reminders = new ArrayList();
		return r;
	}
    
    /** Compares occurrences by start, then by duration.  Distinct occurrences
     *  are never reported as equal. */
    public int compareTo(Object o) {
    	if (o == this) return 0;
        IAppointmentOccurrence rec = (IAppointmentOccurrence) o;
        // An earlier start on this side sorts first.
        long otherStart = rec.getStart().getTime(), thisStart = getStart().getTime();
        if (thisStart < otherStart) return -1;
        else if (thisStart > otherStart) return 1;
		int difference = getDuration().compareTo(rec.getDuration());
		// Returning 1 instead of 0 keeps distinct recurrences with equal start and duration as
		// separate entries in the TreeSet built by getOccurrences.
		return difference != 0 ? difference : 1;//should never be equal.
    }
    public void delete() {
    	for (Iterator iter = exceptions.iterator(); iter.hasNext();)
    		((AgendaDatabaseObject)iter.next()).delete();
    	for (Iterator iter = reminders.iterator(); iter.hasNext();)
    		((Reminder) iter.next()).delete();
    	super.delete();
	}
    /** All recurring exceptions less than the firstOccurrence or greater
     *  than the lastOccurrence are deleted. */
	public void deleteOutOfRangeExceptions() {
		for (Iterator iter = getExceptions().iterator(); iter.hasNext();) {
			RecurrenceException except = (RecurrenceException) iter.next();
			Date exceptionDate = except.getExceptionDate();
			// A null first occurrence removes every exception. A null last occurrence leaves no
			// upper bound. Dates equal to either bound are kept, since before and after are
			// strict.
			if ((firstOccurrence == null || exceptionDate.before(firstOccurrence)
					|| (lastOccurrence != null && exceptionDate.after(lastOccurrence))))
			except.delete();
		}
	}
	
	/** Returns the appointment, or possibly {@code null}. */
	public Appointment getAppointment() {
		return appointment;
	}
	/** The id of the owning appointment, or 0 if there is none. */
    private int getAppointmentId() {
        return appointmentId;
    }
	/** Gets the color of the appointment if it is set, or else the color
	 *  of the goal for this appointment will be used.  If there is no goal,
	 *  the default goal color is returned. */
	public Color getColor() {
		if (color != null) return color;
		// This needs an appointment, so a detached recurrence throws NullPointerException here.
		// getNote, getTitle, their setters, setColor and updateRemindersForGoal behave the same
		// way.
		Goal goal = getAppointment().getGoal();
		return goal != null ? goal.getColor() : Goal.getDefaultColor();
	}
	/** Returns the duration of the occurrence. */
	public Duration getDuration() {
		return duration;
	}
	public List getExceptions() {
		return exceptions;
	}
	public Date getFirstOccurrence() {
		return firstOccurrence;
	}
	public Date getLastOccurrence() {
		return lastOccurrence;
	}
	public MonthDaySet getMonthDays() {
		return monthDays;
	}
	public MonthSet getMonths() {
		return months;
	}
	/** Gets the note of the occurrence if it is set, or else the note
	 *  of the goal for this appointment will be used.  If there is no
	 *  goal, an empty string will be returned. */
	public String getNote() {
		if (note != null) return note;
		return getAppointment().getGoal() != null ? getAppointment().getGoal().getNote() : "";
	}
	public SortedSet getOccurrences(Date start, Date finish) {
		SortedSet set = new TreeSet();
		getOccurrences(start, finish, set);
		return set;
	}
	public void getOccurrences(Date start, Date finish, SortedSet occurrences) {
		// A non-repeating recurrence is added as its own single occurrence, whatever the start and
		// finish bounds.
		if (repeats()) {
			OccurrenceIterator it = new OccurrenceIterator(this, start, finish);
			while (it.hasNext())
				occurrences.add(it.next());
		}
		else occurrences.add(this);
	}
	public TimePeriod getPeriod() {
		return period;
	}
	/** This class returns itself. */
	public Recurrence getRecurrence() {
		return this;
	}
	/** Returns the first reminder of this recurrence.  If there are none, a new
	 *  one is inserted and all changes of the editing context are saved. */
    public WindowReminder getReminder() {
		if (!hasReminders()) {
			new WindowReminder(getEditingContext(), this).insert();
			getEditingContext().saveAllChanges();
		}
		// get(0) depends on the reminder created above having joined this list. The cast requires
		// the first reminder to be a WindowReminder.
		return (WindowReminder) reminders.get(0);
    }
	public List getReminders() { return reminders; }
	public String getSetPosition() {
		return setPosition;
	}
	public Date getStart() {
		return firstOccurrence;
	}
	/** Gets the title of the occurrence if it is set, or else the title
	 *  of the goal for this appointment will be used.  If there is no
	 *  goal, an empty string will be returned. */
	public String getTitle() {
		if (title != null) return title;
		return getAppointment().getGoal() != null ? getAppointment().getGoal().getTitle() : "";
	}
	public WeekdaySet getWeekDays() {
		return weekDays;
	}
	public WeekNumberSet getWeekNumbers() {
		return weekNumbers;
	}
	public YearDaySet getYearDays() {
		return yearDays;
	}
    /** Returns true if there are any reminders for this recurrence. */
	public boolean hasReminders() {
		return reminders.size() > 0;
	}
	/** Returns true if the duration is longer than zero seconds. */
	public boolean hasTime() { return getDuration().getTotalSeconds() > 0; }
	protected void initPostDatabaseLoad() {
		super.initPostDatabaseLoad();
		// Every recurrence, new, copied or loaded, gets this forwarding listener once.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Appointment a = getAppointment();
				// postPropertyChange fires after the field is cleared. So on detaching,
				// getAppointment is already null and the old appointment is taken from the event
				// instead.
				if (a == null && evt.getPropertyName().equals("appointment")) {
					// the appointment was just removed; notify the old one
					a = (Appointment) evt.getOldValue();
				}
				if (a != null) a.recurrencePropertyChange(evt);
			}
		});
	}
	public boolean repeats() {
		// Requires a non-null period. The public constructors start with TimePeriod.None. An
		// amount of 0, which an empty "Repeat every" field gives, does not repeat either.
		return getPeriod().getInterval() != TimeInterval.None && getPeriod().getAmount() > 0;
	}
	public void setAppointment(Appointment appointment) {
		if (this.appointment != appointment) {
			// Leaves the old appointment's list before the field changes and joins the new one's
			// afterward. The contains check keeps a repeated call from adding a duplicate. The
			// stored id is 0 when detached.
			if (isAutoRelationshipUpdateEnabled() && this.appointment != null)
				this.appointment.getRecurrences().remove(this);
			Appointment oldappointment = this.appointment;
			beginUpdate();
			this.appointment = appointment;
			setAppointmentId(appointment != null ? appointment.getId() : 0);
			endUpdate();
			if (isAutoRelationshipUpdateEnabled() && this.appointment != null) {
				List recurrences = this.appointment.getRecurrences();
				if (!recurrences.contains(this)) recurrences.add(this);
			}
			postPropertyChange("appointment", oldappointment, appointment);
		}
	}
	private void setAppointmentId(int appointmentId) {
		this.appointmentId = appointmentId;
	}
	/** Sets the color; a color equal to the goal's (or default) color is
	 *  stored as {@code null}. */
	public void setColor(Color color) {
		Goal goal = getAppointment().getGoal();
		Color goalColor = goal != null ? goal.getColor() : Goal.getDefaultColor();
		// Storing null rather than the goal's color lets getColor follow later changes to the goal
		// color.
		if (color != null && color.equals(goalColor)) color = null;
		if (this.color != color && (this.color == null || !this.color.equals(color))) {
			Color oldColor = this.color;
			beginUpdate();
			this.color = color;
			endUpdate();
			postPropertyChange("color", oldColor, color);
		}
	}
	public void setDuration(Duration duration) {
		validateDuration(duration);
		// The reference test lets two nulls count as unchanged. equals runs only on a non-null old
		// value, and no event fires when nothing changed. The other setters use the same test. The
		// duration is stored as given, unlike the full constructor, which keeps a clone.
		if (this.duration != duration && (this.duration == null || !this.duration.equals(duration))) {
			Duration oldDuration = this.duration;
			beginUpdate();
			this.duration = duration;
			endUpdate();
			postPropertyChange("duration", oldDuration, duration);
		}
	}
	private void setExceptions(List exceptions) {
		this.exceptions = exceptions;
	}
	/** Sets the first occurrence and deletes exceptions that fall outside
	 *  the new range. */
	public void setFirstOccurrence(Date date) {
		if (firstOccurrence != date && (firstOccurrence == null || !firstOccurrence.equals(date))) {
			Date oldDate = firstOccurrence;
			beginUpdate();
			// Kept as a copy, so later changes to the caller's Date do not move the recurrence.
			// The event carries the caller's object.
			firstOccurrence = date != null ? (Date)date.clone() : null;
			endUpdate();
			postPropertyChange("firstOccurrence", oldDate, date);
			// Pruning runs after the event, against the new bound.
			deleteOutOfRangeExceptions();
		}
	}
	/** Sets the last occurrence, never earlier than the first occurrence, and
	 *  deletes exceptions that fall outside the new range. */
	public void setLastOccurrence(Date date) {
		if (lastOccurrence != date && (lastOccurrence == null || !lastOccurrence.equals(date))) {
			Date oldDate = lastOccurrence;
			beginUpdate();
			// Clamping example: first occurrence at 10:00 and a requested 09:00 the same day
			// stores 10:00, while the event still reports 09:00. A non-null date needs a non-null
			// first occurrence.
			if (date == null) lastOccurrence = null;
			else if (firstOccurrence.after(date)) lastOccurrence = (Date)firstOccurrence.clone();
			else lastOccurrence = (Date)date.clone();
			endUpdate();
			postPropertyChange("lastOccurrence", oldDate, date);
			deleteOutOfRangeExceptions();
		}
	}
	public void setMonthDays(MonthDaySet monthDays) {
		if (this.monthDays != monthDays && (this.monthDays == null || !this.monthDays.equals(monthDays))) {
			MonthDaySet oldMonthDays = this.monthDays;
			beginUpdate();
			this.monthDays = monthDays;
			endUpdate();
			postPropertyChange("monthDays", oldMonthDays, monthDays);
		}
	}
	public void setMonths(MonthSet months) {
		if (this.months != months && (this.months == null || !this.months.equals(months))) {
			MonthSet oldMonths = this.months;
			beginUpdate();
			this.months = months;
			endUpdate();
			postPropertyChange("months", oldMonths, months);
		}
	}
	/** Sets the note; an empty note or one equal to the goal's note is
	 *  stored as {@code null}. */
	public void setNote(String note) {
		if (note != null) {
			Goal goal = getAppointment().getGoal();
			String goalNote = goal != null ? goal.getNote() : null;
			// Storing null keeps getNote following the goal's note.
			if (note.equals("") || note.equals(goalNote)) note = null;
		}
		if (this.note != note && (this.note == null || !this.note.equals(note))) {
			String oldNote = this.note;
			beginUpdate();
			this.note = note;
			endUpdate();
			postPropertyChange("note", oldNote, note);
		}
	}
	/** Sets the period; a non-repeating period clears the last occurrence. */
	public void setPeriod(TimePeriod period) {
		if (this.period != period && (this.period == null || !this.period.equals(period))) {
			// The clearing runs before the period changes, so its lastOccurrence event fires while
			// the old period is still set. A null period throws NullPointerException here.
			if (period.getInterval() == TimeInterval.None) setLastOccurrence(null);
			TimePeriod oldPeriod = (TimePeriod)this.period.clone();
			beginUpdate();
			this.period = period;
			endUpdate();
			postPropertyChange("period", oldPeriod, period);
		}
	}
	public void setSetPosition(String setPosition) {
		if (this.setPosition != setPosition && (this.setPosition == null || !this.setPosition.equals(setPosition))) {
			String oldSetPosition = this.setPosition;
			beginUpdate();
			this.setPosition = setPosition;
			endUpdate();
			postPropertyChange("setPosition", oldSetPosition, setPosition);
		}
	}
	/** Sets the title; an empty title or one equal to the goal's title is
	 *  stored as {@code null}. */
	public void setTitle(String title) {
		if (title != null) {
			Goal goal = getAppointment().getGoal();
			String goalTitle = goal != null ? goal.getTitle() : null;
			// Storing null keeps getTitle following the goal's title.
			if (title.equals("") || title.equals(goalTitle)) title = null;
		}
		if (this.title != title && (this.title == null || !this.title.equals(title))) {
			String oldTitle = this.title;
			beginUpdate();
			this.title = title;
			endUpdate();
			postPropertyChange("title", oldTitle, title);
		}
	}
	public void setWeekDays(WeekdaySet weekDays) {
		if (this.weekDays != weekDays && (this.weekDays == null || !this.weekDays.equals(weekDays))) {
			WeekdaySet oldWeekDays = this.weekDays;
			beginUpdate();
			this.weekDays = weekDays;
			endUpdate();
			postPropertyChange("weekDays", oldWeekDays, weekDays);
		}
	}
	public void setWeekNumbers(WeekNumberSet weekNumbers) {
		if (this.weekNumbers != weekNumbers && (this.weekNumbers == null || !this.weekNumbers.equals(weekNumbers))) {
			WeekNumberSet oldWeekNumbers = this.weekNumbers;
			beginUpdate();
			this.weekNumbers = weekNumbers;
			endUpdate();
			postPropertyChange("weekNumbers", oldWeekNumbers, weekNumbers);
		}
	}
	public void setYearDays(YearDaySet yearDays) {
		if (this.yearDays != yearDays && (this.yearDays == null || !this.yearDays.equals(yearDays))) {
			YearDaySet oldYearDays = this.yearDays;
			beginUpdate();
			this.yearDays = yearDays;
			endUpdate();
			postPropertyChange("yearDays", oldYearDays, yearDays);
		}
	}
	/** Splits this recurrence at the specified date.  Occurrences from the date
	 *  on, together with their exceptions, move to a new recurrence of the same
	 *  appointment, and this recurrence ends at the last occurrence before the date.
	 *  Returns the new recurrence, or this one if no occurrence precedes the date.
	 * 	@throws IllegalStateException if the period is non-repeating */
	public Recurrence splitRecurrence(Date date) {
		if (!repeats()) throw new IllegalStateException(
			"Non-repeating recurrences cannot be split");
		OccurrenceIterator iter = new OccurrenceIterator(this, null, date, OccurrenceIterator.BACKWARD);
		if (iter.hasNext()) {
			//the first occurrence after to become the new recurrence's first instance
			OccurrenceIterator nextIter = new OccurrenceIterator(this, date, null, OccurrenceIterator.FORWARD);
			// With no occurrence from the date on, the new recurrence starts at the date and holds
			// none.
			Date next = nextIter.hasNext() ? ((Occurrence)nextIter.next()).getStart() : date;
			//the occurrence previous to the date becomes the last instance
			Date last = ((Occurrence)iter.next()).getStart();
			// If the backward walk yields an occurrence exactly on the split date, that one
			// belongs to the new recurrence, so the occurrence before it becomes this recurrence's
			// last.
			if (last.equals(date)) {
				// With none before it, the whole recurrence is from the date on.
				if (!iter.hasNext()) return this;
				last = ((Occurrence)iter.next()).getStart();
			}
			Recurrence newr = (Recurrence)this.clone();
			newr.insert();
			// The clone starts with no appointment and an empty exception list, so the pruning
			// done by setFirstOccurrence on it finds nothing to delete.
			newr.setAppointment(this.getAppointment());
			copyReminderTo(newr);
			//set the new recurrence to have this first instance
			newr.setFirstOccurrence(next);//set second recurrence
			//move the exceptions from the split date on to the new recurrence
			for (Iterator iter2 = new ArrayList(exceptions).iterator(); iter2.hasNext();) {
				RecurrenceException except = (RecurrenceException) iter2.next();
				if (except.getExceptionDate().compareTo(next) >= 0) {
					except.setRecurrence(newr);
				}
			}
			//set the old one to stop before the date to split
			setLastOccurrence(last);//set first recurrence
			return newr;
		}
		return this;
    }
	/** Gives the copy, which must have its appointment, a reminder of its own with the setting of
	 *  this recurrence's reminder, if it has one.  This saves the editing context. */
	void copyReminderTo(Recurrence copy) {
		if (hasReminders()) copy.getReminder().setPeriod(getReminder().getPeriod());
	}
	public String toString() {
		return super.toString() + " for " + appointment;
	}
	/** Updates all reminders for this recurrence for it's goal (including
	 *  creating the initial default one if needed).  If there is no goal for
	 *  this recurrence, or the goal has no reminder period, or the goal's
	 *  reminder period is non-repeating and <b>there are no reminders so far</b>,
	 *  no change is made.  <b> Also take note that creating a new reminder could
	 *  trigger a save of the editing context based on the getReminder call!</b> */
	public void updateRemindersForGoal() {
		Goal goal = getAppointment().getGoal();
		if (goal == null) return;
		TimePeriod period = goal.getReminderPeriod();
		if (period == null) return;
		if (period.getInterval() == TimeInterval.None && !hasReminders()) return;
		// this call creates a reminder if there aren't any!!!
		getReminder();
		for (Iterator iter = reminders.iterator(); iter.hasNext();) {
			Reminder reminder = (Reminder) iter.next();
			reminder.updateForGoal();
		}
	}
    private void validateDuration(Duration duration) {
        if (duration == null)
    	    throw new NullPointerException("duration cannot be null");
    }

}
