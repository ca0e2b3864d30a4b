package agenda.ui.swt.actions;

import agenda.model.dbo.Goal;
import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.swt.actions.SelectionListenerAction;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.viewers.TreeViewer;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * This action is applied to a goal view and creates a new goal
 * based on the current selection.
 */
public class CreateGoalAction extends SelectionListenerAction {

/**
 * Schedule container for the action.
 */
    private IScheduleContainer container;


/**
 * Create an action for creating goals which provides its
 * enabled state based on the currently selected goal.
 */
    public CreateGoalAction(IScheduleContainer theContainer) {
        // JFace parses the text after '@' as the keyboard accelerator.
        super("&New Goal@Ctrl+n");

        if (theContainer == null) {
            throw new NullPointerException("theContainer cannot be null");
        }

        container = theContainer;
        container.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                CreateGoalAction.this.selectionChanged(event);
            }
        });
        // Sets the initial enabled state from the container's current selection.
        selectionChanged((IStructuredSelection) container.getSelection());
    }


/**
 * Create a new goal. The new goal will be a child of the
 * first selected goal.
 */
    public void run() {
        try {
            IStructuredSelection selection =
                (IStructuredSelection) container.getSelection();

            // The cast relies on updateSelection enabling the action only when the first element
            // is a Goal.
            if (selection.size() > 0) {
                // Get the goal to add the goal to
                Goal parent = (Goal) selection.getFirstElement();

                // Create a new goal as a child of the selection
                Goal child = new Goal(parent.getEditingContext(), parent);

                // The child is inserted and saved before the refresh, so the refreshed tree
                // contains it.
                child.insert();
                child.getEditingContext().saveAllChanges();

                // Refresh the container
                TreeViewer viewer = container.getGoalTreeComponent().getViewer();

                viewer.refresh();
                // Selects and reveals the new child, then starts in-place editing so the user can
                // name it at once.
                viewer.setSelection(new StructuredSelection(child), true);
                viewer.editSelectedItem();
            }
        }

        catch (Throwable t) {
            Application.getInstance().reportError(t);
        }
    }


/**
 * Determine if the action should be enabled based on
 * the current selection.
 */
    protected boolean updateSelection(IStructuredSelection theSelection) {
        // Unlike creating an appointment from a goal, the root goal is accepted here as a parent.
        return super.updateSelection(theSelection) && (theSelection.size() > 0) &&
            (theSelection.getFirstElement() instanceof Goal);
    }
}
