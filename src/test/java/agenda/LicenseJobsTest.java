package agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence checks at start, on the 30-day trial licence that Agenda itself created. Each start
 * runs in a JVM of its own; later days are reached by moving that JVM's clock ahead (faketime).
 */
public class LicenseJobsTest {

	private static final String[] LICENSES = {"license.agendalicense", "user/license.agendalicense"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Starts Agenda days later on the folder, pressing button in the dialog titled title. */
	private String start(int days, String title, String button) throws Exception {
		return AgendaTestSupport.runDaysLater(days, AgendaTestSupport.class, folder.getRoot().getPath(), title, button);
	}

	/** One reminder for all the points passed since the last one, none until the next point, urgent from 3 days. */
	@Test
	public void trialCountdownRemindsOncePerPointsPassed() throws Exception {
		assertEquals("5 pressed false null", start(0, "Evaluation Period", "Later"));
		String result = start(20, "Evaluation Period", "Later");
		assertTrue(result, result.startsWith("5 pressed true") && result.contains("continue to work for 10 days"));
		assertEquals("5 pressed false null", start(20, "Evaluation Period", "Later"));
		result = start(28, "Evaluation Period", "Later");
		assertTrue(result, result.startsWith("5 pressed true") && result.contains("expires in only 2 days!"));
	}

	/**
	 * A trial past its end date stops after "Evaluation Ended"; an altered licence file exits with 1
	 * after "License Error"; a book made under another evaluation is refused with "Database Error".
	 */
	@Test
	public void startStopsOnExpiredAlteredOrForeignLicense() throws Exception {
		File dir = folder.getRoot();
		assertTrue(start(0, "-", "-").startsWith("5 pressed false"));
		assertTrue(start(31, "Evaluation Ended", "Quit").startsWith("0 pressed true"));

		for (String name : LICENSES) {
			Path path = new File(dir, name).toPath();
			Files.write(path, new String(Files.readAllBytes(path)).replace("ownerLastName=Customer", "ownerLastName=Customers").getBytes());
		}
		assertTrue(start(0, "License Error", "Quit").startsWith("1 pressed true"));

		for (String name : LICENSES) {
			Files.delete(new File(dir, name).toPath());
		}
		Files.delete(new File(dir, "user/preferences.properties").toPath());
		assertTrue(start(0, "Database Error", "Quit").startsWith("0 pressed true"));
	}
}
