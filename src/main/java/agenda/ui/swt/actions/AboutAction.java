package agenda.ui.swt.actions;

import agenda.ui.swt.windows.AboutDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * This is a simple action that shows the about box
 * for the application.
 */
public class AboutAction extends Action {

    public AboutAction() {
        super("&About...");
        this.setToolTipText("Get information about the application");
    }


    public void run() {
        // Must run on the SWT UI thread; the about box is parented to whichever shell is active
        // there.
        AboutDialog dialog = new AboutDialog(
            Display.getCurrent().getActiveShell());

        dialog.open();
        dialog.close();
    }
}
