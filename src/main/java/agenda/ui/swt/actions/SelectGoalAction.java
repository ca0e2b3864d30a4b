/*
 * Enabled only when the container's first selected element is an appointment occurrence whose
 * appointment has a goal. Running it selects and reveals that goal in the container's goal tree
 * and gives the tree focus. The constructor registers a listener that forwards the container's
 * selection events to the inherited selectionChanged, and it sets the starting enabled state from
 * the current selection.
 */
package agenda.ui.swt.actions;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Goal;
import agenda.ui.swt.viewers.GoalTreeComponent;
import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.swt.actions.SelectionListenerAction;
import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class SelectGoalAction
    extends SelectionListenerAction {

    private IScheduleContainer container;

    public SelectGoalAction(IScheduleContainer theContainer) {
        super("Select Goal@Ctrl+g");

        // The container is dereferenced right away, so null is rejected with an explicit message.
        if (theContainer == null) {
            throw new NullPointerException("theContainer cannot be null");
        }

        container = theContainer;

        // The anonymous listener forwards each event to the inherited selectionChanged, so
        // enablement tracks the container.
        container.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent theEvent) {
                SelectGoalAction.this.selectionChanged(theEvent);
            }

        });

        // Sets the initial state from the current selection; the cast assumes the container's
        // selection is structured.
        selectionChanged((IStructuredSelection) container.getSelection());
    }

    //// Overrides Action ////////////////////

    public void run() {
        IStructuredSelection sel;
        IAppointmentOccurrence occurrence;
        Goal goal;

        try {
            sel = (IStructuredSelection) container.getSelection();
            // run() checks the selection again; an empty selection, a first element that is not an
            // occurrence, or a missing goal all do nothing.
            if (sel.size() > 0
                    && sel.getFirstElement() instanceof IAppointmentOccurrence) {
                occurrence = (IAppointmentOccurrence) sel.getFirstElement();
                goal = occurrence.getAppointment().getGoal();

                if (goal != null) {
                    GoalTreeComponent gtc;

                    gtc = container.getGoalTreeComponent();
                    // The true argument asks the viewer to reveal the goal, expanding and
                    // scrolling the tree as needed.
                    gtc.getViewer().setSelection(new StructuredSelection(goal),
                                                 true);
                    // Moves keyboard focus to the goal tree so the user can act on the selected
                    // goal at once.
                    gtc.getViewer().getTree().forceFocus();
                }
            }
        } catch (Throwable t) {
            // Failures are reported through the application rather than thrown out of the action.
            Application.getInstance().reportError(t);
        }
    }

    protected boolean updateSelection(IStructuredSelection theSelection) {
        boolean enabled;
        IAppointmentOccurrence occurrence;

        // Both the inherited check and a non-empty selection are required before the element is
        // inspected.
        enabled = super.updateSelection(theSelection) &&
            theSelection.size() > 0;
        // Example: a selected occurrence whose appointment has no goal gives false, and so does a
        // first element of another type. Only an occurrence with a goal enables the action.
        if (enabled &&
                theSelection.getFirstElement() instanceof
                    IAppointmentOccurrence) {
            occurrence =
                (IAppointmentOccurrence) theSelection.getFirstElement();
            enabled = occurrence.getAppointment().getGoal() != null;
        } else {
            enabled = false;
        }
        return enabled;
    }

}
