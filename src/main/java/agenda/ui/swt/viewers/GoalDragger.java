/*
 * Lets users drag goals out of a viewer, either as the selection itself for drops within the
 * application or as plain text. attach registers a new dragger on the viewer, which also serves as
 * its selection source. dragStart checks the current selection and, if the drag may go ahead,
 * stores it in the shared static LocalSelectionTransfer. dragSetData runs after that and answers
 * each requested data type from the stored selection or from the selected goal's title.
 */
package agenda.ui.swt.viewers;

import agenda.model.dbo.Goal;

import org.eclipse.jface.util.LocalSelectionTransfer;
import com.pelnovio.swt.viewers.IEditingViewer;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class GoalDragger implements DragSourceListener {
    public static final LocalSelectionTransfer localSelectionTransfer =
        LocalSelectionTransfer.getTransfer();

    public static final TextTransfer textTransfer = TextTransfer.getInstance();

    public static final int operations =
        DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT;
    public static final Transfer[] types =
        new Transfer[] { localSelectionTransfer, textTransfer };

    /**
     * The same viewer is both the control that gets drag support and the provider whose selection
     * is dragged.
     */
    public static GoalDragger attach(StructuredViewer viewer) {
        GoalDragger dragger = new GoalDragger(viewer);
        viewer.addDragSupport(operations, types, dragger);
        return dragger;
    }
    private ISelectionProvider selectionProvider;

    public GoalDragger(ISelectionProvider provider) {
        this.selectionProvider = provider;
    }

    /**
     * @see DragSourceListener#dragFinished(DragSourceEvent)
     */
    public void dragFinished(DragSourceEvent event) {
        // NO-OP
    }

    /**
     * @see DragSourceListener#dragSetData(DragSourceEvent)
     */
    public void dragSetData(DragSourceEvent event) {
        IStructuredSelection selection =
            (IStructuredSelection) selectionProvider.getSelection();

        // Starting with doit false means any unlisted data type, or a text request without exactly
        // one goal, delivers no data.
        event.doit = false;

        // local selection transfer
        if (localSelectionTransfer.isSupportedType(event.dataType)) {
            // This hands back the selection saved by dragStart rather than reading the provider
            // again.
            event.data = localSelectionTransfer.getSelection();
            event.doit = true;
        }

        // text transfer
        else if (textTransfer.isSupportedType(event.dataType)) {

            // only write the text of the first selected object to avoid weird behaviour
            if (selection.size() == 1) {

                Goal goal = (Goal) selection.getFirstElement();

                if (goal != null) {
                    event.data = goal.getTitle();
                    event.doit = true;
                }
            }
        }
    }

    /**
     * @see DragSourceListener#dragStart(DragSourceEvent)
     */
    public void dragStart(DragSourceEvent event) {
        IStructuredSelection selection =
            (IStructuredSelection) selectionProvider.getSelection();

        // For an empty selection this is null, but the isEmpty test below comes before isRoot, so
        // && stops before isRoot is called on it.
        Goal goal = (Goal) selection.getFirstElement();

        // disable D&D in case of editing things
        boolean editing =
            (selectionProvider instanceof IEditingViewer
                && ((IEditingViewer) selectionProvider).isEditing());

        // do not dnd while editing
        event.doit = !editing && !(selection.isEmpty()) && !goal.isRoot();

        if (event.doit) {
            // Saved here so that dragSetData can give it to drop targets that ask for the local
            // type.
            localSelectionTransfer.setSelection(selection);
        }
    }
}
