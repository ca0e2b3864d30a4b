package agenda.ui.swt.viewers;

import agenda.model.Bookshelf;
import agenda.model.dbo.Goal;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;

/**
 * A content provider to provide task list content
 */
public class TaskListContentProvider implements IScheduleContentProvider
{
    private Bookshelf bookshelf;
    private DateRange dateRange;
	/**
	 * Null until setGoal is called.
	 */
	private Goal      goal;
    
    public TaskListContentProvider(Bookshelf a_bookshelf)
    {
    	bookshelf = a_bookshelf;
    	// The range starts as one day positioned at the current date. inputChanged repositions it.
    	dateRange = new DateRange(TimeInterval.Day);
    	dateRange.adjustRange(new Date());
    }
    
    /**
     * Dispose resources, not implemented
     */
    public void dispose() { }

    /**
     * Get the current Bookshelf instance
     * @return the current Bookshelf instance
     */
    public Bookshelf getBookshelf() { return bookshelf; }

    /**
     * Get an array of elements that should be displayed in the
     * current ScheduleViewer
     * @param a_input input
     * @return array of elements that should be displayed in the
     * current ScheduleViewer, or null if the tasks could not be loaded
     * @see agenda.ui.swt.viewers.ScheduleViewer
     */
    public Object[] getElements(Object a_input)
    {
        List tasks;
        // The goal may be null and is passed through unchanged.
        try { tasks = bookshelf.getTaskRecurrences(getGoal()); }
        catch (Throwable t)
        {
        	Application.getInstance().reportError(t);
            return null;
        }
        
        // The array keeps the list's order.
        return tasks.toArray();
    }
    
    /**
     * Get the current goal
     * @return the current goal
     */
    public Goal getGoal()
    {
    	return this.goal;
    }
    
    /**
     * Get the current schedule date range for this item
     * @return the current schedule date range for this item
     */
    public DateRange getScheduleDateRange()
    {
    	// Not needed for this content provider
    	return null;
    }
    
    /**
     * Called when a viewer's input has changed, may have
     * changed to a different schedule date
     * @param a_viewer Viewer
     * @param a_oldInput old input object
     * @param a_newInput new input object, usually a Date
     */
    public void inputChanged(Viewer a_viewer, Object a_oldInput,
            Object a_newInput)
    {
    	// A null input keeps the current range. A non-Date input throws ClassCastException.
    	if( a_newInput != null )
    		dateRange.adjustRange((Date)a_newInput);
    }
    
    /**
     * Determine if the given date falls within the
     * content provider's schedule date period
     * @param a_date a date
     * @return always true
     */
    public boolean isInSchedulePeriod(Date a_date)
    {
    	// Every date counts as inside the period, whatever the range holds.
    	return true;
    }

    /**
     * Set the current Bookshelf instance
     * @param a_bookshelf a Bookshelf instance
     */
    public void setBookshelf(Bookshelf a_bookshelf)
    {
        bookshelf = a_bookshelf;
    }
    
    /**
     * Set the current goal
     * @param a_goal a goal, may be null
     */
    public void setGoal(Goal a_goal)
    {
    	this.goal = a_goal;
    }
    
    /**
     * Set the schedule date for this content provider
     * @param a_date a date within the schedule period
     */
    public void setScheduleDate(Date a_date)
    {
    	// Not needed for this content provider
    }
}
