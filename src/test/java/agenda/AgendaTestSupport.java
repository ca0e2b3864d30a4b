package agenda;

import agenda.ui.swt.windows.ScheduleWindow;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Starts Agenda the way main does, in a folder of its own, and answers its
 * modal dialogs through the display's event queue.
 */
public class AgendaTestSupport {

	/** A button to press in the next shell with the given title. */
	public static class Answer implements Runnable {
		private final String title;
		private final String button;
		public boolean pressed;
		public boolean cancelled;

		Answer(String title, String button) {
			this.title = title;
			this.button = button;
		}

		public void run() {
			Display display = Display.getCurrent();
			for (Shell shell : display.getShells()) {
				Button b = shell.isVisible() && title.equals(shell.getText()) ? find(shell, button) : null;
				if (b != null) {
					pressed = true;
					b.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			if (!cancelled) {
				display.timerExec(50, this);
			}
		}
	}

	/** Starts Agenda with its data directories in dir, pressing OK on the trial welcome if it shows. */
	public static Agenda start(File dir) {
		System.setProperty("app.data.directory", dir.getPath());
		System.setProperty("app.user.data.directory", new File(dir, "user").getPath());
		Agenda agenda = new Agenda(Display.getDefault());
		Answer welcome = answer("Welcome to Agenda", "OK");
		agenda.initialize();
		welcome.cancelled = true;
		return agenda;
	}

	public static ScheduleWindow window(Agenda agenda) {
		return (ScheduleWindow) agenda.getScheduleWindowManager().getWindows()[0];
	}

	/** Presses button in the next shell titled title that opens. */
	public static Answer answer(String title, String button) {
		Answer answer = new Answer(title, button);
		Display.getCurrent().timerExec(50, answer);
		return answer;
	}

	/** Dispatches events until condition holds, at most five seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		return condition.getAsBoolean();
	}

	static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText().replace("&", ""))) {
			return (Button) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button b = find(child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
