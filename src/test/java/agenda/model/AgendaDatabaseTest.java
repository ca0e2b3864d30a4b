package agenda.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import agenda.Agenda;
import agenda.AgendaTestSupport;
import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.model.dbo.License;
import agenda.model.dbo.Recurrence;
import agenda.model.dbo.ReminderEvent;
import agenda.model.dbo.User;
import agenda.model.dbo.Version;
import agenda.model.dbo.WindowReminder;
import agenda.ui.swt.actions.OpenAgendaDatabaseOperation;
import agenda.ui.swt.wizards.opendb.OpenDatabaseWizard;
import agenda.util.DatabaseException;

import com.pelnovio.ojb.DatabaseErrorHandler;
import com.pelnovio.ojb.DatabaseServer;
import com.pelnovio.ojb.EditingContext;
import com.pelnovio.ojb.ODMGEditingContext;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens Agenda databases the way the program does: an AgendaDatabase on the
 * default platform, opened by OpenAgendaDatabaseOperation in a forked thread
 * and used afterwards on the user interface thread, by an Agenda started
 * through its licence check. Data that must survive a reopen is written by
 * a separate JVM, started on the same licence with the database as its
 * default book, that ends with System.exit, as Agenda does.
 */
public class AgendaDatabaseTest {
	private static Display display;
	private static Agenda agenda;

	@ClassRule
	public static TemporaryFolder licenseFolder = new TemporaryFolder();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void createApplication() {
		display = Display.getDefault();
		agenda = AgendaTestSupport.start(licenseFolder.getRoot());
	}

	/** Opens or creates the database as ScheduleWindow.openWithDatabase runs it. */
	private static AgendaDatabase open(File dir, Bookshelf bookshelf) throws Exception {
		AgendaDatabase db = new AgendaDatabase(new DatabaseServer(OpenDatabaseWizard.getDefaultPlatform()));
		db.setDatabaseName(dir.getPath() + File.separator + "AppointmentBook");
		ModalContext.run(new OpenAgendaDatabaseOperation(db, agenda.getSchemaResources(), bookshelf,
			true, true, false), true, new NullProgressMonitor(), display);
		return db;
	}

	private static Date date(int year, int month, int day, int hour) {
		return new GregorianCalendar(year, month - 1, day, hour, 0).getTime();
	}

	/**
	 * Starts Agenda on the licence in args[2] with the database in args[0], writes the data of a
	 * scenario into it, then exits without closing it.
	 */
	public static void main(String[] args) throws Exception {
		System.setProperty("app.database.directory", args[0]);
		agenda = AgendaTestSupport.start(new File(args[2]));
		AppointmentBook book = AgendaTestSupport.window(agenda).getContainer().getBookshelf().getDefaultBook();
		EditingContext context = book.getEditingContext();
		if (args[1].equals("weekly")) {
			Appointment appointment = book.createAppointment(date(2024, 1, 1, 10), date(2024, 1, 29, 10),
				new TimePeriod(1, TimeInterval.Week), new Duration(1, 0, 0), "Weekly", null);
			appointment.getFirstRecurrence().addRecurrenceException(date(2024, 1, 15, 10));
		}
		else if (args[1].equals("goals")) {
			Goal goal = new Goal(context, book.getRootGoal(), "Work");
			goal.insert();
			new Goal(context, goal, "Report").insert();
			book.createAppointment(date(2024, 3, 4, 9), new Duration(0, 90, 0), "Meeting", goal);
		}
		context.saveAllChanges();
		System.exit(0);
	}

	/** Runs main in another JVM. */
	private File writeInOtherProcess(String scenario) throws Exception {
		File dir = folder.newFolder();
		Process process = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"),
			AgendaDatabaseTest.class.getName(), dir.getPath(), scenario, licenseFolder.getRoot().getPath()).inheritIO().start();
		assertEquals(0, process.waitFor());
		return dir;
	}

	private static List fetchAll(AgendaDatabase db, Class objectClass) throws Exception {
		return ((ODMGEditingContext) db.getEditingContext()).fetchAll(objectClass);
	}

	/** A new database holds one licence, user and book; opening it again creates nothing. */
	@Test
	public void newDatabaseIsCreatedOnceAndFoundAgain() throws Exception {
		File dir = writeInOtherProcess("none");

		Bookshelf bookshelf = new Bookshelf();
		AgendaDatabase db = open(dir, bookshelf);
		assertEquals("1.0", db.getVersionRegistry().getVersion("schema"));
		assertEquals(1, fetchAll(db, License.class).size());
		List users = fetchAll(db, User.class);
		assertEquals(1, users.size());
		assertEquals("default", ((User) users.get(0)).getName());
		assertEquals(1, bookshelf.getCount());
		AppointmentBook book = bookshelf.getDefaultBook();
		assertSame(users.get(0), book.getUser());
		assertEquals("My Goals", book.getRootGoal().getTitle());
		assertSame(book, book.getRootGoal().getBook());

		Bookshelf again = new Bookshelf();
		db = open(dir, again);
		assertEquals(1, again.getCount());
		assertEquals(book.getId(), again.getDefaultBook().getId());
		assertEquals(1, fetchAll(db, User.class).size());
		assertEquals(1, fetchAll(db, License.class).size());
	}

	/** A weekly appointment comes back on its dates, without the occurrence that was deleted. */
	@Test
	public void weeklyRecurrenceSurvivesReopenWithoutDeletedOccurrence() throws Exception {
		Bookshelf bookshelf = new Bookshelf();
		open(writeInOtherProcess("weekly"), bookshelf);

		List starts = new ArrayList();
		for (Iterator i = bookshelf.getOccurrencesBetween(date(2023, 12, 1, 0), date(2024, 3, 1, 0)).iterator(); i.hasNext();)
			starts.add(((IAppointmentOccurrence) i.next()).getStart());
		assertEquals(4, starts.size());
		assertEquals(date(2024, 1, 1, 10), starts.get(0));
		assertEquals(date(2024, 1, 8, 10), starts.get(1));
		assertEquals(date(2024, 1, 22, 10), starts.get(2));
		assertEquals(date(2024, 1, 29, 10), starts.get(3));
	}

	/** A goal keeps its parent, its child and the time of its appointment. */
	@Test
	public void goalTreeAndAppointmentSurviveReopen() throws Exception {
		Bookshelf bookshelf = new Bookshelf();
		open(writeInOtherProcess("goals"), bookshelf);

		Goal root = bookshelf.getDefaultBook().getRootGoal();
		assertEquals(1, root.getChildren().size());
		Goal goal = (Goal) root.getChildren().get(0);
		assertEquals("Work", goal.getTitle());
		assertSame(root, goal.getParent());
		assertEquals(1, goal.getChildren().size());
		Goal child = (Goal) goal.getChildren().get(0);
		assertEquals("Report", child.getTitle());
		assertSame(goal, child.getParent());
		assertEquals(1, goal.getAppointments().size());
		DateRange march = new DateRange(TimeInterval.Month);
		march.adjustRange(date(2024, 3, 4, 0));
		assertEquals(5400, goal.getScheduledTime(march).getTotalSeconds());
	}

	/** A reminder's event is not due before its time and is due from then on. */
	@Test
	public void reminderEventBecomesDueAtReminderTime() throws Exception {
		Bookshelf bookshelf = new Bookshelf();
		open(folder.newFolder(), bookshelf);
		AppointmentBook book = bookshelf.getDefaultBook();
		Date start = new Date(System.currentTimeMillis() + 15 * 60 * 1000 + 3000);
		Recurrence recurrence = book.createAppointment(start, new Duration(1, 0, 0), "Call", null)
			.getFirstRecurrence();
		WindowReminder reminder = recurrence.getReminder();
		reminder.setPeriod(new TimePeriod(15, TimeInterval.Minute));
		book.getEditingContext().saveAllChanges();
		User user = book.getUser();
		assertEquals(0, ReminderEvent.getDueReminderEvents(user).size());

		Thread.sleep(Math.max(0, start.getTime() - 15 * 60 * 1000 + 200 - System.currentTimeMillis()));
		List due = ReminderEvent.getDueReminderEvents(user);
		assertEquals(1, due.size());
		ReminderEvent event = (ReminderEvent) due.get(0);
		assertSame(reminder, event.getReminder());
		assertEquals(start, event.getEventTime());
	}

	/** A modification date that is set is kept, and a later change stamps a new one without altering it. */
	@Test
	public void setModifiedDateIsKept() {
		AppointmentBook book = AgendaTestSupport.window(agenda).getContainer().getBookshelf().getDefaultBook();
		Goal goal = book.getRootGoal();
		Date saved = date(2024, 1, 1, 10);
		goal.setModified(saved);
		Date modified = goal.getModified();
		goal.setPriority(goal.getPriority() + 1);
		book.getEditingContext().saveAllChanges();
		assertEquals(date(2024, 1, 1, 10), modified);
		assertEquals(date(2024, 1, 1, 10), saved);
		assertTrue(goal.getModified().after(saved));
	}

	/** A failed save goes to the error handler, and later changes are saved in a new transaction. */
	@Test
	public void failedSaveIsReportedAndLaterChangesAreSaved() throws Exception {
		AgendaDatabase db = open(folder.newFolder(), new Bookshelf());
		final List errors = new ArrayList();
		EditingContext.setErrorHandler(new DatabaseErrorHandler() {
			public void reportDatabaseError(Throwable cause) {
				errors.add(cause);
			}
			public void reportDatabaseError(Throwable cause, boolean causeWasLogged) {
				errors.add(cause);
			}
		});
		try {
			char[] tooLong = new char[300];
			Arrays.fill(tooLong, 'x');
			db.getVersionRegistry().setVersion(new String(tooLong), "1");
			assertEquals(1, errors.size());
			db.getVersionRegistry().setVersion("data", "2");
			assertEquals(1, errors.size());
		}
		finally {
			EditingContext.setErrorHandler(agenda);
		}
		List names = new ArrayList();
		for (Iterator i = fetchAll(db, Version.class).iterator(); i.hasNext();)
			names.add(((Version) i.next()).getName());
		assertEquals(Arrays.asList(new String[] { "schema", "data" }), names);
	}

	/** A database whose licence row was changed is refused. */
	@Test
	public void alteredLicenseIsRefused() throws Exception {
		File dir = writeInOtherProcess("none");
		Connection connection = DriverManager.getConnection(
			"jdbc:hsqldb:" + dir.getPath() + File.separator + "AppointmentBook", "sa", "");
		PreparedStatement statement = connection.prepareStatement("UPDATE License SET maxUsers = ?");
		statement.setInt(1, 100);
		assertEquals(1, statement.executeUpdate());
		connection.close();

		try {
			open(dir, new Bookshelf());
			fail("altered licence accepted");
		}
		catch (InvocationTargetException e) {
			assertTrue(e.getTargetException().toString(), e.getTargetException() instanceof DatabaseException);
		}
	}
}
