package agenda.model.dbo;

import agenda.model.Occurrence;
import agenda.model.OccurrenceIterator;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.TimePeriod;

import java.util.Date;
import java.util.List;

import org.apache.ojb.broker.query.Criteria;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.QueryFactory;
import org.apache.ojb.broker.util.collections.ManageableArrayList;

/**
 * Model class that tracks reminder events scheduled for a given reminder.
 */
public class ReminderEvent
	extends AgendaDatabaseObject
{
	/**
	 * The appointment time closest to the reminder time associated with this
	 * reminder event.
	 * The event time is null while no reminder is pending. isEnabled and the due query both rely
	 * on this.
	 */
	private Date eventTime;
	private Reminder reminder;
	/**
	 * Mirrors the reminder's id and is 0 when the reminder is null. userId below follows the same
	 * rule.
	 */
	private int reminderId;
	private Date reminderTime;
	private User user;
	private int userId;

	// mandatory default constructor for OJB
	/* default package */ ReminderEvent()
	{
	}

	//
	// Instance creation methods
	//

	/**
	 * Creates a new reminder event.
	 * 
	 * @param context
	 * @param reminder
	 *            the reminder
	 * @param user
	 *            the user
	 */
	public ReminderEvent(EditingContext context, Reminder reminder, User user)
	{
		super(context);
		setUser(user);
		// User and reminder must both be set before advanceReminderTime, which reads
		// getReminder().
		setReminder(reminder);
		advanceReminderTime();
	}

	//
	// Class-level methods
	//

	/**
	 * Returns a list containing all the reminder events of the given user that
	 * are not deleted, have an event time and whose reminder time has passed.
	 * 
	 * @param user
	 *            the user
	 * @return a list containing all the due reminder events of the given user
	 */
	public static List getDueReminderEvents(User user)
	{
		// Due means the reminder time is at or before now, the event time is non-null and the
		// event is not deleted, across all of the user's reminders.
		return getReminderEvents(user.getEditingContext(), null, user, new Date(), true);
	}

	/**
	 * Returns the criteria for the reminder events with the given reminder and
	 * user whose reminder time is at or before the given date.
	 */
	protected static Criteria getReminderEventCriteria(Reminder reminder,
		User user, Date reminderTime, boolean eventTimeRequired)
	{
		Criteria criteria = new Criteria();
		// Rows with a non-null deleted column are excluded.
		criteria.addIsNull("deleted");
		if (eventTimeRequired)
		{
			criteria.addNotNull("eventTime");
		}
		// Each null argument drops its filter, so passing nulls widens the query rather than
		// matching null columns.
		if (reminder != null)
		{
			criteria.addEqualTo("reminder.reminderId", new Integer(reminder.getId()));
		}
		if (user != null)
		{
			criteria.addEqualTo("user.userId", new Integer(user.getId()));
		}
		if (reminderTime != null)
		{
			// This comparison is inclusive, so an event whose time is exactly now counts as due.
			criteria.addLessOrEqualThan("reminderTime", reminderTime);
		}
		return criteria;
	}

	/**
	 * Returns the query for the reminder events with the given reminder and
	 * user whose reminder time is at or before the given date.
	 */
	protected static Query getReminderEventQuery(Reminder reminder, User user,
		Date reminderTime, boolean eventTimeRequired)
	{
		Criteria criteria = getReminderEventCriteria(reminder, user, reminderTime, eventTimeRequired);
		return QueryFactory.newQuery(ReminderEvent.class, criteria);
	}

	/**
	 * Returns the list of reminder events with the given reminder and user
	 * whose reminder time is at or before the given date, or null on error.
	 */
	public static List getReminderEvents(EditingContext context, Reminder reminder,
		User user, Date reminderTime, boolean eventTimeRequired)
	{
		try
		{
			return (List)context.fetch(ManageableArrayList.class, getReminderEventQuery(
				reminder, user, reminderTime, eventTimeRequired));
		}
		catch (Exception e)
		{
			// The error is reported and null is returned, so callers receive null rather than an
			// empty list.
			Application.getInstance().reportError(e);
		}
		return null;
	}

	//
	// Model management methods
	//

	/**
	 * Advances this reminder event to the next time for reminding the user.
	 */
	public void advanceReminderTime()
	{
		Reminder reminder = getReminder();
		// A disabled reminder clears both times, which keeps the event out of the due query.
		if (reminder.isEnabled())
		{
			Recurrence recurrence = reminder.getRecurrence();
			// create calendar instance based on appointment's calendar for
			// subtracting time from an appointment time to match the
			// reminder's time period
			Appointment appointment = recurrence.getAppointment();
			DateCalculator calculator =
				new DateCalculator(appointment.createCalendarInstance());
			Date newEventTime = null;
			Date newReminderTime = null;
			Date today = new Date();
			TimePeriod period = reminder.getPeriod();
			if (recurrence.repeats())
			{
				// iterate from today for a recurrence that repeats
				OccurrenceIterator i = new OccurrenceIterator(recurrence, today, null);
				// The loop stops at the first occurrence whose reminder time is not before now.
				// For example, with a 15 minute period, an occurrence at 10:00 and the time now
				// 9:50, the reminder time 9:45 has passed, so the next occurrence is used.
				while (i.hasNext() && (newReminderTime == null ||
					newReminderTime.before(today)))
				{
					// for each iteration, calculate the reminder time by
					// subtracting the amount of time specified in the
					// reminder's time period from the occurrence start
					// time
					Occurrence occurrence = (Occurrence)i.next();
					newEventTime = occurrence.getStart();
					newReminderTime = calculator.add(newEventTime,
						period.getInterval(),
						-Math.abs(period.getAmount()));
				}
			}
			else
			{
				// use the first occurrence for recurrences that don't
				// repeat
				newEventTime = recurrence.getFirstOccurrence();
				newReminderTime = calculator.add(newEventTime,
					period.getInterval(),
					-Math.abs(period.getAmount()));
			}
			// If the occurrences ran out, or a one-time reminder time has already passed, nothing
			// stays scheduled.
			if (newReminderTime == null || newReminderTime.before(today))
			{
				newEventTime = null;
				newReminderTime = null;
			}
			setEventTime(newEventTime);
			setReminderTime(newReminderTime);
		}
		else
		{
			setEventTime(null);
			setReminderTime(null);
		}
	}

	//
	// Attribute accessor methods
	//

	/**
	 * Returns the event time for this reminder event.
	 * 
	 * @return the event time for this reminder event
	 */
	public Date getEventTime()
	{
		return eventTime;
	}

	/**
	 * Returns the reminder used to schedule this reminder event.
	 * 
	 * @return the reminder used to schedule this reminder event
	 */
	public Reminder getReminder()
	{
		return reminder;
	}

	private int getReminderId()
	{
		return reminderId;
	}

	/**
	 * Returns the reminder time for this reminder event.
	 * 
	 * @return the reminder time for this reminder event
	 */
	public Date getReminderTime()
	{
		return reminderTime;
	}

	/**
	 * Returns the user for this reminder event.
	 * 
	 * @return the user for this reminder event
	 */
	public User getUser()
	{
		return user;
	}

	private int getUserId()
	{
		return userId;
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
	private boolean isEnabled()
	{
		return getEventTime() != null;
	}

	//
	// Model update methods
	//

	public void setEnabled(boolean enabled)
	{
		if (enabled != isEnabled())
		{
			if (enabled)
			{
				advanceReminderTime();
			}
			else
			{
				// Disabling clears only the event time. The reminder time is kept, but the due
				// query requires an event time, so the event is no longer due.
				setEventTime(null);
			}
		}
	}
	
	/**
	 * Sets the event time for this reminder event.
	 * 
	 * @param date
	 *            the event time for this reminder event
	 */
	public void setEventTime(Date date)
	{
		// Identity is checked first, then equals, so null on either side is handled and unchanged
		// values post no event.
		if (this.eventTime != date && (this.eventTime == null || !this.eventTime.equals(date)))
		{
			Date oldValue = this.eventTime;
			beginUpdate();
			this.eventTime = date;
			endUpdate();
			postPropertyChange("eventTime", oldValue, this.eventTime);
		}
	}

	/**
	 * Sets the reminder used to schedule this reminder event.
	 * 
	 * @param reminder
	 *            the reminder used to schedule this reminder event
	 */
	public void setReminder(Reminder reminder)
	{
		if (this.reminder != reminder)
		{
			Reminder oldReminder = this.reminder;
			beginUpdate();
			this.reminder = reminder;
			setReminderId(reminder != null ? reminder.getId() : 0);
			endUpdate();
			postPropertyChange("reminder", oldReminder, this.reminder);
		}
	}

	private void setReminderId(int id)
	{
		reminderId = id;
	}

	/**
	 * Sets the reminder time for this reminder event.
	 * 
	 * @param date
	 *            the reminder time for this reminder event
	 */
	public void setReminderTime(Date date)
	{
		if (this.reminderTime != date && (this.reminderTime == null || !this.reminderTime.equals(date)))
		{
			Date oldValue = this.reminderTime;
			beginUpdate();
			this.reminderTime = date;
			endUpdate();
			postPropertyChange("reminderTime", oldValue, this.reminderTime);
		}
	}

	/**
	 * Sets the user for this reminder event.
	 * 
	 * @param user the user for this reminder event
	 */
	public void setUser(User user)
	{
		if (this.user != user)
		{
			User oldUser = this.user;
			beginUpdate();
			this.user = user;
			setUserId(user != null ? user.getId() : 0);
			endUpdate();
			postPropertyChange("user", oldUser, this.user);
		}
	}

	private void setUserId(int id)
	{
		userId = id;
	}
}
