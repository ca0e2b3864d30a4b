package agenda.ui.swt.viewers;

import agenda.model.Bookshelf;

import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.widgets.Shell;

/**
 * Holds the schedule components of a window, the schedule date they follow and the bookshelf they
 * show. It fires "scheduleDate" and "activeComponent" property changes and re-announces the
 * selections of its components.
 */
public interface IScheduleContainer {

	public void addPropertyChangeListener(PropertyChangeListener listener);
	
	public void addSelectionChangedListener(ISelectionChangedListener listener);
	
	public void changeScheduleDate(TimePeriod offset);
	
	public Calendar createCalendarInstance();
	
	public DateRange createScheduleDateRange(TimeInterval interval);
	
	public IScheduleComponent getActiveComponent();
	
	public Bookshelf getBookshelf();
	
	public IScheduleComponent getFocusComponent();
	
	public GoalTreeComponent getGoalTreeComponent();
	
	public Date getScheduleDate();
	
	/**
	 * The selection of the component that holds the focus.
	 */
	public ISelection getSelection();
	
	public Shell getShell();
	
	public int getStartHour();
	
	public boolean isRefreshEnabled();
	
	public void refresh();
	
	public void setRefreshEnabled(boolean enabled);
	
	public void setScheduleDate(Date date);
}
