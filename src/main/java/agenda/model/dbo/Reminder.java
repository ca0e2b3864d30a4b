package agenda.model.dbo;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

/**
 * Model class that represents a reminder on an appointment.
 */
public abstract class Reminder
	extends AgendaDatabaseObject
{
	/**
	 * Transient fields are not persisted. The three listeners are built in initPostDatabaseLoad,
	 * which also runs for a new reminder, and the cache is refilled by getReminderEvent.
	 */
	private transient PropertyChangeListener appointmentChangeListener;
	private transient ReminderEvent cachedEvent;
	private transient User cachedUser;
	private transient PropertyChangeListener goalChangeListener;
	/**
	 * A null period means the reminder follows its goal's reminder period, or the default one when
	 * there is no goal. setPeriod stores null instead of a value equal to that period.
	 */
	private TimePeriod period;
	private Recurrence recurrence;
	private transient PropertyChangeListener recurrenceChangeListener;
	/**
	 * Mirrors the id of recurrence and is 0 when there is none. setRecurrence keeps it in step.
	 */
	private int recurrenceId;
	
	// mandatory default constructor for OJB
	/* default package */ Reminder()
	{
	}

	//
	// Instance creation methods
	//

	/**
	 * Creates a new reminder.
	 * 
	 * @param context
	 * @param recurrence
	 */
	public Reminder(EditingContext context, Recurrence recurrence)
	{
		super(context);
		// The recurrence must be set first because the next line reaches the user through
		// recurrence, appointment and book.
		setRecurrence(recurrence);
		// This creates and saves the user's reminder event if none exists yet, then matches its
		// enabled state to the period.
		getReminderEvent(getRecurrence().getAppointment().getBook().getUser()).
			setEnabled(isEnabled());
	}
	
	//
	// Attribute accessor methods
	//

	/**
	 * Returns the reminder period.
	 * 
	 * @return the reminder period
	 */
	public TimePeriod getPeriod()
	{
		return period != null ? period : getGoalReminderPeriod();
	}

	/**
	 * Returns the recurrence associated with this reminder.
	 * 
	 * @return the recurrence associated with this reminder
	 */
	public Recurrence getRecurrence()
	{
		return recurrence;
	}

	private int getRecurrenceId()
	{
		return recurrenceId;
	}
	
	//
	// Association management
	//

	/**
	 * Returns the reminder event for the reminder associated with the given
	 * user account. The reminder event is created if needed.
	 * 
	 * @param user
	 *            the user account whose reminder event is to be returned
	 * @return the reminder event for the reminder associated with the given
	 *         user account
	 */
	public ReminderEvent getReminderEvent(User user)
	{
		ReminderEvent event;
		// The cache is matched by identity and holds one user at a time. A null user on a fresh
		// reminder matches the empty cache and returns null without querying.
		if (user == cachedUser)
		{
			event = cachedEvent;
		}
		else
		{
			// A null reminder time and false for the event-time flag select every undeleted event
			// of this reminder and user, whether due or not.
			List reminderEvents = ReminderEvent.getReminderEvents(
				getEditingContext(), this, user, null, false);
			// Each reminder may have at most one event per user, so two or more is treated as an
			// inconsistent state.
			if (reminderEvents.size() > 1)
			{
				throw new IllegalStateException(
					this + " has more than one reminder event");
			}
			else if (reminderEvents.size() == 0)
			{
				event = new ReminderEvent(getEditingContext(), this, user);
				event.insert();
				// The new event is saved through the editing context at once, before it is cached
				// and returned.
				getEditingContext().saveAllChanges();
			}
			else
			{
				event = (ReminderEvent)reminderEvents.get(0);
			}
			cachedUser = user;
			cachedEvent = event;
		}
		return event;
	}

	/**
	 * Returns a list containing all the reminder events associated with this
	 * reminder.
	 * 
	 * @return a list containing all the reminder events associated with this
	 *         reminder
	 */
	public List getReminderEvents()
	{
		return ReminderEvent.getReminderEvents(getEditingContext(), this, null, null, false);
	}

	//
	// Model update methods
	//

	/**
	 * Notification that the persistent object has been loaded from database.
	 */
	protected void initPostDatabaseLoad()
	{
		super.initPostDatabaseLoad();
		// When the appointment's goal changes, this moves the goal listener from the old goal to
		// the new one. It does not reschedule anything itself.
		this.appointmentChangeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				String property = evt.getPropertyName();
				if (property.equals("goal"))
				{
					Goal oldGoal = (Goal)evt.getOldValue();
					Goal newGoal = (Goal)evt.getNewValue();
					if (oldGoal != null)
					{
						oldGoal.removePropertyChangeListener(goalChangeListener);
					}
					if (newGoal != null)
					{
						newGoal.addPropertyChangeListener(goalChangeListener);
					}
				}
			}
		};
		// Only the goal's reminder period affects the schedule, so other goal properties are
		// ignored.
		this.goalChangeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				String property = evt.getPropertyName();
				if (property.equals("reminderPeriod"))
				{
					updateReminderEvents();
				}
			}
		};
		// Any change to the recurrence can move its occurrences, so every property change
		// reschedules.
		this.recurrenceChangeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateReminderEvents();
			}
		};
		// This must follow the listener creation above, since addListeners registers those three
		// fields.
		addListeners();
	}

	/**
	 * Notification that object is being deleted from the application.
	 */
	public void delete()
	{
		// The reminder's events are deleted before the reminder itself, so none is left pointing
		// at a deleted reminder.
		Iterator i = getReminderEvents().iterator();
		while (i.hasNext())
		{
			AgendaDatabaseObject dbo = (AgendaDatabaseObject)i.next();
			dbo.delete();
		}
		super.delete();
	}

	//
	// Model access methods
	//

	/**
	 * Returns the goal's reminder period, or the default reminder period if
	 * there is no goal.
	 * 
	 * @return the goal's reminder period or the default reminder period if
	 *         there is no goal
	 */
	protected TimePeriod getGoalReminderPeriod()
	{
		// Requires a non-null recurrence.
		Goal goal = recurrence.getAppointment().getGoal();
		return goal != null ? goal.getReminderPeriod() : Goal.getDefaultReminderPeriod();
	}

	//
	// Model predicate methods
	//

	/**
	 * Returns whether reminders are enabled.
	 * 
	 * @return <code>true</code> if reminders are enabled, <code>false</code>
	 *         otherwise
	 */
	public boolean isEnabled()
	{
		// A period whose interval is TimeInterval.None turns reminders off.
		return getPeriod().getInterval() != TimeInterval.None;
	}
	
	//
	// Operation methods
	//

	/**
	 * Runs the notification action associated with this reminder.
	 */
	public abstract void run(boolean missed);

	//
	// Attribute mutator methods
	//

	/**
	 * Sets the reminder period.
	 * 
	 * @param period
	 *            the reminder period to set
	 */
	public void setPeriod(TimePeriod period)
	{
		// A period equal to the goal's period is stored as null, so the reminder keeps following
		// later goal changes. For example, if the goal says 15 minutes and 15 minutes is set, null
		// is stored.
		if (period != null && period.equals(getGoalReminderPeriod()))
		{
			period = null;
		}
		// Identity is checked first, then equals, so null on either side is handled.
		if (this.period != period && (this.period == null || !this.period.equals(period)))
		{
			TimePeriod oldPeriod = this.period;
			beginUpdate();
			// A clone is stored rather than the caller's instance.
			this.period = period != null ? (TimePeriod)period.clone() : null;
			endUpdate();
			postPropertyChange("period", oldPeriod, this.period);
			updateReminderEvents();
		}
	}

	/**
	 * Sets the recurrence associated with this reminder.
	 * 
	 * @param recurrence
	 *            the recurrence to set
	 */
	public void setRecurrence(Recurrence recurrence)
	{
		if (this.recurrence != recurrence)
		{
			// The listeners leave the old recurrence, its appointment and its goal before the
			// field changes.
			removeListeners();
			if (isAutoRelationshipUpdateEnabled())
			{
				// remove this reminder from the old recurrence's reminders
				if (this.recurrence != null)
				{
					this.recurrence.getReminders().remove(this);
				}
			}
			// The old value is captured before reassignment so the change event carries it.
			Recurrence oldRecurrence = this.recurrence;
			beginUpdate();
			this.recurrence = recurrence;
			setRecurrenceId(recurrence != null ? recurrence.getId() : 0);
			endUpdate();
			postPropertyChange("recurrence", oldRecurrence, this.recurrence);
			if (isAutoRelationshipUpdateEnabled())
			{
				// add this reminder to the new recurrence's reminders
				if (this.recurrence != null)
				{
					List reminders = this.recurrence.getReminders();
					// The contains check keeps a repeated call from adding this reminder twice.
					if (reminders.contains(this) == false)
					{
						reminders.add(this);
					}
				}
			}
			addListeners();
			// Occurrences depend on the recurrence, so all events are rescheduled for the new one.
			updateReminderEvents();
		}
	}

	private void setRecurrenceId(int id)
	{
		recurrenceId = id;
	}

	//
	// User interface update methods
	//

	/**
	 * Update after goal change.
	 */
	public void updateForGoal()
	{
		// A reminder with its own period is unaffected by goal changes.
		if (period == null)
		{
			updateReminderEvents();
		}
	}

	/**
	 * Advances all reminder events associated with this reminder to the next
	 * reminder time.
	 */
	protected void updateReminderEvents()
	{
		// This advances the events of every user, not only the cached one.
		Iterator i = getReminderEvents().iterator();
		while (i.hasNext())
		{
			ReminderEvent reminderEvent = (ReminderEvent)i.next();
			reminderEvent.advanceReminderTime();
		}
	}

	//
	// Internal methods
	//

	/**
	 * Adds listeners to all model objects on which to update the reminder
	 * events.
	 */
	private void addListeners()
	{
		// With no recurrence, no listeners are registered.
		if (recurrence != null)
		{
			recurrence.addPropertyChangeListener(recurrenceChangeListener);
			Appointment appointment = recurrence.getAppointment();
			appointment.addPropertyChangeListener(appointmentChangeListener);
			Goal goal = appointment.getGoal();
			// An appointment may have no goal.
			if (goal != null)
			{
				goal.addPropertyChangeListener(goalChangeListener);
			}
		}
	}

	/**
	 * Removes listeners from all model objects on which to update the reminder
	 * events.
	 */
	private void removeListeners()
	{
		if (recurrence != null)
		{
			recurrence.removePropertyChangeListener(recurrenceChangeListener);
			Appointment appointment = recurrence.getAppointment();
			appointment.removePropertyChangeListener(appointmentChangeListener);
			Goal goal = appointment.getGoal();
			if (goal != null)
			{
				goal.removePropertyChangeListener(goalChangeListener);
			}
		}
	}
}
