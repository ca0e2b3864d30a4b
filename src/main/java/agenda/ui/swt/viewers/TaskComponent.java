/*
 * Builds a vertically scrolled schedule paper in task mode and attaches a ScheduleViewer to it.
 * The viewer gets its elements from a TaskListContentProvider over the container's bookshelf and
 * its labels from a ScheduleItemLabelProvider. createControl must run first, because it creates
 * the viewer that refresh and setSelection use directly.
 */
package agenda.ui.swt.viewers;

import agenda.ui.swt.layouts.ScheduleLayout;
import agenda.ui.swt.widgets.SchedulePaper;

import com.pelnovio.swt.widgets.ScrolledComposite;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.util.Date;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A ScheduleComponent component that shows tasks
 */
public class TaskComponent extends ScheduleComponent
{
    private ScrolledComposite  scroller;
    private ScheduleViewer     viewer;

    /**
     * Constructor
     */
    public TaskComponent(IScheduleContainer a_containerComponent)
    {
        // The Custom range is passed to ScheduleComponent, and getInterval reports
        // TimeInterval.None, so no fixed interval belongs to this view.
        super(a_containerComponent, DateRange.Custom);
    }

    public Control createControl(Composite a_parent)
    {
        scroller = new ScrolledComposite(a_parent,
                SWT.BORDER | SWT.V_SCROLL);

        // Create the schedule paper
        SchedulePaper paper ;
        paper = new SchedulePaper(scroller, SWT.NONE);
        ScheduleLayout schedLayout = paper.getScheduleLayout();
        // The layout and the paper are both switched to task mode.
        schedLayout.setTaskLayout(true);
        paper.setTaskMode(true);

        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        // Scroll granularity follows the layout's row height.
        scroller.setGranularity(
                schedLayout.getRowHeight());
        scroller.setContent(paper);
        
        Date selectedDate     = new Date();

        viewer = new ScheduleViewer(this.getContainer(), paper);
        viewer.setContentProvider(new TaskListContentProvider(
                this.getContainer().getBookshelf()));
        // The current date becomes the input, and inputChanged moves the provider's day range to
        // it. The listed tasks come from the provider's goal, not from this date.
        viewer.setInput(selectedDate);

        viewer.setLabelProvider(new ScheduleItemLabelProvider());

        return getControl();
    }

    public Control getControl()
    {
        return scroller;
    }

    public TimeInterval getInterval()
    {
        return TimeInterval.None;
    }

    public ISelection getSelection()
    {
        // Before createControl the viewer is null, so an empty selection is returned.
        return (viewer != null) ? getViewer().getSelection() :
            StructuredSelection.EMPTY;
    }

    public String getTitle()
    {
        return "Tasks";
    }

    public ScheduleViewer getViewer()
    {
        return viewer;
    }

    public boolean isActive()
    {
        return true;
    }

    public void refresh()
    {
        // isActive is always true here, so only the container's refresh flag decides.
        if( getContainer().isRefreshEnabled() && isActive() )
        {
            viewer.refresh();
        }
    }

    public void setSelection(ISelection a_selection)
    {
        getViewer().setSelection(a_selection);
    }
}
