/*
 * Writes a licence whose digest is a fixed string set directly rather than computed from its
 * fields. It then types file paths into the registration page's text field and checks that the
 * page keeps no licence, shows an error and blocks finishing, first for that file and then for a
 * path with no file behind it.
 */
package agenda.ui.swt.wizards.registration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import agenda.model.LicenseProperties;
import agenda.model.LicenseType;

import java.io.File;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class RegistrationWizardTest {

	/** A licence file whose digest does not match its data, or no readable file, is refused with a message. */
	@Test
	public void licenseWithWrongDigestIsRefused() throws Exception {
		LicenseProperties sent = new LicenseProperties();
		sent.setType(LicenseType.Professional);
		sent.setSerialNumber(4711);
		sent.setOwnerLastName("Sample");
		sent.setDigest("AAAAAAAAAAAAAAAAAAAAAAAAAAA=");
		File file = File.createTempFile("license", ".agendalicense");
		file.deleteOnExit();
		sent.store(file.getPath());

		// Creates the SWT display on this thread before any widget is built.
		Display.getDefault();
		RegistrationWizard wizard = new RegistrationWizard();
		WizardDialog dialog = new WizardDialog(null, wizard);
		dialog.create();
		try {
			RegistrationPage page = (RegistrationPage) wizard.getStartingPage();
			Text fileText = null;
			// The text field is found by its type; if the page held several, the last one would be
			// used.
			for (Control child : ((Composite) page.getControl()).getChildren()) {
				if (child instanceof Text) {
					fileText = (Text) child;
				}
			}

			// Setting the text alone is enough to make the page read the file, so no button is
			// pressed.
			fileText.setText(file.getPath());
			assertNull(page.getLicense());
			assertNotNull(page.getErrorMessage());
			assertFalse(wizard.canFinish());
			assertFalse(wizard.performFinish());

			fileText.setText(file.getPath() + ".missing");
			assertNotNull(page.getErrorMessage());
			assertFalse(wizard.canFinish());
		} finally {
			dialog.close();
		}
	}
}
