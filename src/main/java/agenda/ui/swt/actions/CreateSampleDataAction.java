/*
 * Fills the container's default appointment book with demonstration data: three goals under the
 * book's root goal and a set of appointments of every repeat kind, all placed relative to the
 * Wednesday of the current week. `run` passes the default book from the container's bookshelf to
 * `createSampleData`, which builds everything in the book's editing context, saves it once and
 * then refreshes the container. Any error during the run is handed to the application's error
 * reporter.
 */
package agenda.ui.swt.actions;

import agenda.Agenda;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.util.Calendar;

import org.eclipse.jface.action.Action;

/**
 * This is a simple action that creates some sample data
 * for the agenda application.
 */
public class CreateSampleDataAction extends Action {


    /**
     * Stores the container without checking it for null, so `run` fails and reports an error if no
     * container has been set.
     */
    public CreateSampleDataAction(IScheduleContainer theContainer) {
        super("&Create Sample Data");

        this.setToolTipText("Create sample goals and appointments");
        f_container = theContainer;
    }


/**
 * schedule container.
 */
    private IScheduleContainer f_container;


    /**
     * Create some sample data.
     */
    public void createSampleData(AppointmentBook theBook) {
        // Every goal and appointment below is created in this one context, so a single
        // `saveAllChanges` at the end stores them all.
        EditingContext context = theBook.getEditingContext();
        IScheduleContainer container = getContainer();

        // Refresh is turned off while the many inserts happen and is turned back on, followed by
        // one refresh, after the save.
        container.setRefreshEnabled(false);

        // Create some goals
        Goal rootGoal = theBook.getRootGoal();

        Goal friendGoal = new Goal(context, rootGoal, "Friend");
        Goal workGoal = new Goal(context, rootGoal, "Worker");
        Goal activistGoal = new Goal(context, rootGoal, "Activist");

        friendGoal.insert();
        workGoal.insert();
        activistGoal.insert();

        // Create some default appointments
        Calendar calendar = ((Agenda) Application.getInstance()).createCalendarInstance();
        // Moves to the Wednesday of the current week while keeping today's time of day, so every
        // later step is placed relative to that Wednesday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

        // `baseEnd` is reused as the end date of bounded repeats; its clone fields do not matter
        // because each use first copies `calendar`'s time into it.
        Calendar baseEnd = (Calendar) calendar.clone();
        // One `Duration` object is reset with `setDuration` before each appointment and passed to
        // each of them in turn.
        Duration duration = new Duration();

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Breakfast every other day for eight days
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 30);
        // End is eight days after Wednesday 8:30, that is Thursday of the next week, and with a
        // two-day step the breakfasts fall on Wed, Fri, Sun, Tue and Thu.
        baseEnd.setTime(calendar.getTime());
        baseEnd.add(Calendar.DATE, 8);
        duration.setDuration(0, 30, 0);

        theBook.createAppointment(
            calendar.getTime(),
            baseEnd.getTime(),
            new TimePeriod(2, TimeInterval.Day),
            duration,
            "Breakfast",
            null);

        // Staff Meeting at 9 every week starting two weeks ago
        calendar.add(Calendar.WEEK_OF_YEAR, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        duration.setDuration(1, 30, 0);

        // A null end date makes this a weekly repeat with no last occurrence.
        theBook.createAppointment(
            calendar.getTime(),
            null,
            new TimePeriod(TimeInterval.Week),
            duration,
            "Staff Meeting",
            null);

        // Two single appointments
        calendar.add(Calendar.WEEK_OF_YEAR, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        duration.setDuration(2, 0, 0);

        // Back on the same Wednesday, 10:00 for two hours, so the 11:00 appointment below overlaps
        // it.
        theBook.createAppointment(
            calendar.getTime(),
            duration,
            "Appointment 3",
            null);

        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        duration.setDuration(1, 0, 0);

        theBook.createAppointment(
            calendar.getTime(),
            duration,
            "Appointment 4",
            null);

        // Daily lunch starting two days earlier
        calendar.add(Calendar.DATE, -2);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        baseEnd.setTime(calendar.getTime());
        // Starts Monday 12:00 and ends five days later, on Saturday 12:00, giving a daily lunch
        // across the week.
        baseEnd.add(Calendar.DATE, 5);
        duration.setDuration(1, 0, 0);

        theBook.createAppointment(
            calendar.getTime(),
            baseEnd.getTime(),
            new TimePeriod(TimeInterval.Day),
            duration,
            "Lunch",
            null);

        // Always something on Wednesday
        calendar.add(Calendar.DATE, 2);
        calendar.set(Calendar.HOUR_OF_DAY, 13);
        calendar.set(Calendar.MINUTE, 0);
        duration.setDuration(1, 0, 0);

        theBook.createAppointment(
            calendar.getTime(),
            duration,
            "Code review",
            null);

        // Appointment associated with friendGoal
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 30);
        duration.setDuration(1, 30, 0);

        // A null title with a goal supplied, the same way `CreateAppointmentAction` creates an
        // appointment from a goal.
        theBook.createAppointment(
            calendar.getTime(),
            duration,
            null,
            friendGoal);

        // Yearly birthday
        calendar.set(Calendar.YEAR, 1965);
        // `Calendar.set` only records fields and resolves them when `getTime` is called, so
        // setting February before the 29th in the next block does not roll over.
        calendar.set(Calendar.MONTH, Calendar.JULY);
        calendar.set(Calendar.DATE, 21);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        duration.setDuration(1, 0, 0);

        theBook.createAppointment(
            calendar.getTime(),
            null,
            new TimePeriod(TimeInterval.Year),
            duration,
            "My Birthday",
            null);

        // Leap day
        calendar.set(Calendar.YEAR, 2000);
        calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        calendar.set(Calendar.DATE, 29);
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 30);
        duration.setDuration(1, 30, 0);

        theBook.createAppointment(
            calendar.getTime(),
            null,
            new TimePeriod(TimeInterval.Year),
            duration,
            "Leap Day",
            null);

        // Thirty-first of the month
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // Keeps the year set for the leap-day block; a monthly repeat on the 31st lands on months
        // that have fewer than 31 days.
        calendar.set(Calendar.DATE, 31);
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        calendar.set(Calendar.MINUTE, 0);
        duration.setDuration(1, 0, 0);

        theBook.createAppointment(
            calendar.getTime(),
            null,
            new TimePeriod(TimeInterval.Month),
            duration,
            "The Thirty-First",
            null);

        // Save all the new stuff
        context.saveAllChanges();
        container.setRefreshEnabled(true);
        container.refresh();
    }


    /**
     * Do the work.
     */
    public void run() {
        try {
            createSampleData(getContainer().getBookshelf().getDefaultBook());
            // Refreshes again after the refresh already done at the end of `createSampleData`.
            getContainer().refresh();
        }

        catch (Throwable t) {
            Application.getInstance().reportError(t);
        }
    }


    /**
     * The schedule container the sample data is created for.
     */
    public IScheduleContainer getContainer() {
        return f_container;
    }


    /**
     * Set the schedule container the sample data is created for.
     */
    public void setContainer(IScheduleContainer theContainer) {
        f_container = theContainer;
    }
}
