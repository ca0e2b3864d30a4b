package agenda.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import agenda.Agenda;
import agenda.AgendaTestSupport;
import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Recurrence;
import agenda.model.dbo.RecurrenceException;

import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Current / Future / All changes to a repeating appointment, as the properties dialog, the
 * paper viewer and the delete action make them on a daily appointment in the program's own book.
 */
public class RecurrenceChangeTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Agenda agenda;
	private static AppointmentBook book;

	@BeforeClass
	public static void start() {
		agenda = AgendaTestSupport.start(folder.getRoot());
		book = AgendaTestSupport.window(agenda).getContainer().getBookshelf().getDefaultBook();
	}

	/** Commits first, so the open transaction's locks do not outlive this class. */
	@AfterClass
	public static void stop() {
		book.getEditingContext().saveAllChanges();
		agenda.stop();
	}

	/** Day d of January 2030 at the given hour and minute. */
	private static Date day(int d, int hour, int minute) {
		return new GregorianCalendar(2030, 0, d, hour, minute).getTime();
	}

	/** Daily at 9:00 from the 1st to the given last day. */
	private static Appointment daily(int lastDay) {
		return book.createAppointment(day(1, 9, 0), day(lastDay, 9, 0), new TimePeriod(1, TimeInterval.Day),
			new Duration(1, 0, 0), "Gym", null);
	}

	private static List<Date> starts(Appointment appointment) {
		List<Date> starts = new ArrayList<Date>();
		for (Iterator i = book.getOccurrencesBetween(day(1, 0, 0), day(20, 0, 0)).iterator(); i.hasNext();) {
			IAppointmentOccurrence occurrence = (IAppointmentOccurrence) i.next();
			if (occurrence.getAppointment() == appointment) {
				starts.add(occurrence.getStart());
			}
		}
		return starts;
	}

	private static List<Date> exceptions(Recurrence recurrence) {
		List<Date> dates = new ArrayList<Date>();
		for (Iterator i = recurrence.getExceptions().iterator(); i.hasNext();) {
			RecurrenceException exception = (RecurrenceException) i.next();
			if (!exception.isDeleted()) {
				dates.add(exception.getExceptionDate());
			}
		}
		return dates;
	}

	/** Current: a date inside the range is stored as an exception, the first or last moves the bound, the only one deletes the appointment. */
	@Test
	public void currentDropsOneOccurrence() {
		Appointment gym = daily(5);
		Recurrence recurrence = gym.getFirstRecurrence();
		book.getEditingContext().saveAllChanges();

		recurrence.addRecurrenceException(day(3, 9, 0));
		recurrence.addRecurrenceException(day(1, 9, 0));
		recurrence.addRecurrenceException(day(5, 9, 0));
		book.getEditingContext().saveAllChanges();
		assertEquals(Arrays.asList(day(2, 9, 0), day(4, 9, 0)), starts(gym));
		assertEquals(day(2, 9, 0), recurrence.getFirstOccurrence());
		assertEquals(day(4, 9, 0), recurrence.getLastOccurrence());
		assertEquals(Arrays.asList(day(3, 9, 0)), exceptions(recurrence));

		recurrence.addRecurrenceException(day(4, 9, 0));
		assertEquals(day(2, 9, 0), recurrence.getLastOccurrence());
		assertEquals(Arrays.asList(), exceptions(recurrence));
		recurrence.addRecurrenceException(day(2, 9, 0));
		book.getEditingContext().saveAllChanges();
		assertNull(recurrence.getAppointment());
		assertTrue(recurrence.isDeleted());
		assertTrue(gym.isDeleted());
		assertEquals(Arrays.asList(), starts(gym));
	}

	/** Future: the occurrences from the date on and their exceptions go to a new recurrence. */
	@Test
	public void futureSplitsTheSeries() {
		Appointment gym = daily(5);
		Recurrence recurrence = gym.getFirstRecurrence();
		recurrence.addRecurrenceException(day(4, 9, 0));
		Recurrence later = recurrence.splitRecurrence(day(3, 9, 0));
		later.setTitle("Gym legs");
		book.getEditingContext().saveAllChanges();

		assertEquals(Arrays.asList(recurrence, later), gym.getRecurrences());
		assertEquals(day(2, 9, 0), recurrence.getLastOccurrence());
		assertEquals(day(3, 9, 0), later.getFirstOccurrence());
		assertEquals(day(5, 9, 0), later.getLastOccurrence());
		assertEquals(Arrays.asList(), exceptions(recurrence));
		assertEquals(Arrays.asList(day(4, 9, 0)), exceptions(later));
		assertEquals(Arrays.asList(day(1, 9, 0), day(2, 9, 0), day(3, 9, 0), day(5, 9, 0)), starts(gym));
		assertEquals("Gym", recurrence.getTitle());

		// At its first occurrence nothing goes before the split; after its last nothing goes after it.
		assertSame(later, later.splitRecurrence(day(3, 9, 0)));
		Recurrence none = later.splitRecurrence(day(6, 9, 0));
		assertEquals(day(6, 9, 0), none.getFirstOccurrence());
		assertEquals(Arrays.asList(day(4, 9, 0)), exceptions(later));
		assertEquals(Arrays.asList(day(1, 9, 0), day(2, 9, 0), day(3, 9, 0), day(5, 9, 0)), starts(gym));
	}

	/** All: moving one occurrence moves the bounds and exceptions of every recurrence by the same time. */
	@Test
	public void allMovesTheWholeSeries() {
		Appointment gym = daily(3);
		Recurrence recurrence = gym.getFirstRecurrence();
		recurrence.addRecurrenceException(day(2, 9, 0));
		gym.alterRecurrenceDates(day(3, 9, 0), day(3, 11, 30));
		book.getEditingContext().saveAllChanges();

		assertEquals(day(1, 11, 30), recurrence.getFirstOccurrence());
		assertEquals(day(3, 11, 30), recurrence.getLastOccurrence());
		assertEquals(Arrays.asList(day(2, 11, 30)), exceptions(recurrence));
		assertEquals(Arrays.asList(day(1, 11, 30), day(3, 11, 30)), starts(gym));

		// Moves longer than the repeat period keep every exception, later and back again.
		gym.alterRecurrenceDates(day(1, 11, 30), day(3, 11, 30));
		assertEquals(Arrays.asList(day(4, 11, 30)), exceptions(recurrence));
		gym.alterRecurrenceDates(day(3, 11, 30), day(1, 11, 30));
		assertEquals(Arrays.asList(day(2, 11, 30)), exceptions(recurrence));
	}

	/** The end date is never before the first occurrence, drops the exceptions after it, and goes with the repeat. */
	@Test
	public void lastOccurrenceBoundsTheSeries() {
		Appointment gym = daily(5);
		Recurrence recurrence = gym.getFirstRecurrence();
		recurrence.addRecurrenceException(day(4, 9, 0));
		recurrence.setLastOccurrence(day(3, 23, 59));
		book.getEditingContext().saveAllChanges();
		assertEquals(Arrays.asList(), exceptions(recurrence));
		assertEquals(Arrays.asList(day(1, 9, 0), day(2, 9, 0), day(3, 9, 0)), starts(gym));
		// Deleting the last occurrence before an end at 23:59 moves the end to the occurrence before.
		recurrence.addRecurrenceException(day(3, 9, 0));
		assertEquals(day(2, 9, 0), recurrence.getLastOccurrence());
		assertEquals(Arrays.asList(), exceptions(recurrence));

		recurrence.setLastOccurrence(day(1, 8, 0));
		assertEquals(day(1, 9, 0), recurrence.getLastOccurrence());
		recurrence.setPeriod(TimePeriod.None);
		book.getEditingContext().saveAllChanges();
		assertNull(recurrence.getLastOccurrence());
		assertEquals(Arrays.asList(day(1, 9, 0)), starts(gym));
	}
}
