/*
 * Shows the license dialog over the active shell and closes it once open() returns.
 */
package agenda.ui.swt.actions;

import agenda.ui.swt.windows.LicenseDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

public class LicenseAction
    extends Action {

    public LicenseAction() {
        super("&License...");
        setToolTipText("Display the license");
    }

    //// Overrides Action ////////////////////

    public void run() {
        LicenseDialog dialog;

        // Display.getCurrent() is non-null only on a UI thread, so run() must be called from the
        // SWT event thread.
        dialog = new LicenseDialog(Display.getCurrent().getActiveShell());
        dialog.open();
        dialog.close();
    }

}
