package agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.model.dbo.Recurrence;
import agenda.ui.swt.layouts.ScheduleLayout;
import agenda.ui.swt.viewers.AppointmentScheduleComponent;
import agenda.ui.swt.viewers.ScheduleContainer;
import agenda.ui.swt.viewers.ScheduleViewer;
import agenda.ui.swt.widgets.ScheduleItem;
import agenda.ui.swt.widgets.SchedulePaper;
import agenda.ui.swt.windows.ScheduleWindow;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Creating, editing and deleting appointments through the schedule window's own actions and
 * paper viewer (jobs 2 to 4 of issue 5). Drops are driven through the viewer's DropTargetListener
 * methods, since no drag can be started from a test.
 */
public class AppointmentJobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Agenda agenda;
	private ScheduleWindow window;
	private ScheduleContainer container;
	private AppointmentBook book;
	private ScheduleViewer viewer;
	private SchedulePaper paper;
	private Date today;
	private boolean finished;
	private List<AgendaTestSupport.Answer> answers = new ArrayList<AgendaTestSupport.Answer>();

	@Before
	public void start() {
		agenda = AgendaTestSupport.start(folder.getRoot());
		window = AgendaTestSupport.window(agenda);
		container = window.getContainer();
		book = container.getBookshelf().getDefaultBook();
		viewer = ((AppointmentScheduleComponent) container.getActiveComponent()).getPaperViewer();
		paper = viewer.getSchedulePaper();
		paper.setFocus();
		today = container.getScheduleDate();
	}

	/**
	 * Stops the answers still waiting and commits the open transaction, so that its locks do not
	 * refuse the next start's objects with the same ids.
	 */
	@After
	public void stop() {
		finished = true;
		for (AgendaTestSupport.Answer answer : answers) {
			answer.cancelled = true;
		}
		book.getEditingContext().saveAllChanges();
		agenda.stop();
	}

	private void answer(String title, String button) {
		answers.add(AgendaTestSupport.answer(title, button));
	}

	/** File > New Appointment stores what the dialog was given; Cancel takes it out again; from a goal it takes the goal. */
	@Test
	public void newAppointmentFromTheMenus() throws Exception {
		fillAppointmentDialog("Dentist", "OK");
		menuAction("FileMenu", 0).run();
		fillAppointmentDialog("Dropped", "Cancel");
		menuAction("FileMenu", 0).run();
		assertEquals("[Dentist]", stored("SELECT title FROM Recurrence WHERE deleted IS NULL").toString());
		assertEquals("[Dentist]", itemTexts().toString());

		IAction fromGoal = menuAction("FileMenu", 1);
		assertFalse(fromGoal.isEnabled());
		Goal goal = newGoal("Health");
		container.getGoalTreeComponent().getViewer().getTree().setFocus();
		container.getGoalTreeComponent().getViewer().setSelection(new StructuredSelection(goal), true);
		assertTrue(fromGoal.isEnabled());
		fillAppointmentDialog(null, "OK");
		fromGoal.run();
		assertEquals(1, goal.getAppointments().size());
		assertEquals("Health", ((Appointment) goal.getAppointments().get(0)).getFirstRecurrence().getTitle());
	}

	/** A click on empty paper opens a new item: Enter keeps the typed title, Esc drops it. */
	@Test
	public void typingOnEmptyPaper() throws Exception {
		type(cell(date(9, 0)), "Call Bob", SWT.CR);
		type(cell(date(11, 0)), "Drop me", SWT.ESC);
		assertEquals("[Call Bob]", stored("SELECT title FROM Recurrence WHERE deleted IS NULL").toString());
	}

	/** Dropped text and a dropped goal become one-hour appointments in the cell; Select Goal finds that goal again. */
	@Test
	public void droppingTextAndGoalsOnThePaper() throws Exception {
		drop(cell(date(10, 0)), TextTransfer.getInstance(), "Buy flowers", DND.DROP_COPY);
		Goal goal = newGoal("Health");
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(goal));
		drop(cell(date(12, 0)), LocalSelectionTransfer.getTransfer(), null, DND.DROP_LINK);
		assertEquals("[Buy flowers, Health]", itemTexts().toString());
		assertEquals("[Buy flowers, null]", stored("SELECT title FROM Recurrence ORDER BY firstOccurrence").toString());
		assertEquals(date(12, 0), ((Appointment) goal.getAppointments().get(0)).getFirstRecurrence().getStart());

		select(date(12, 0));
		menuAction("EditMenu", 1).run();
		assertSame(goal, container.getGoalSelection().getFirstElement());
	}

	/** Properties on one occurrence of a repeating appointment, changed for the Current one only. */
	@Test
	public void editingOneOccurrenceOfARepeatingAppointment() throws Exception {
		Appointment gym = repeating("Gym");
		select(date(24 + 9, 0));
		fillAppointmentDialog("Gym legs", "OK");
		answer("Change repeating appointment", "Current");
		menuAction("EditMenu", 5).run();

		Recurrence series = gym.getFirstRecurrence();
		Recurrence single = (Recurrence) gym.getRecurrences().get(1);
		assertEquals(1, series.getExceptions().size());
		assertEquals("Gym legs", single.getTitle());
		assertFalse(single.repeats());
		assertEquals(3, book.getOccurrencesBetween(date(0, 0), date(24 * 3, 0)).size());
		assertEquals("[Gym legs]", stored("SELECT title FROM Recurrence WHERE period = 'None'").toString());
	}

	/**
	 * In Properties of an appointment without a reminder, Remind at's amount and interval start
	 * disabled; a letter typed in the start hour or, once Remind at is checked, in the amount is
	 * refused.
	 */
	@Test
	public void propertiesRefuseLettersInTimesAndAmounts() throws Exception {
		book.createAppointment(date(9, 0), new Duration(1, 0, 0), "Call", null);
		book.getEditingContext().saveAllChanges();
		container.refresh();
		select(date(9, 0));
		List<Object> seen = new ArrayList<Object>();
		AgendaTestSupport.onShell("Appointment Properties", shell -> {
			try {
				Text amount = (Text) AgendaTestSupport.find(shell, Text.class, 2);
				Control[] remind = amount.getParent().getChildren();
				seen.add(amount.isEnabled() || remind[3].isEnabled());
				StyledText hour = (StyledText) AgendaTestSupport.find(shell, StyledText.class, 0);
				hour.selectAll();
				Event key = new Event();
				key.keyCode = 'a';
				key.character = 'a';
				hour.notifyListeners(SWT.KeyDown, key);
				seen.add(hour.getText().trim());
				((Button) remind[0]).setSelection(true);
				remind[0].notifyListeners(SWT.Selection, new Event());
				amount.setSelection(amount.getCharCount());
				amount.insert("x");
				seen.add(amount.getText() + " " + ((Combo) remind[3]).getText());
			} finally {
				AgendaTestSupport.find(shell, "Cancel").notifyListeners(SWT.Selection, new Event());
			}
		});
		menuAction("EditMenu", 5).run();
		assertEquals("[false, 9, 5 Minutes]", seen.toString());
	}

	/**
	 * Dropping an occurrence with the copy modifier copies its series there; a plain drop moves it
	 * (Future splits the series). The copy and the split-off series each remind on their own.
	 */
	@Test
	public void copyingAndMovingByDrop() throws Exception {
		Appointment gym = repeating("Gym");
		TimePeriod tenMinutes = new TimePeriod(10, TimeInterval.Minute);
		gym.getFirstRecurrence().getReminder().setPeriod(tenMinutes);
		select(date(24 + 9, 0));
		dragSelection();
		drop(cell(date(24 + 7, 0)), LocalSelectionTransfer.getTransfer(), null, DND.DROP_COPY);
		select(date(24 + 9, 0));
		dragSelection();
		answer("Change repeating appointment", "Future");
		drop(cell(date(24 + 14, 0)), LocalSelectionTransfer.getTransfer(), null, DND.DROP_MOVE);

		assertEquals(date(9, 0), gym.getFirstRecurrence().getLastOccurrence());
		assertEquals(date(24 + 14, 0), ((Recurrence) gym.getRecurrences().get(1)).getFirstOccurrence());
		List<Date> starts = new ArrayList<Date>();
		for (Object occurrence : book.getOccurrencesBetween(date(24, 0), date(48, 0))) {
			starts.add(((IAppointmentOccurrence) occurrence).getStart());
		}
		assertEquals(Arrays.asList(date(24 + 7, 0), date(24 + 14, 0)), starts);
		assertEquals("[3]", stored("SELECT COUNT(*) FROM Recurrence").toString());

		Recurrence copy = ((IAppointmentOccurrence) book.getOccurrencesBetween(date(24, 0), date(32, 0)).first()).getRecurrence();
		copy.getReminder().setPeriod(new TimePeriod(30, TimeInterval.Minute));
		assertEquals(tenMinutes, gym.getFirstRecurrence().getReminder().getPeriod());
		assertEquals(tenMinutes, ((Recurrence) gym.getRecurrences().get(1)).getReminder().getPeriod());
		assertEquals("[3]", stored("SELECT COUNT(DISTINCT recurrenceId) FROM Reminder").toString());
	}

	/** An appointment made with a reminder in this session and then moved by a drop reminds at its new time. */
	@Test
	public void movedAppointmentRemindsAtItsNewTime() throws Exception {
		Recurrence call = book.createAppointment(date(24 + 14, 0), new Duration(1, 0, 0), "Call", null).getFirstRecurrence();
		call.getReminder().setPeriod(new TimePeriod(15, TimeInterval.Minute));
		book.getEditingContext().saveAllChanges();
		container.refresh();
		select(date(24 + 14, 0));
		dragSelection();
		drop(cell(date(24 + 16, 0)), LocalSelectionTransfer.getTransfer(), null, DND.DROP_MOVE);
		assertEquals(date(24 + 15, 45), call.getReminder().getReminderEvent(book.getUser()).getReminderTime());
	}

	/**
	 * Goals dropped on the paper count in the Summary at once, and so does a resize of a sub-goal's
	 * item, which leaves the viewer listening once to that item's appointment and goal.
	 */
	@Test
	public void summaryShowsDroppedAndResizedAppointmentsAtOnce() throws Exception {
		Goal goal = newGoal("Health");
		Goal sport = new Goal(book.getEditingContext(), goal, "Sport");
		sport.insert();
		container.getGoalTreeComponent().setSelection(new StructuredSelection(book.getRootGoal()));
		Table summary = (Table) AgendaTestSupport.find(window.getShell(), Table.class, 0);
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(goal));
		drop(cell(date(12, 0)), LocalSelectionTransfer.getTransfer(), null, DND.DROP_LINK);
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(sport));
		drop(cell(date(9, 0)), LocalSelectionTransfer.getTransfer(), null, DND.DROP_LINK);
		assertEquals("Health 2:00", summary.getItem(0).getText(0) + " " + summary.getItem(0).getText(1));
		// Drags the item's bottom edge down by its own height, as the mouse does.
		Composite border = (Composite) item("Sport").getControl();
		assertTrue(AgendaTestSupport.waitFor(() -> border.getSize().y > 0));
		Control bottom = border.getChildren()[0];
		for (Control edge : border.getChildren()) {
			bottom = edge.getBounds().y > bottom.getBounds().y ? edge : bottom;
		}
		Event drag = new Event();
		drag.button = 1;
		bottom.notifyListeners(SWT.MouseDown, drag);
		drag.y = border.getSize().y;
		bottom.notifyListeners(SWT.MouseMove, drag);
		bottom.notifyListeners(SWT.MouseUp, drag);
		assertEquals("Health 3:00", summary.getItem(0).getText(0) + " " + summary.getItem(0).getText(1));
		Appointment appointment = (Appointment) sport.getAppointments().get(0);
		assertEquals(1, Collections.frequency(listeners(appointment), viewer));
		assertEquals(1, Collections.frequency(listeners(sport), viewer));
	}

	private static List<PropertyChangeListener> listeners(DatabaseBean bean) throws Exception {
		Field support = DatabaseBean.class.getDeclaredField("propertyChangeSupport");
		support.setAccessible(true);
		return Arrays.asList(((PropertyChangeSupport) support.get(bean)).getPropertyChangeListeners());
	}

	/** The Delete key on a repeating occurrence asks how much to delete; Edit > Delete removes a single appointment. */
	@Test
	public void deletingAppointments() throws Exception {
		Appointment gym = repeating("Gym");
		book.createAppointment(date(14, 0), new Duration(1, 0, 0), "Solo", null);
		book.getEditingContext().saveAllChanges();
		container.refresh();

		select(date(24 + 9, 0));
		answer("Delete repeating appointment", "Future");
		Event key = new Event();
		key.keyCode = SWT.DEL;
		item("Gym").getControl().notifyListeners(SWT.KeyUp, key);
		assertEquals(date(9, 0), gym.getFirstRecurrence().getLastOccurrence());
		assertEquals("[]", itemTexts().toString());

		select(date(14, 0));
		answer("Delete appointment", "Yes");
		menuAction("EditMenu", 3).run();
		assertEquals("[Gym]", itemTexts().toString());
		assertEquals("[Gym]", stored("SELECT title FROM Recurrence WHERE deleted IS NULL").toString());
	}

	/**
	 * An item taken off the paper and added back is selected by one click; a double click on it then
	 * opens its properties, and the mouse up that follows starts no inline edit.
	 */
	@Test
	public void clickingAndDoubleClickingAnItemAddedBack() throws Exception {
		book.createAppointment(date(9, 0), new Duration(1, 0, 0), "Solo", null);
		book.getEditingContext().saveAllChanges();
		container.refresh();
		ScheduleItem solo = item("Solo");
		paper.remove(solo);
		paper.add(solo);
		select(date(9, 0));
		assertTrue(solo.isSelected());

		fillAppointmentDialog(null, "Cancel");
		Event click = new Event();
		click.button = 1;
		for (int type : new int[] {SWT.MouseDown, SWT.MouseUp, SWT.MouseDown, SWT.MouseDoubleClick, SWT.MouseUp}) {
			solo.getControl().notifyListeners(type, click);
		}
		long end = System.currentTimeMillis() + 500;
		AgendaTestSupport.waitFor(() -> editingItem() != null || System.currentTimeMillis() > end);
		assertEquals(null, editingItem());
	}

	/** Edit > Delete on a goal, keeping or deleting its appointments; a kept one keeps the goal's title. */
	@Test
	public void deletingGoals() throws Exception {
		Goal kept = newGoal("Kept"), gone = newGoal("Gone");
		book.createAppointment(date(9, 0), new Duration(1, 0, 0), null, kept);
		book.createAppointment(date(11, 0), new Duration(1, 0, 0), "Goes", gone);
		book.getEditingContext().saveAllChanges();
		for (Goal goal : new Goal[] {kept, gone}) {
			container.getGoalTreeComponent().getViewer().setSelection(new StructuredSelection(goal), true);
			assertTrue(AgendaTestSupport.waitFor(() -> container.getGoalTreeComponent().getViewer().getTree().setFocus()
				&& !container.getSelection().isEmpty()));
			answer("Delete goal", "OK");
			answer("Delete appointment", goal == kept ? "No" : "Yes");
			menuAction("EditMenu", 3).run();
		}
		assertEquals("[Kept]", stored("SELECT title FROM Recurrence WHERE deleted IS NULL").toString());
		assertEquals("[Kept]", itemTexts().toString());
		assertEquals("[My Goals]", stored("SELECT title FROM Goal WHERE deleted IS NULL").toString());
	}

	private IAction menuAction(String menu, int index) {
		MenuManager manager = (MenuManager) window.getMenuBarManager().find(menu);
		return ((ActionContributionItem) manager.getItems()[index]).getAction();
	}

	/** The first schedule date at the given hour and minute; hours past 24 fall on the following days. */
	private Date date(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(today);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	private Goal newGoal(String title) {
		Goal goal = new Goal(book.getEditingContext(), book.getRootGoal(), title);
		goal.insert();
		book.getEditingContext().saveAllChanges();
		container.refresh();
		return goal;
	}

	/** A daily appointment at 9:00 on the first schedule date and the two days after it. */
	private Appointment repeating(String title) {
		Appointment appointment = book.createAppointment(date(9, 0), date(48 + 9, 0),
			new TimePeriod(1, TimeInterval.Day), new Duration(1, 0, 0), title, null);
		book.getEditingContext().saveAllChanges();
		container.refresh();
		return appointment;
	}

	/** Selects the shown occurrence that starts at start, moving the schedule to its day. */
	private void select(Date start) {
		container.setScheduleDate(start);
		for (ScheduleItem item : paper.getItems()) {
			if (item.isVisible() && ((IAppointmentOccurrence) item.getData()).getStart().equals(start)) {
				Event click = new Event();
				click.button = 1;
				item.getControl().notifyListeners(SWT.MouseDown, click);
				assertTrue(AgendaTestSupport.waitFor(() -> item.getControl().setFocus() && !container.getSelection().isEmpty()));
				return;
			}
		}
		throw new AssertionError("no item at " + start);
	}

	private ScheduleItem item(String text) {
		for (ScheduleItem item : paper.getItems()) {
			if (item.isVisible() && item.getText().equals(text)) {
				return item;
			}
		}
		throw new AssertionError("no item " + text);
	}

	private List<String> itemTexts() {
		List<String> texts = new ArrayList<String>();
		for (ScheduleItem item : paper.getItems()) {
			if (item.isVisible()) {
				texts.add(item.getText());
			}
		}
		Collections.sort(texts);
		return texts;
	}

	/** The middle of the paper cell that starts at date. */
	private Point cell(Date date) {
		ScheduleLayout layout = (ScheduleLayout) paper.getScheduleLayout();
		Rectangle cell = layout.getCellBounds(layout.getColumnForDate(date), layout.getRowForDate(date));
		return new Point(cell.x + cell.width / 2, cell.y + cell.height / 2);
	}

	/** Clicks the paper at point, types text into the new item and ends with the key. */
	private void type(Point point, String text, char key) {
		Event click = new Event();
		click.button = 1;
		click.x = point.x;
		click.y = point.y;
		paper.notifyListeners(SWT.MouseDown, click);
		paper.notifyListeners(SWT.MouseUp, click);
		assertTrue(AgendaTestSupport.waitFor(() -> editingItem() != null));
		StyledText editor = editingItem().getTextEditor();
		editor.setText(text);
		Event press = new Event();
		press.character = key;
		editor.notifyListeners(SWT.KeyDown, press);
	}

	private ScheduleItem editingItem() {
		for (ScheduleItem item : paper.getItems()) {
			if (item.isEditing()) {
				return item;
			}
		}
		return null;
	}

	/** An event of the given DND type, as the paper's DragSource or DropTarget sends it. */
	private <T> T dndEvent(Class<T> type) throws Exception {
		Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		Event source = (Event) dndEvent.newInstance();
		source.widget = paper;
		source.doit = true;
		return type.getConstructor(dndEvent.getDeclaringClass()).newInstance(source);
	}

	/** Starts dragging the selected items, as their DragSource does. */
	private void dragSelection() throws Exception {
		DragSourceEvent event = dndEvent(DragSourceEvent.class);
		viewer.dragStart(event);
		assertTrue(event.doit);
	}

	/** Drags data over the paper and drops it at point, as the paper's DropTarget does. */
	private void drop(Point point, Transfer transfer, Object data, int operation) throws Exception {
		DropTargetEvent event = dndEvent(DropTargetEvent.class);
		Point display = paper.toDisplay(point);
		event.x = display.x;
		event.y = display.y;
		event.dataTypes = transfer.getSupportedTypes();
		event.currentDataType = event.dataTypes[0];
		event.operations = operation;
		event.detail = operation;
		viewer.dragEnter(event);
		event.data = data;
		viewer.drop(event);
	}

	private List<String> stored(String sql) throws Exception {
		String url = "jdbc:hsqldb:file:" + new File(folder.getRoot(), "user/AppointmentBook/AppointmentBook").getPath();
		List<String> result = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
			ResultSet rows = connection.createStatement().executeQuery(sql)) {
			while (rows.next()) {
				result.add(rows.getString(1));
			}
		}
		return result;
	}

	/** Sets the title in the next Appointment Properties dialog (when title is not null) and presses button. */
	private void fillAppointmentDialog(String title, String button) {
		Display display = Display.getCurrent();
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.isVisible() && "Appointment Properties".equals(shell.getText())) {
						if (title != null) {
							firstText(shell).setText(title);
						}
						AgendaTestSupport.find(shell, button).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				if (!finished) {
					display.timerExec(50, this);
				}
			}
		});
	}

	private static Text firstText(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				return (Text) child;
			}
			if (child instanceof Composite) {
				Text text = firstText((Composite) child);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}
}
