package agenda.ui.swt.actions;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Goal;
import agenda.model.dbo.Recurrence;
import agenda.ui.swt.viewers.IScheduleComponent;
import agenda.ui.swt.viewers.IScheduleContainer;
import agenda.ui.swt.windows.AppointmentChangeDialog;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.swt.actions.SelectionListenerAction;
import com.pelnovio.swt.controller.Application;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This is an action for deleting appointments and goals.
 */
public class DeleteAction extends SelectionListenerAction {


    // Public Constructors
    /**
     * Create a new delete action.
     */
    public DeleteAction(IScheduleContainer theContainer) {
        super("Delete");

        if (theContainer == null) {
            throw new NullPointerException("theContainer cannot be null");
        }

        container = theContainer;
        container.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                DeleteAction.this.selectionChanged(event);
            }
        });
        selectionChanged((IStructuredSelection) container.getSelection());
    }


    // Private Variables
    /**
     * Schedule container for the action.
     */
    private IScheduleContainer container;


    // Protected Methods
    /**
     * Deletes the selected appointment occurrences. For
     * recurring appointments, a dialog asks whether the
     * occurrence, the future occurrences or the whole
     * appointment should be deleted.
     */
    protected void deleteAppointments(IStructuredSelection theSelection) {
        // Determine if the appointments are recurring or one-shot
        HashSet databases = new HashSet();
        // Set if any selected appointment repeats. One dialog answer then applies to the whole
        // selection.
        boolean recurring = false;
        // Taken before the dialog, which leaves no control with focus until the window is
        // active again.
        IScheduleComponent focusComponent = container.getFocusComponent();

        for (Iterator iterator = theSelection.iterator(); iterator.hasNext(); ) {
            IAppointmentOccurrence occurrence =
                (IAppointmentOccurrence) iterator.next();

            // Collects each distinct editing context, so each is saved once after all the
            // deletions.
            databases.add(
                occurrence.getRecurrence().getEditingContext());

            if (occurrence.getAppointment().repeats()) {
                recurring = true;
            }
        }

        // Determine type of deletion
        int action = AppointmentChangeDialog.openDelete(
            container.getShell(), theSelection.size() == 1, recurring);

        // CANCEL skips the deletion entirely. CURRENT, FUTURE and ALL pick the occurrence, this
        // and later occurrences, or the whole appointment.
        if (action != AppointmentChangeDialog.CANCEL) {
            // Perform deletion action
            for (Iterator iterator = theSelection.iterator(); iterator.hasNext(); ) {
                IAppointmentOccurrence occurrence =
                    (IAppointmentOccurrence) iterator.next();
                Recurrence recurrence = occurrence.getRecurrence();

                // Non-repeating recurrences are deleted outright, whatever the dialog answer.
                if (recurrence.repeats()) {
                    switch (action) {
                        case AppointmentChangeDialog.CURRENT: {
                            // Add an exception date for the occurrence
                            recurrence.addRecurrenceException(occurrence.getStart());
                            break;
                        }

                        case AppointmentChangeDialog.FUTURE: {
                            // Ends the series at this occurrence. The added exception also drops
                            // the occurrence at deleteDate itself.
                            Date deleteDate = occurrence.getStart();

                            recurrence.setLastOccurrence(deleteDate);
                            recurrence.addRecurrenceException(deleteDate);
                            break;
                        }

                        case AppointmentChangeDialog.ALL: {
                            // Delete the whole appointment
                            occurrence.getAppointment().delete();
                            break;
                        }

                        default: {
                            // Any other answer throws, and run reports it.
                            throw new IllegalStateException("Unknown action: " +
                                action);
                        }
                    }
                }

                else {
                    recurrence.delete();
                }
            }

            // Save the changes in every editing context involved
            for (Iterator iterator = databases.iterator(); iterator.hasNext(); ) {
                ((EditingContext) iterator.next()).saveAllChanges();
            }

            // Only the focus component is refreshed here. Goal deletion refreshes the whole
            // container.
            focusComponent.refresh();
        }
    }


    /**
     * Deletes the selected goal. If there are any
     * appointments associated with the goal, a dialog
     * is presented asking if those should be deleted
     * as well.
     */
    protected void deleteGoals(IStructuredSelection theSelection) {
        // Get the row to remove
        Goal goal = (Goal) theSelection.getFirstElement();
        // Used only for the message wording. For example, 3 gives "and its 3 children". The
        // prompts use the first selected goal only.
        int descendentCount = goal.getTotalChildCount();
        String goalTitle = "Delete goal";
        String goalText;

        // Goal text
        if (descendentCount == 0) {
            goalText = "Really delete goal '" + goal.getTitle() + "'?";
        }

        else if (descendentCount == 1) {
            goalText = "Really delete goal '" + goal.getTitle() +
                "' and its child goal?";
        }

        else {
            goalText = "Really delete goal '" + goal.getTitle() +
                "' and its " + descendentCount + " children?";
        }

        // See if we should really delete the goal
        if (MessageDialog.openConfirm(
            container.getShell(), goalTitle, goalText)) {

            // Zero appointments skips the second prompt, and the appointments flag stays false.
            int appointmentCount = goal.getTotalAppointmentCount();
            String appointmentTitle = "Delete appointment";
            String appointmentText = null;
            boolean deleteAppointments;

            // Appointment text
            if (appointmentCount == 1) {
                if (descendentCount == 0) {
                    appointmentText = "Also delete the appointment that belonged to the goal?";
                }

                else {
                    appointmentText = "Also delete the appointment that belonged to the goals?";
                }
            }

            else if (appointmentCount > 1) {
                if (descendentCount == 0) {
                    appointmentText = "Also delete the " + appointmentCount +
                        " appointments that belonged to the goal?";
                }

                else {
                    appointmentText = "Also delete the " + appointmentCount +
                        " appointments that belonged to the goals?";
                }
            }

            // Show the user the confirmation dialog if necessary
            if (appointmentText != null) {
                deleteAppointments = MessageDialog.openQuestion(
                    container.getShell(), appointmentTitle, appointmentText);
            }

            else {
                deleteAppointments = false;
            }

            // Delete all the selected goals, saving changes
            HashSet databases = new HashSet();

            for (Iterator iterator = theSelection.iterator(); iterator.hasNext(); ) {
                Goal currentGoal = (Goal) iterator.next();

                databases.add(
                    currentGoal.getEditingContext());
                // One answer to the appointment prompt applies to every selected goal.
                currentGoal.delete(deleteAppointments);
            }

            for (Iterator iterator = databases.iterator(); iterator.hasNext(); ) {
                ((EditingContext) iterator.next()).saveAllChanges();
            }

            // Keep the container up to date
            container.refresh();
        }
    }


    /**
     * Delete the currently selected goals and appointments.
     */
    public void run() {
        try {
            IStructuredSelection selection =
                (IStructuredSelection) container.getSelection();

            if (selection.size() > 0) {
                // The first element decides the branch. The delete methods cast every element to
                // that same type.
                Object selected = selection.getFirstElement();

                if (selected instanceof Goal) {
                    deleteGoals(selection);
                }

                else if (selected instanceof IAppointmentOccurrence) {
                    deleteAppointments(selection);
                }
            }
        }

        catch (Throwable t) {
            Application.getInstance().reportError(t);
        }
    }


    /**
     * Every element is cast to Goal, so a mixed selection throws ClassCastException here.
     */
    protected boolean selectionContainsRootGoal(IStructuredSelection theSelection) {
        for (Iterator iterator = theSelection.iterator(); iterator.hasNext(); ) {
            Goal goal = (Goal) iterator.next();

            if (goal.isRoot()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Enabled for selections of non-root goals or of
     * appointment occurrences.
     */
    protected boolean updateSelection(IStructuredSelection theSelection) {
        if (super.updateSelection(theSelection) && (theSelection.size() > 0)) {
            Object selected = theSelection.getFirstElement();

            if (selected instanceof Goal) {
                // A single root goal anywhere in the selection disables the action.
                return !selectionContainsRootGoal(theSelection);
            }

            else if (selected instanceof IAppointmentOccurrence) {
                // Selection has appointments so enable the action
                return true;
            }

            else {
                // Unrecognised element types throw instead of disabling the action.
                throw new IllegalStateException("Unknown selection type: "
                    + selected.getClass());
            }
        }

        return false;
    }

}
