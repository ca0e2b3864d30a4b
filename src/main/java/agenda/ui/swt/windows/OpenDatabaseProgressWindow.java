/*
 * Serves as the progress dialog in which a new schedule window opens a database: run builds the
 * window, passes itself in as the runnable context, and returns whether the open succeeded.
 */
package agenda.ui.swt.windows;

import agenda.model.AgendaDatabase;

import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenDatabaseProgressWindow extends ProgressMonitorDialog
{
    public OpenDatabaseProgressWindow(Shell shell)
    {
        super(shell);
    }

    public boolean run(AgendaDatabase database, boolean readOnly)
    {
        try {
            ScheduleWindow window = new ScheduleWindow(null);
            if (window.openWithDatabase(database, readOnly, this)) {
                return true;
            } else {
                // openWithDatabase reports failure before showing the window, so the unused window
                // is closed here.
                window.close();
            }
        } catch (Throwable e) {
            // Anything thrown while building or opening is reported through the application and
            // counts as failure.
            Application.getInstance().reportError(e);
        }
        return false;
    }
}
