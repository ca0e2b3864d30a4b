/*
 * Opens an edit dialog for the first item selected in a schedule container, either a goal or an
 * appointment occurrence. The constructor registers a listener on the container so
 * `updateSelection` enables the action only while the first selected element is a goal or an
 * occurrence, and it runs that check once for the starting selection. `run` sends the element to
 * the matching dialog helper; when the dialog closes with OK, the helper refreshes the container.
 * Any exception is passed to the application's error reporter.
 */
package agenda.ui.swt.actions;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Goal;
import agenda.ui.swt.viewers.IScheduleContainer;
import agenda.ui.swt.windows.AppointmentDialog;
import agenda.ui.swt.windows.GoalDialog;

import com.pelnovio.swt.actions.SelectionListenerAction;
import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This action lets the user edit the properties of a goal
 * or appointment.
 */
public class EditPropertiesAction extends SelectionListenerAction {


    // Public Constructors
    /**
     * Create a new edit properties action.
     */
    public EditPropertiesAction(IScheduleContainer theContainer) {
        super("Properties...");

        if (theContainer == null) {
            throw new NullPointerException("theContainer cannot be null");
        }

        container = theContainer;
        container.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                EditPropertiesAction.this.selectionChanged(event);
            }
        });
        // Sets the enabled state for the selection that exists before any change event arrives.
        selectionChanged((IStructuredSelection) container.getSelection());
    }


    // Private Variables
    /**
     * Schedule container for the action.
     */
    private IScheduleContainer container;


    // Public Methods
    /**
     * Edit the first selected goal or appointment.
     */
    public void run() {
        try {
            IStructuredSelection selection =
                (IStructuredSelection) container.getSelection();

            // An empty selection does nothing; if it has several elements, only the first is
            // edited.
            if (selection.size() > 0) {
                if (selection.getFirstElement() instanceof Goal) {
                    editGoalProperties((Goal) selection.getFirstElement());
                }

                else {
                    // Only works on single appointments
                    editAppointmentProperties((IAppointmentOccurrence) selection.getFirstElement());
                }
            }
        }

        catch (Throwable t) {
            Application.getInstance().reportError(t);
        }
    }


    // Private Methods
    private void editAppointmentProperties(IAppointmentOccurrence theAppointment) {
        AppointmentDialog dialog =
            new AppointmentDialog(container.getShell(), theAppointment);
        int result = dialog.open();

        dialog.close();

        // After OK the schedule jumps to the occurrence's start, so an edited appointment stays in
        // view even if its date was changed; on cancel nothing is refreshed.
        if (result == Dialog.OK) {
            container.setScheduleDate(theAppointment.getStart());
            container.refresh();
        }
    }


    private void editGoalProperties(Goal theGoal) {
        GoalDialog dialog = new GoalDialog(
            container.getShell(), theGoal);
        int result = dialog.open();

        dialog.close();

        if (result == Dialog.OK) {
            // Goals have no date, so only a refresh is needed, with no change of schedule date.
            container.refresh();
        }
    }


    /**
     * Enable or disable the actions based on whether or not
     * the current selection is recognized.
     */
    protected boolean updateSelection(IStructuredSelection theSelection) {
        if (super.updateSelection(theSelection) && (theSelection.size() > 0)) {
            Object selected = theSelection.getFirstElement();

            // Any other element type disables the action, which keeps `run` from casting an
            // unknown element to an occurrence.
            return (selected instanceof Goal) || (selected instanceof IAppointmentOccurrence);
        }

        return false;
    }

}
