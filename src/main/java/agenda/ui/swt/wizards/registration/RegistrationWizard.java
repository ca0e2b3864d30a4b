package agenda.ui.swt.wizards.registration;

import agenda.Agenda;
import agenda.model.LicenseProperties;

import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

/**
 * Registers Agenda with the license file the user was sent. A license whose digest is valid is
 * stored where Agenda loads it and becomes Agenda's license.
 */
public class RegistrationWizard extends Wizard {

    private RegistrationPage page;

    public RegistrationWizard() {
        super();
        setWindowTitle("Register");
    }

    public void addPages() {
        page = new RegistrationPage();
        addPage(page);
    }

    /**
     * Stores the license in the app and user data directories, as the trial license is; either
     * copy is enough. Agenda's license object then takes over its data.
     */
    public boolean performFinish() {
        LicenseProperties license = page.getLicense();
        boolean saved = false;
        Throwable exception = null;

        if (license == null || !license.isDigestValid()) {
            return false;
        }

        Agenda agenda = (Agenda) Application.getInstance();

        try {
            license.store(agenda.getAppLicenseFilename());
            saved = true;
        } catch (Throwable th) {
            exception = th;
        }
        try {
            license.store(agenda.getUserLicenseFilename());
            saved = true;
        } catch (Throwable th) {
            exception = th;
        }

        if (!saved) {
            MessageDialog.openError(getShell(), "License Error", "Could not save license: "
                + exception.getLocalizedMessage() + ".  Please contact technical support.");
            return false;
        }

        LicenseProperties current = agenda.getLicense();
        current.clear();
        current.putAll(license);
        return true;
    }
}
