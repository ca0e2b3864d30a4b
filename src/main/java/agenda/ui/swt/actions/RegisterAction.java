/*
 * Opens the registration wizard. It first asks for confirmation when the current license is a paid
 * registration that is still in force. Any failure is passed to the application's error reporter
 * rather than thrown.
 */
package agenda.ui.swt.actions;

import agenda.Agenda;
import agenda.model.LicenseProperties;
import agenda.model.LicenseType;
import agenda.ui.swt.wizards.registration.RegistrationWizard;

import com.pelnovio.swt.controller.Application;

import java.util.Date;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class RegisterAction
    extends Action {

    public RegisterAction() {
        super("&Register...");
        setToolTipText("Register your license");
    }

    //// Overrides Action ////////////////////

    public void run() {
        boolean confirmed;
        LicenseProperties props;
        LicenseType type;
        Date expires;

        // Starts true, so trial licenses and expired ones go straight to the wizard.
        confirmed = true;

        try {
            props = ((Agenda) Application.getInstance()).getLicense();
            type = props.getType();
            expires = props.getExpires();

            // Only an active, non-trial registration needs confirmation
            // before it is replaced.
            if (!(type == LicenseType.RegularTrial ||
                    type == LicenseType.ExtendedTrial ||
                    (expires != null && !expires.after(new Date())))) {
                // A non-trial license whose expiry is null or in the future asks first. One whose
                // expiry is at or before the current instant does not, because !after(now) counts
                // an expiry equal to now as expired.
                confirmed = MessageDialog.openConfirm(
                        Display.getCurrent().getActiveShell(),
                        "Already registered",
                        "You are already registered.  Replace existing registration with new one?");
            }

            if (confirmed) {
                RegistrationWizard w = new RegistrationWizard();
                // A null parent makes the wizard dialog a top-level shell.
                WizardDialog wizardDialog = new WizardDialog(null, w);
                wizardDialog.create();
                wizardDialog.open();
                wizardDialog.close();
            }
        } catch (Throwable t) {
            // Any Throwable, including a runtime failure inside the wizard, is reported here
            // instead of escaping the action.
            Application.getInstance().reportError(t);
        }
    }

}
