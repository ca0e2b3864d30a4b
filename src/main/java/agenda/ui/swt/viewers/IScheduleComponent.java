package agenda.ui.swt.viewers;

import com.pelnovio.util.calendar.DateRange;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A view placed in a schedule container: the goal tree, the schedule tabs and the summary. The
 * container re-announces each component's selection.
 */
public interface IScheduleComponent extends ISelectionProvider {

	public Control createControl(Composite parent);
	
	public DateRange getDateRange();
	
	public Control getFocusControl();
	
	/**
	 * Text of the component's tab or title label.
	 */
	public String getTitle();
	
	public void refresh();
}
