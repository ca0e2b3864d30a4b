package agenda.ui.swt.viewers;

import agenda.model.dbo.Goal;
import agenda.ui.swt.actions.EditPropertiesAction;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.events.EditAdaptor;
import com.pelnovio.swt.events.EditEvent;
import com.pelnovio.swt.viewers.TreeViewer;
import com.pelnovio.util.calendar.TimeInterval;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The goal tree in the left column: the root goal of each book on the bookshelf and its children.
 * Its selection feeds the container's actions and the summary. A goal is renamed in place, opened
 * for its properties by a double-click and dragged onto the schedule.
 */
public class GoalTreeComponent extends ScheduleComponent {

	private EditPropertiesAction editPropertiesAction;
	/**
	 * Null until createControl runs.
	 */
	private TreeViewer viewer;
	
	
	public GoalTreeComponent(IScheduleContainer container) {
		super(container, TimeInterval.None);
	}
	
	public Control createControl(Composite parent) {
		this.viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		this.viewer.setContentProvider(new GoalTreeContentProvider());
		// The goal title with the target image, as in the summary.
		this.viewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return SummaryTableLabelProvider.getTargetImage();
			}
			public String getText(Object element) {
				return ((Goal)element).getTitle();
			}
		});
		// Root goals show their children at once.
		this.viewer.setAutoExpandLevel(2);
		// The bookshelf fills when the database opens; refresh reads it again.
		this.viewer.setInput(getContainer().getBookshelf());
		GoalDragger.attach(this.viewer);
		
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fireSelectionChanged(event);
			}
		});
		
		// Double-click or Enter edits the goal's properties.
		this.editPropertiesAction = new EditPropertiesAction(getContainer());
		this.viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				GoalTreeComponent.this.editPropertiesAction.run();
			}
		});
		
		// Registering the listener turns on click-to-edit; an accepted edit stores the title.
		this.viewer.addEditListener(new EditAdaptor() {
			public void editingAccepted(EditEvent event) {
				GoalTreeComponent.this.editingAccepted(event);
			}
		});
		
		return getControl();
	}
	
	/**
	 * The tree item already shows the typed text; it becomes the goal's title, cut as the
	 * schedule's titles are, and is saved.
	 */
	protected void editingAccepted(EditEvent event) {
		try {
			TreeItem item = (TreeItem)event.widget;
			Goal goal = (Goal)item.getData();
			goal.setTitle(ScheduleViewer.cutTitle(getControl().getShell(), item.getText()));
			goal.getEditingContext().saveAllChanges();
			// Appointments without a title of their own show the goal's.
			getContainer().refresh();
		} catch (Throwable t) {
			Application.getInstance().reportError(t);
		}
	}
	
	public Control getControl() {
		return (this.viewer != null) ? this.viewer.getTree() : null;
	}
	
	public ISelection getSelection() {
		return (this.viewer != null) ? this.viewer.getSelection() : StructuredSelection.EMPTY;
	}
	
	public String getTitle() {
		return "Goals";
	}
	
	public TreeViewer getViewer() {
		return this.viewer;
	}
	
	public void refresh() {
		if (this.viewer != null) {
			this.viewer.refresh();
		}
	}
	
	/**
	 * Selects the goals and reveals them.
	 */
	public void setSelection(ISelection selection) {
		getViewer().setSelection(selection, true);
	}
}
