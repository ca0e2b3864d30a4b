package agenda;

import agenda.ui.swt.windows.ScheduleWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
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
		/** The message of the shell in which the button was pressed. */
		public String message;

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
					Control label = find(shell, Label.class, 1);
					message = label != null ? ((Label) label).getText() : "";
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

	/** Runs action on the next shell titled title that becomes the active one. */
	static void onShell(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(50, new Runnable() {
			public void run() {
				Shell shell = display.getActiveShell();
				if (shell == null || !title.equals(shell.getText())) {
					display.timerExec(50, this);
					return;
				}
				action.accept(shell);
			}
		});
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

	/**
	 * Runs main of the given class in another JVM with args; returns its exit status and whether it
	 * printed "pressed true".
	 */
	public static String runInOtherProcess(Class<?> type, String... args) throws Exception {
		String result = runDaysLater(0, type, args);
		return result.substring(0, result.indexOf(' ')) + " pressed " + result.contains("pressed true");
	}

	/**
	 * Runs main of the given class in another JVM whose clock is the given number of days ahead
	 * (through faketime); returns its exit status and what it printed.
	 */
	public static String runDaysLater(int days, Class<?> type, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		if (days > 0) {
			command.addAll(java.util.Arrays.asList("faketime", "-f", "+" + days + "d"));
		}
		command.addAll(java.util.Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
			type.getName()));
		command.addAll(java.util.Arrays.asList(args));
		File output = File.createTempFile("agenda", ".out");
		output.deleteOnExit();
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT)
			.redirectOutput(output);
		builder.environment().put("FAKETIME_DONT_FAKE_MONOTONIC", "1");
		Process process = builder.start();
		if (!process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) {
			process.destroyForcibly().waitFor();
		}
		return process.exitValue() + " " + new String(java.nio.file.Files.readAllBytes(output.toPath())).trim();
	}

	/**
	 * Starts Agenda on the folder args[0], pressing args[2] in the dialog titled args[1]; whether it
	 * was pressed is printed when the JVM exits.
	 */
	public static Agenda startPressing(String[] args) {
		Display.getDefault();
		Answer answer = answer(args[1], args[2]);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("pressed " + answer.pressed + " " + answer.message)));
		return start(new File(args[0]));
	}

	/** As startPressing, in another JVM; the exit status is 5 if Agenda then runs. */
	public static void main(String[] args) {
		startPressing(args);
		System.exit(5);
	}

	/** The action of the given class in the window's menu with the given id. */
	static <T> T menuAction(ScheduleWindow window, String menu, Class<T> type) {
		IMenuManager manager = (IMenuManager) window.getMenuBarManager().find(menu);
		for (IContributionItem item : manager.getItems()) {
			if (item instanceof ActionContributionItem && type.isInstance(((ActionContributionItem) item).getAction())) {
				return type.cast(((ActionContributionItem) item).getAction());
			}
		}
		return null;
	}

	/** The index-th control of the given class in the tree under control, depth first. */
	static Control find(Control control, Class<?> type, int index) {
		List<Control> found = new ArrayList<>();
		collect(control, type, found);
		return index < found.size() ? found.get(index) : null;
	}

	private static void collect(Control control, Class<?> type, List<Control> found) {
		if (type.isInstance(control)) {
			found.add(control);
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child, type, found);
			}
		}
	}
}
