/*
 * Runs the open-database wizard in a dialog and keeps the dialog's return code. After run() the
 * caller can then ask getReturnCode() how the wizard ended.
 */
package agenda.ui.swt.actions;

import agenda.ui.swt.wizards.opendb.OpenDatabaseWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;

public class OpenDatabaseAction
    extends Action {

    /**
     * Stays 0 until run() completes; afterwards it holds the WizardDialog's return code.
     */
    private int f_returnCode;

    public OpenDatabaseAction() {
        super("&Open Database@Ctrl+O");
        setToolTipText("Open a database");
    }

    //// Accessing ///////////////////////////

    public int getReturnCode() {
        return f_returnCode;
    }

    //// Building ////////////////////////////

    protected void setReturnCode(int returnCode) {
        f_returnCode = returnCode;
    }

    //// Overrides Action ////////////////////

    public void run() {
        OpenDatabaseWizard wizard;
        WizardDialog dialog;

        wizard = new OpenDatabaseWizard();
        // A null parent makes the wizard dialog a top-level shell.
        dialog = new WizardDialog(null, wizard);

        dialog.create();
        dialog.open();
        dialog.close();

        // Read after close(), so it reflects how the user left the wizard.
        setReturnCode(dialog.getReturnCode());
    }

}
