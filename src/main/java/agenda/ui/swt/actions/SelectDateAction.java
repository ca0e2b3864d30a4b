/*
 * Lets the user pick a date for a schedule container through a date chooser dialog. On OK it sets
 * the container's date and returns keyboard focus to the container's active component. Container,
 * parent shell and selection mode can each be replaced through setters, and run() reads them when
 * called, so a change applies from the next run.
 */
package agenda.ui.swt.actions;

import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.widgets.DateChooser;
import com.pelnovio.swt.windows.DateChooserDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SelectDateAction
    extends Action {

    /**
     * Must be non-null by the time run() is called, because run() dereferences it without a check.
     */
    private IScheduleContainer container;
    /**
     * The constructor always replaces this initial DAY with its argument.
     */
    private int                selectionMode = DateChooser.DAY;
    /**
     * Parent of the date chooser dialog; it can be swapped through setParentShell.
     */
    private Shell              parentShell;

    public SelectDateAction(IScheduleContainer theSchedule,
                            Shell theParentShell,
                            int theSelectionMode) {
        super("&Select Date...");
        setImageDescriptor(Application.getInstance().getImageCache().getDescriptor("calendar.gif"));
        setToolTipText("Change the schedule's date");
        container = theSchedule;
        parentShell = theParentShell;
        selectionMode = theSelectionMode;
    }

    //// Accessing ///////////////////////////

    public IScheduleContainer getContainer() {
        return container;
    }

    public Shell getParentShell() {
        return parentShell;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    //// Overrides Action ////////////////////

    public void run() {
        DateChooserDialog dateChooser;

        // The dialog starts from the container's current date and start hour, in the selection
        // mode given at construction or set later.
        dateChooser = new DateChooserDialog(parentShell,
                                            selectionMode,
                                            container.getScheduleDate(),
                                            container.getStartHour());
        dateChooser.open();
        dateChooser.close();

        // Any result other than OK leaves the date and focus unchanged.
        if (dateChooser.getReturnCode() == Window.OK) {
            container.setScheduleDate(dateChooser.getSelectedDate());
            // Focus is forced back onto the active component's focus control instead of staying
            // wherever the dialog left it.
            container.getActiveComponent().getFocusControl().forceFocus();
        }
    }

    //// Building ////////////////////////////

    public void setContainer(IScheduleContainer newContainer) {
        container = newContainer;
    }

    public void setParentShell(Shell newShell) {
        parentShell = newShell;
    }

    public void setSelectionMode(int newSelectionMode) {
        selectionMode = newSelectionMode;
    }

}
