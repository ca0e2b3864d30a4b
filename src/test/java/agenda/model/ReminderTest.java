package agenda.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import agenda.Agenda;
import agenda.AgendaTestSupport;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.model.dbo.Recurrence;
import agenda.model.dbo.ReminderEvent;

import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Date;

import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReminderTest {
	private static final long MINUTE = 60 * 1000;
	private static final long DAY = 24 * 60 * MINUTE;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static AppointmentBook book(Agenda agenda) {
		return AgendaTestSupport.window(agenda).getContainer().getBookshelf().getDefaultBook();
	}

	/**
	 * A reminder that comes due while Agenda runs pops up "Reminder" at the queue's next check; one
	 * whose appointment went by while Agenda was closed pops up "Missed Reminder" at the next start.
	 * Each start runs in a JVM of its own, as the program does.
	 */
	@Test
	public void dueReminderPopsUpAndMissedOneAtNextStart() throws Exception {
		String dir = folder.getRoot().getPath();
		assertEquals("5 pressed true", AgendaTestSupport.runInOtherProcess(ReminderTest.class, dir, "Reminder", "OK"));

		// While Agenda is closed, the reminder time and the appointment go by.
		long now = System.currentTimeMillis();
		String url = "jdbc:hsqldb:file:" + new File(dir, "user/AppointmentBook/AppointmentBook").getPath();
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
			PreparedStatement statement = connection.prepareStatement("UPDATE ReminderEvent SET eventTime = ?, reminderTime = ?")) {
			statement.setTimestamp(1, new Timestamp(now - 60 * MINUTE));
			statement.setTimestamp(2, new Timestamp(now - 75 * MINUTE));
			assertEquals(1, statement.executeUpdate());
			connection.createStatement().execute("SHUTDOWN");
		}
		assertEquals("5 pressed true",
			AgendaTestSupport.runInOtherProcess(AgendaTestSupport.class, dir, "Missed Reminder", "OK"));
	}

	/** Adds an appointment whose reminder comes in a second, then runs the reminder check the window runs every minute. */
	public static void main(String[] args) throws Exception {
		Agenda agenda = AgendaTestSupport.startPressing(args);
		AppointmentBook book = book(agenda);
		Date start = new Date(System.currentTimeMillis() + 15 * MINUTE + 1000);
		book.createAppointment(start, new Duration(1, 0, 0), "Call", null).getFirstRecurrence().getReminder()
			.setPeriod(new TimePeriod(15, TimeInterval.Minute));
		book.getEditingContext().saveAllChanges();
		Thread.sleep(1500);
		new ReminderQueue(book.getUser(), Display.getCurrent(), agenda.createCalendarInstance());
		System.exit(5);
	}

	/**
	 * The reminder time is an occurrence's start less the period: for a repeating appointment the
	 * next occurrence whose reminder time has not passed, for one that does not repeat none once it
	 * has passed, and the goal's default period when the appointment has none of its own.
	 */
	@Test
	public void reminderTimeIsOccurrenceStartLessPeriod() throws Exception {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		AppointmentBook book = book(agenda);
		long now = System.currentTimeMillis();
		TimePeriod quarter = new TimePeriod(15, TimeInterval.Minute);

		Recurrence daily = book.createAppointment(new Date(now + 10 * MINUTE - 2 * DAY), new Date(now + 10 * DAY),
			new TimePeriod(1, TimeInterval.Day), new Duration(1, 0, 0), "Daily", null).getFirstRecurrence();
		daily.getReminder().setPeriod(quarter);
		ReminderEvent event = daily.getReminder().getReminderEvent(book.getUser());
		assertEquals(new Date(now + 10 * MINUTE + DAY), event.getEventTime());
		assertEquals(new Date(now - 5 * MINUTE + DAY), event.getReminderTime());

		Recurrence once = book.createAppointment(new Date(now + 10 * MINUTE), new Duration(1, 0, 0), "Once", null)
			.getFirstRecurrence();
		once.getReminder().setPeriod(quarter);
		assertNull(once.getReminder().getReminderEvent(book.getUser()).getReminderTime());

		Goal goal = new Goal(book.getEditingContext(), book.getRootGoal(), "Calls");
		goal.insert();
		goal.setReminderPeriod(new TimePeriod(30, TimeInterval.Minute));
		Recurrence call = book.createAppointment(new Date(now + 60 * MINUTE), new Duration(1, 0, 0), "Call", goal)
			.getFirstRecurrence();
		assertEquals(new Date(now + 30 * MINUTE), call.getReminder().getReminderEvent(book.getUser()).getReminderTime());
		agenda.stop();
	}
}
