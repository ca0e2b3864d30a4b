package agenda.ui.swt.viewers;

import agenda.model.Bookshelf;
import agenda.model.dbo.Goal;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Goals as a tree. A Bookshelf input gives its root goals; a Goal input gives its children, as in
 * the summary table.
 */
public class GoalTreeContentProvider implements ITreeContentProvider {

	public void dispose() {
	}
	
	public Object[] getChildren(Object parentElement) {
		return ((Goal)parentElement).getChildren().toArray();
	}
	
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Bookshelf) {
			return ((Bookshelf)inputElement).getRootGoals().toArray();
		} else if (inputElement instanceof Goal) {
			return getChildren(inputElement);
		} else {
			return new Object[0];
		}
	}
	
	public Object getParent(Object element) {
		return ((Goal)element).getParent();
	}
	
	public boolean hasChildren(Object element) {
		return ((Goal)element).hasChildren();
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
