/*
 * Checks a goal's Edit > Properties, the Help > License and Help > About dialogs, and the Help
 * Topics and Purchase pages, each on an Agenda started in a fresh temporary folder. Dialog answers
 * are registered with AgendaTestSupport.onShell before the menu action that opens the dialog runs.
 * Stored goal values are read back through JDBC from the book's HSQLDB file. The page test starts
 * this class's main in a second JVM whose freedesktop settings make every HTML page open through a
 * shell command that appends the page path to a file.
 */
package agenda;

import static agenda.AgendaTestSupport.find;
import static agenda.AgendaTestSupport.menuAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.ui.swt.actions.EditPropertiesAction;
import agenda.ui.swt.actions.HelpAction;
import agenda.ui.swt.actions.LicenseAction;
import agenda.ui.swt.actions.PurchaseAction;
import agenda.ui.swt.viewers.ScheduleContainer;
import agenda.ui.swt.windows.ScheduleWindow;

import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GoalAndHelpJobsTest {

	/**
	 * Each test gets its own root folder for Agenda's licence, preferences and book files; JUnit
	 * deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Edit > Properties stores a goal's title, priority, default reminder and note; the Summary shows its scheduled time. */
	@Test
	public void goalPropertiesAreStoredAndSummaryShowsScheduledTime() throws Exception {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleWindow window = AgendaTestSupport.window(agenda);
		ScheduleContainer container = window.getContainer();
		AppointmentBook book = container.getBookshelf().getDefaultBook();
		Goal goal = new Goal(book.getEditingContext(), book.getRootGoal(), "Work");
		goal.insert();
		List<String> childChanges = new ArrayList<String>();
		// Records the property names of events that reach the root goal with the child goal as
		// source, so the test can show that a child's title change is passed on to its parent's
		// listeners.
		book.getRootGoal().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (event.getSource() == goal) {
					childChanges.add(event.getPropertyName());
				}
			}
		});
		// Only the hour is set, so the appointment runs from 9 o'clock today, at the current
		// minute, for one hour thirty.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 9);
		book.createAppointment(today.getTime(), new Duration(1, 30, 0), "Meeting", goal);
		book.getEditingContext().saveAllChanges();
		container.refresh();
		// Selecting the root goal fills the Summary with its children: one row, "Work", with its
		// scheduled time "1:30".
		container.getGoalTreeComponent().setSelection(new StructuredSelection(book.getRootGoal()));
		Table summary = (Table) find(window.getShell(), Table.class, 0);
		assertEquals("Work 1:30", summary.getItem(0).getText(0) + " " + summary.getItem(0).getText(1));

		// The tree gets the focus first because menu actions follow the selection of the focused
		// component, so Edit > Properties acts on the goal.
		container.getGoalTreeComponent().getViewer().getTree().setFocus();
		container.getGoalTreeComponent().setSelection(new StructuredSelection(goal));
		AgendaTestSupport.onShell("Goal Properties", shell -> {
			((Text) find(shell, Text.class, 0)).setText("Meetings");
			((Text) find(shell, Text.class, 1)).setText("2");
			// SWT's setSelection sends no Selection event, so one is sent by hand for the dialog's
			// listeners to see the reminder box checked.
			Button remind = (Button) find(shell, Button.class, 1);
			remind.setSelection(true);
			remind.notifyListeners(SWT.Selection, new Event());
			((Text) find(shell, Text.class, 2)).setText("30");
			((Text) find(shell, Text.class, 3)).setText("Weekly");
			AgendaTestSupport.find(shell, "OK").notifyListeners(SWT.Selection, new Event());
		});
		// Running the action opens the Goal Properties dialog, which the handler above fills in
		// and confirms with OK.
		menuAction(window, "EditMenu", EditPropertiesAction.class).run();
		// Tree item 0 is the root goal; its first child is the renamed goal.
		assertEquals("Meetings", container.getGoalTreeComponent().getViewer().getTree().getItem(0).getItem(0).getText());
		// The "30" typed into the third text field becomes a reminder period of 30 minutes.
		assertEquals(new TimePeriod(30, TimeInterval.Minute), goal.getReminderPeriod());
		assertTrue(childChanges.toString(), childChanges.contains("title"));

		// Reads the row straight from the book's database file, so the check covers what was saved
		// and not only the objects in memory.
		String url = "jdbc:hsqldb:file:" + new File(folder.getRoot(), "user/AppointmentBook/AppointmentBook").getPath();
		try (Connection connection = DriverManager.getConnection(url, "sa", "");
			PreparedStatement statement = connection.prepareStatement(
				"SELECT title, priority, reminderPeriod, note FROM Goal WHERE id = ?")) {
			statement.setInt(1, goal.getId());
			ResultSet result = statement.executeQuery();
			assertTrue(result.next());
			// The stored reminder period must read the same as the goal's TimePeriod in string
			// form, for example "Meetings 2 <period> Weekly".
			assertEquals("Meetings 2 " + goal.getReminderPeriod() + " Weekly", result.getString(1) + " "
				+ result.getInt(2) + " " + result.getString(3) + " " + result.getString(4));
		}
		agenda.stop();
	}

	/** Help > License shows the trial's end date; Help > About opens and closes, giving back the fonts it made. */
	@Test
	public void licenseShowsTrialEndAndAboutOpens() throws Exception {
		Agenda agenda = AgendaTestSupport.start(folder.getRoot());
		ScheduleWindow window = AgendaTestSupport.window(agenda);
		// A one-element array lets the lambda hand the text back, since a lambda cannot assign a
		// local variable.
		String[] shown = new String[1];
		AgendaTestSupport.onShell("License Information", shell -> {
			shown[0] = "";
			// Joins the text of every label in the dialog; the loop ends when find gives null for
			// an index past the last label.
			for (int i = 0; find(shell, Label.class, i) != null; i++) {
				shown[0] += ((Label) find(shell, Label.class, i)).getText() + " ";
			}
			AgendaTestSupport.find(shell, "OK").notifyListeners(SWT.Selection, new Event());
		});
		menuAction(window, "HelpMenu", LicenseAction.class).run();
		// The expected end date uses the default locale's LONG date format, so it matches only if
		// the dialog formats the expiry date the same way.
		String end = DateFormat.getDateInstance(DateFormat.LONG).format(agenda.getLicense().getExpires());
		assertTrue(shown[0], shown[0].contains("trial") && shown[0].contains(end));

		List<Font> fonts = new ArrayList<>();
		AgendaTestSupport.onShell("About Agenda", shell -> {
			// Collects the fonts of labels 1, 2 and 4 and of the styled text; after OK closes the
			// dialog, every one of the four must be disposed.
			for (int i : new int[] {1, 2, 4}) {
				fonts.add(find(shell, Label.class, i).getFont());
			}
			fonts.add(find(shell, StyledText.class, 0).getFont());
			AgendaTestSupport.find(shell, "OK").notifyListeners(SWT.Selection, new Event());
		});
		menuAction(window, "HelpMenu", agenda.ui.swt.actions.AboutAction.class).run();
		// Four fonts show that the handler ran on the About dialog before the checks below.
		assertEquals(4, fonts.size());
		for (Font font : fonts) {
			assertTrue(font.isDisposed());
		}
		agenda.stop();
	}

	/**
	 * Help Topics and Purchase open the manual's index and ordering pages under the program folder.
	 * They run in another JVM whose desktop opens HTML pages with a recorder.
	 */
	@Test
	public void helpTopicsAndPurchaseOpenExistingPages() throws Exception {
		// The desktop entry under data/applications runs sh, which appends its file argument (%f)
		// as one line to the "opened" file.
		File data = folder.newFolder("data", "applications");
		File opened = new File(folder.getRoot(), "opened");
		Files.write(new File(data, "record.desktop").toPath(), ("[Desktop Entry]\nType=Application\nName=Record\n"
			+ "Exec=sh -c 'echo \"$1\" >> " + opened + "' sh %f\nMimeType=text/html;\n").getBytes());
		File config = folder.newFolder("config");
		// mimeapps.list makes that entry the default application for text/html.
		Files.write(new File(config, "mimeapps.list").toPath(), "[Default Applications]\ntext/html=record.desktop\n".getBytes());
		// The child JVM runs this class's main with a fresh "agenda" folder; inheritIO shows its
		// output in the test's console.
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), GoalAndHelpJobsTest.class.getName(),
			folder.newFolder("agenda").getPath()).inheritIO();
		// newFolder("data", "applications") made data/applications, so its parent, "data", is the
		// XDG data folder.
		builder.environment().put("XDG_DATA_HOME", data.getParent());
		builder.environment().put("XDG_CONFIG_HOME", config.getPath());
		Process process = builder.start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		// The recorder can finish after the child JVM exits, so this polls for up to 50 × 100 ms =
		// 5 s until two pages are recorded.
		for (int i = 0; i < 50 && (!opened.exists() || Files.readAllLines(opened.toPath()).size() < 2); i++) {
			Thread.sleep(100);
		}

		List<String> pages = Files.readAllLines(opened.toPath());
		// main sets the application data folder to the working directory, so both pages are
		// expected under its Manual/en folder.
		String manual = new File(System.getProperty("user.dir"), "Manual/en").getPath();
		assertTrue(pages.contains(manual + "/index.html"));
		assertTrue(pages.contains(manual + "/Reference/OrderingInfo.htm"));
		// Each recorded path must name an existing file, not only a path with the expected text.
		for (String page : pages) {
			assertTrue(page, new File(page).isFile());
		}
	}

	/** Starts Agenda in args[0], then runs Help Topics and Purchase with the program folder as the application data folder. */
	public static void main(String[] args) {
		// Agenda is started before the data folder property is set; the actions then look up their
		// pages under the working directory.
		AgendaTestSupport.start(new File(args[0]));
		System.setProperty("app.data.directory", System.getProperty("user.dir"));
		new HelpAction().run();
		new PurchaseAction().run();
		// The exit value 0 is what the parent test asserts.
		System.exit(0);
	}
}
