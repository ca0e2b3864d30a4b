/*
 * Tests that start Agenda on a temporary folder, drive its windows through SWT events, and check
 * the results on screen and in the HSQLDB files Agenda writes there. Each start goes through
 * AgendaTestSupport.start, which points the data directories at the folder and answers the trial
 * welcome. Modal dialogs are answered by polling timers that must be created before the code that
 * opens the dialog. Each test calls agenda.stop so the next start finds no windows left over.
 */
package agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.ui.swt.actions.CreateGoalAction;
import agenda.ui.swt.viewers.ScheduleContainer;
import agenda.ui.swt.windows.ScheduleWindow;

import com.pelnovio.swt.viewers.TreeViewer;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgendaStartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The first start welcomes the trial user and opens the window on the new book; the next one reopens it. */
	@Test
	public void startOpensTheScheduleWindowOnTheDefaultBook() throws Exception {
		File dir = folder.getRoot();
		Agenda agenda = AgendaTestSupport.start(dir);
		ScheduleWindow window = AgendaTestSupport.window(agenda);
		assertTrue(window.getShell().isVisible());
		assertEquals("Agenda", window.getShell().getText());
		assertEquals(3, window.getMenuBarManager().getItems().length);
		ScheduleContainer container = window.getContainer();
		Goal root = container.getBookshelf().getDefaultBook().getRootGoal();
		assertEquals("My Goals", container.getGoalTreeComponent().getViewer().getTree().getItem(0).getText());
		assertEquals(4, container.getTabFolder().getItemCount());
		assertTrue(new File(dir, "license.agendalicense").exists());
		agenda.stop();
		assertEquals(0, agenda.getScheduleWindowManager().getWindowCount());

		// This answer is created before the second start and must stay unpressed; it is then
		// cancelled so its 50 ms timer stops re-arming.
		AgendaTestSupport.Answer welcome = AgendaTestSupport.answer("Welcome to Agenda", "OK");
		agenda = AgendaTestSupport.start(dir);
		assertFalse(welcome.pressed);
		welcome.cancelled = true;
		container = AgendaTestSupport.window(agenda).getContainer();
		// The root goal keeps its id only if the second start reopened the book stored by the
		// first start rather than creating a new one.
		assertEquals(root.getId(), container.getBookshelf().getDefaultBook().getRootGoal().getId());
		agenda.stop();
	}

	/** New Goal adds a child of the selected goal and stores the name typed in place, cut to 255 characters. */
	@Test
	public void newGoalIsNamedInPlaceAndStored() throws Exception {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleContainer container = AgendaTestSupport.window(agenda).getContainer();
		Tree tree = container.getGoalTreeComponent().getViewer().getTree();
		tree.setFocus();
		Goal root = container.getBookshelf().getDefaultBook().getRootGoal();
		container.getGoalTreeComponent().setSelection(new StructuredSelection(root));
		CreateGoalAction action = new CreateGoalAction(container);
		assertTrue(action.isEnabled());
		action.run();

		// The inline editor is the first child of the first composite the tree holds, so this cast
		// depends on the editor being built that way.
		Text text = (Text) ((Composite) tree.getChildren()[0]).getChildren()[0];
		// Forty repetitions of an eight-letter word give 320 characters, 65 more than the 255 that
		// are kept.
		String name = "Exercise".repeat(40);
		text.setText(name);
		// Both answers have to be created before Return, because the dialogs they answer open
		// while the edit is being committed.
		AgendaTestSupport.Answer cut = AgendaTestSupport.answer("Title too long", "OK");
		AgendaTestSupport.Answer error = AgendaTestSupport.answer("Error", "Continue");
		Event event = new Event();
		event.detail = SWT.TRAVERSE_RETURN;
		text.notifyListeners(SWT.Traverse, event);
		// Cancelling both stops their timers, including the one whose dialog is expected never to
		// appear.
		cut.cancelled = error.cancelled = true;
		assertTrue(cut.pressed && !error.pressed);
		assertEquals(name.substring(0, 255), ((Goal) root.getChildren().get(0)).getTitle());

		// The database is read directly with JDBC, so this checks what was written to the file and
		// not only the in-memory goal.
		String url = "jdbc:hsqldb:file:" + new File(folder.getRoot(), "user/AppointmentBook/AppointmentBook").getPath();
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
			PreparedStatement statement = connection.prepareStatement("SELECT title FROM Goal WHERE parentId = ?")) {
			statement.setInt(1, root.getId());
			ResultSet result = statement.executeQuery();
			assertTrue(result.next());
			assertEquals(name.substring(0, 255), result.getString(1));
		}
		agenda.stop();
	}

	/** A tree viewer edits an item in place, and Return stores the text, before any edit listener is added. */
	@Test
	public void treeViewerEditsWithoutAnEditListener() {
		Shell shell = new Shell(Display.getDefault());
		TreeViewer viewer = new TreeViewer(shell);
		TreeItem item = new TreeItem(viewer.getTree(), SWT.NONE);
		// No edit listener has been added at this point, which is the case under test.
		viewer.editItem(item);
		Text text = (Text) ((Composite) viewer.getTree().getChildren()[0]).getChildren()[0];
		text.setText("Exercise");
		Event event = new Event();
		event.detail = SWT.TRAVERSE_RETURN;
		text.notifyListeners(SWT.Traverse, event);
		assertEquals("Exercise", item.getText());
		assertFalse(viewer.isEditing());
		shell.dispose();
	}

	/** A book whose weekly appointment has an empty repeat amount, stored as 0 weeks, opens again. */
	@Test
	public void bookWithAnEmptyRepeatAmountOpens() throws Exception {
		String dir = folder.getRoot().getPath();
		// The first run stores the appointment and exits with status 5. The second run only starts
		// Agenda on the same folder, so it succeeds only if the stored book opens. The title "-"
		// matches no dialog, so "pressed false" is expected.
		assertEquals("5 pressed false", AgendaTestSupport.runInOtherProcess(AgendaStartTest.class, dir, "-", "OK"));
		assertEquals("5 pressed false", AgendaTestSupport.runInOtherProcess(AgendaTestSupport.class, dir, "-", "OK"));
	}

	/** Stores a weekly appointment begun yesterday whose repeat amount was left empty, as the Repeat tab stores it. */
	public static void main(String[] args) {
		Agenda agenda = AgendaTestSupport.startPressing(args);
		AppointmentBook book = AgendaTestSupport.window(agenda).getContainer().getBookshelf().getDefaultBook();
		// The start is one day back, 86,400,000 ms, so the weekly series has already begun when
		// the book reopens.
		book.createAppointment(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000L), null,
			new TimePeriod("0 Weeks"), new Duration(1, 0, 0), "Gym", null);
		book.getEditingContext().saveAllChanges();
		// Status 5 tells the parent process that the save finished; the shutdown hook from
		// startPressing still prints the answer's state.
		System.exit(5);
	}
}
