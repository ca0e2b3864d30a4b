/*
 * Drives an Agenda schedule window through its tabs and menus. It covers moving the schedule date,
 * restoring tab, sash weights and bounds after a restart, the Month and Year views, a second
 * window opened on another database, menu enablement following focus, and a scroller with no
 * content. The helpers send SWT events by hand because setting a widget's selection in code fires
 * no listeners. They locate a tab's Schedule and a tool item by its tooltip, count days with the
 * container's own calendar, and count Goal rows by title in an HSQLDB book file.
 */
package agenda;

import static agenda.AgendaTestSupport.find;
import static agenda.AgendaTestSupport.menuAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agenda.model.dbo.AppointmentBook;
import agenda.ui.swt.actions.CreateGoalAction;
import agenda.ui.swt.actions.CreateSampleDataAction;
import agenda.ui.swt.actions.OpenDatabaseAction;
import agenda.ui.swt.actions.QuitAction;
import agenda.ui.swt.actions.SelectDateAction;
import agenda.ui.swt.viewers.ScheduleContainer;
import agenda.ui.swt.widgets.Schedule;
import agenda.ui.swt.windows.ScheduleWindow;

import com.pelnovio.swt.widgets.ScrolledComposite;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NavigationJobsTest {

	/**
	 * Each test gets its own root folder, so preferences saved by one start are seen only by a
	 * later start on the same folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The next and previous buttons, a column header and Edit > Select Date... with Today move the date. */
	@Test
	public void buttonsHeaderAndDateChooserMoveTheScheduleDate() {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleWindow window = AgendaTestSupport.window(agenda);
		ScheduleContainer container = window.getContainer();
		// Tab 1 is the week view; the next and previous buttons below move the date by seven days.
		clickTab(container, 1);
		Date start = container.getScheduleDate();
		toolItem(container, 1, "Go to the next week").notifyListeners(SWT.Selection, new Event());
		assertEquals(7, days(container, start, container.getScheduleDate()));
		toolItem(container, 1, "Go to the previous week").notifyListeners(SWT.Selection, new Event());
		toolItem(container, 1, "Go to the previous week").notifyListeners(SWT.Selection, new Event());
		// One step forward and two back leave the date one week before the start: 7 − 14 = −7
		// days.
		assertEquals(-7, days(container, start, container.getScheduleDate()));

		// The first label of the week schedule is the Sunday column header; its data holds that
		// day's date, which a mouse-down makes the schedule date.
		Label sunday = (Label) find(schedule(container, 1), Label.class, 0);
		sunday.notifyListeners(SWT.MouseDown, new Event());
		assertEquals(0, days(container, (Date) sunday.getData(), container.getScheduleDate()));

		// Two answers are registered for the date chooser, Today and then OK; the OK answer's
		// pressed flag confirms the dialog was closed through it.
		AgendaTestSupport.answer("Select a date", "Today");
		AgendaTestSupport.Answer ok = AgendaTestSupport.answer("Select a date", "OK");
		menuAction(window, "EditMenu", SelectDateAction.class).run();
		assertTrue(ok.pressed);
		assertEquals(0, days(container, new Date(), container.getScheduleDate()));
		agenda.stop();
	}

	/** Closing the last window quits; the tab, sash weights and window bounds come back on the next start. */
	@Test
	public void tabSashWeightsAndBoundsComeBackAfterClosingTheLastWindow() {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleWindow window = AgendaTestSupport.window(agenda);
		// Tab 2 is selected and the sashes set to 35/65; the preference reads these weights scaled
		// to 350 650, and waitFor retries until it has been written.
		clickTab(window.getContainer(), 2);
		((SashForm) find(window.getShell(), SashForm.class, 0)).setWeights(new int[] {35, 65});
		assertTrue(AgendaTestSupport.waitFor(() -> "350 650".equals(agenda.getPreference("HorizontalSashWeights"))));
		// The bounds read back after setBounds, not the requested ones, are what the next start
		// must restore.
		window.getShell().setBounds(30, 40, 700, 500);
		Rectangle bounds = window.getShell().getBounds();
		window.getShell().close();
		assertEquals(0, agenda.getScheduleWindowManager().getWindowCount());

		// A second start on the same folder reads the preferences saved when the last window
		// closed.
		Agenda again = AgendaTestSupport.start(folder.getRoot());
		window = AgendaTestSupport.window(again);
		assertEquals(2, window.getContainer().getTabFolder().getSelectionIndex());
		assertEquals(window.getContainer().getTabFolder().getItem(2).getData(), window.getContainer().getActiveComponent());
		// The restored first weight may differ from 350 by up to 10.
		assertEquals(350, ((SashForm) find(window.getShell(), SashForm.class, 0)).getWeights()[0], 10);
		assertEquals(bounds, window.getShell().getBounds());
		again.stop();
	}

	/** The Month grid lists a weekly appointment in each of its six weeks; the Year tab shows January to December. */
	@Test
	public void monthGridListsSixWeeksAndYearShowsTwelveMonths() {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleContainer container = AgendaTestSupport.window(agenda).getContainer();
		clickTab(container, 2);
		// The series starts at 10:00 fourteen days before the 1st of the shown month and repeats
		// weekly with no end, so each of the six grid weeks holds one occurrence.
		Calendar calendar = container.createCalendarInstance();
		calendar.setTime(container.getScheduleDate());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.add(Calendar.DATE, -14);
		AppointmentBook book = container.getBookshelf().getDefaultBook();
		book.createAppointment(calendar.getTime(), null, new TimePeriod(TimeInterval.Week), new Duration(3600), "Yoga", null);
		book.getEditingContext().saveAllChanges();
		container.refresh();
		int shown = 0;
		for (int i = 0; find(schedule(container, 2), List.class, i) != null; i++) {
			for (String item : ((List) find(schedule(container, 2), List.class, i)).getItems()) {
				// Each list item ending in " Yoga" counts as one shown occurrence.
				shown += item.endsWith(" Yoga") ? 1 : 0;
			}
		}
		assertEquals(6, shown);
		// List 20 is one day cell of the grid; its first item is the day number, which the
		// mouse-down must make the schedule's day of the month.
		List day = (List) find(schedule(container, 2), List.class, 20);
		day.notifyListeners(SWT.MouseDown, new Event());
		calendar.setTime(container.getScheduleDate());
		assertEquals(Integer.parseInt(day.getItem(0).trim()), calendar.get(Calendar.DAY_OF_MONTH));

		// Tab 3 is the year view; chooser n must show month n, from 0 for January to 11 for
		// December.
		clickTab(container, 3);
		for (int month = 0; month < 12; month++) {
			calendar.setTime(schedule(container, 3).getYearDateChoosers()[month].getSelectedDate());
			assertEquals(month, calendar.get(Calendar.MONTH));
		}
		// Index 5 is June; a mouse-down on its label "15" must set the schedule date to 15 June.
		Control june = schedule(container, 3).getYearDateChoosers()[5];
		for (int i = 0; find(june, Label.class, i) != null; i++) {
			if ("15".equals(((Label) find(june, Label.class, i)).getText())) {
				find(june, Label.class, i).notifyListeners(SWT.MouseDown, new Event());
			}
		}
		calendar.setTime(container.getScheduleDate());
		assertEquals(Calendar.JUNE, calendar.get(Calendar.MONTH));
		assertEquals(15, calendar.get(Calendar.DAY_OF_MONTH));
		agenda.stop();
	}

	/**
	 * File > Open Database opens a new book file in a second window, where Create Sample Data stores
	 * into that file; closing that window leaves the first, and File > Exit closes all.
	 */
	@Test
	public void openDatabaseOpensASecondWindowAndExitClosesAll() throws Exception {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleWindow first = AgendaTestSupport.window(agenda);
		File book2 = new File(folder.getRoot(), "Book2");
		// The handler types the new book's path and presses Finish; if the wizard is still open
		// afterwards, Cancel closes it so the action can return.
		AgendaTestSupport.onShell("Open Database Wizard", shell -> {
			((Text) find(shell, Text.class, 0)).setText(book2.getPath());
			AgendaTestSupport.find(shell, "Finish").notifyListeners(SWT.Selection, new Event());
			if (!shell.isDisposed()) {
				AgendaTestSupport.find(shell, "Cancel").notifyListeners(SWT.Selection, new Event());
			}
		});
		AgendaTestSupport.Answer error = AgendaTestSupport.answer("Database Error", "OK");
		menuAction(first, "FileMenu", OpenDatabaseAction.class).run();
		error.cancelled = true;
		// The second window is at index 1 of the manager's windows.
		assertEquals(2, agenda.getScheduleWindowManager().getWindowCount());
		ScheduleWindow second = (ScheduleWindow) agenda.getScheduleWindowManager().getWindows()[1];
		menuAction(second, "FileMenu", CreateSampleDataAction.class).run();
		// The sample goal "Friend" must be in Book2 and not in the default book, so the sample
		// data went to the second window's file.
		assertEquals(1, goals(book2, "Friend"));
		assertEquals(0, goals(new File(folder.getRoot(), "user/AppointmentBook/AppointmentBook"), "Friend"));

		second.getShell().close();
		assertEquals(1, agenda.getScheduleWindowManager().getWindowCount());
		assertFalse(first.getShell().isDisposed());
		menuAction(first, "FileMenu", QuitAction.class).run();
		assertEquals(0, agenda.getScheduleWindowManager().getWindowCount());
	}

	/** Menu actions follow the selection of the component that takes the focus, as between the goal tree and a paper. */
	@Test
	public void menuEnablementFollowsFocusBetweenGoalTreeAndPaper() {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleWindow window = AgendaTestSupport.window(agenda);
		ScheduleContainer container = window.getContainer();
		// The action from the File menu is enabled while the goal tree has the focus with the root
		// goal selected, and disabled once a tab's paper takes the focus.
		CreateGoalAction newGoal = menuAction(window, "FileMenu", CreateGoalAction.class);
		container.getGoalTreeComponent().getViewer().getTree().setFocus();
		container.getGoalTreeComponent().setSelection(new StructuredSelection(container.getBookshelf().getDefaultBook().getRootGoal()));
		assertTrue(newGoal.isEnabled());
		clickTab(container, 1);
		assertTrue(AgendaTestSupport.waitFor(() -> !newGoal.isEnabled()));
		container.getGoalTreeComponent().getViewer().getTree().setFocus();
		assertTrue(AgendaTestSupport.waitFor(newGoal::isEnabled));
		agenda.stop();
	}

	/** A scroller that always shows its bars takes clicks on them while it has no content. */
	@Test
	public void scrollBarsWithoutContentTakeClicks() {
		// The scroller stands alone on its own shell, with both bars shown and no content, to show
		// that selection events on the bars are handled without content.
		Shell shell = new Shell(Display.getDefault());
		ScrolledComposite scroller = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		scroller.setAlwaysShowScrollBars(true);
		scroller.setContent(null);
		scroller.getHorizontalBar().notifyListeners(SWT.Selection, new Event());
		scroller.getVerticalBar().notifyListeners(SWT.Selection, new Event());
		assertTrue(scroller.getVerticalBar().getVisible());
		shell.dispose();
	}

	/** Selects the tab as a click on it does. */
	private static void clickTab(ScheduleContainer container, int index) {
		TabFolder tabs = container.getTabFolder();
		tabs.setSelection(index);
		Event event = new Event();
		event.item = tabs.getItem(index);
		tabs.notifyListeners(SWT.Selection, event);
	}

	/**
	 * Returns the first Schedule inside the given tab's control.
	 */
	private static Schedule schedule(ScheduleContainer container, int tab) {
		return (Schedule) find(container.getTabFolder().getItem(tab).getControl(), Schedule.class, 0);
	}

	/**
	 * Looks through the schedule's toolbars in order for the item with this tooltip; the loop has
	 * no bound and ends only on a match.
	 */
	private static ToolItem toolItem(ScheduleContainer container, int tab, String toolTip) {
		for (int i = 0; ; i++) {
			for (ToolItem item : ((ToolBar) find(schedule(container, tab), ToolBar.class, i)).getItems()) {
				if (toolTip.equals(item.getToolTipText())) {
					return item;
				}
			}
		}
	}

	/**
	 * Uses the container's calendar so days are counted as the schedule counts them; a positive
	 * count means to is later, for example 7 after "Go to the next week".
	 */
	private static int days(ScheduleContainer container, Date from, Date to) {
		return new DateCalculator(container.createCalendarInstance()).daysBetween(from, to);
	}

	/**
	 * Counts Goal rows with this exact title in the HSQLDB book stored in the given file.
	 */
	private static int goals(File database, String title) throws Exception {
		try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:file:" + database.getPath(), "sa", "");
			PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM Goal WHERE title = ?")) {
			statement.setString(1, title);
			ResultSet result = statement.executeQuery();
			result.next();
			return result.getInt(1);
		}
	}
}
