package agenda.ui.swt.viewers;

import agenda.model.AppointmentBookEvent;
import agenda.model.IAppointmentBookListener;
import agenda.model.dbo.Goal;
import agenda.ui.swt.widgets.Summary;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.DateRangeFormat;
import com.pelnovio.util.calendar.TimeInterval;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Bottom table summarising the goal most recently selected in any component, refreshed when that
 * goal changes, an appointment is created or the schedule date changes.
 */
public class SummaryTableComponent extends ScheduleComponent implements PropertyChangeListener {

	private DateRangeFormat dateRangeFormatter = new DateRangeFormat();
	private SummaryTableLabelProvider labelProvider;
	private Summary summary;
	private TableViewer viewer;
	
	
	public SummaryTableComponent(IScheduleContainer scheduleContainer) {
		super(scheduleContainer, TimeInterval.None);
		
		// Add listeners
		scheduleContainer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				SummaryTableComponent.this.selectionChanged(event);
			}
		});
		// A new appointment counts once it is stored, which is after its goal told of it.
		scheduleContainer.getBookshelf().addAppointmentBookListener(new IAppointmentBookListener() {
			public void appointmentCreated(AppointmentBookEvent event) {
				refresh();
			}
		});
	}
	
	public Control createControl(Composite parent) {
		// Create summary control
		this.summary = new Summary(parent, SWT.NONE, false, this);
		
		// Create table
		this.labelProvider = new SummaryTableLabelProvider();
		this.viewer = new TableViewer(this.summary.getTable());
		
		// Configure the viewer and make it a DnD source
		this.viewer.setContentProvider(new GoalTreeContentProvider());
		this.viewer.setLabelProvider(this.labelProvider);
		this.viewer.getTable().setHeaderVisible(true);
		GoalDragger.attach(this.viewer);
		
		// Synchronize selection with Goal Tree as selection changes.
		this.viewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				SummaryTableComponent.this.getContainer().getGoalTreeComponent().setSelection(event.getSelection());
			}
		});
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				SummaryTableComponent.this.summaryTableSelectionChanged(event);
			}
		});
		
		// Takes its range from the active schedule tab, which already exists because schedule
		// contents are created before bottom contents.
		setScheduleDate(getContainer().getScheduleDate());

		return getControl();
	}
	
	public Control getControl() {
		return this.summary;
	}	
	
	/**
	 * @see IScheduleComponent#getInterval()
	 */
	public TimeInterval getInterval() {
		// Depends on the label provider's range, which is only set through setDateRange.
		return getLabelProvider().getRange().getInterval();
	}	
	
	protected SummaryTableLabelProvider getLabelProvider() {
		return this.labelProvider;
	}
	
	
	public ISelection getSelection() {
		if (this.viewer != null) {
			return getViewer().getSelection();
		} else {
			return StructuredSelection.EMPTY;
		}
	}
	
	
	protected Summary getSummary() {
		return summary;
	}
	
	
	protected TableViewer getSummaryTableViewer() {
		return viewer;
	}
	
	
	/**
	 * @see IScheduleComponent#getTitle()
	 */
	public String getTitle() {
		return "Summary";
	}
	
	protected TableViewer getViewer() {
		return viewer;
	}
	
	
	/**
	 * @see ScheduleComponent#isActive
	 */
	public boolean isActive() {
		return true;
	}
	
	
	/**
	 * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Update summary display when appropriate
		refresh();
	}
	
	
	/**
	 * @see IScheduleComponent#refresh
	 */
	public void refresh() {
		StructuredViewer viewer = getSummaryTableViewer();
		if (viewer != null) {
			viewer.refresh();
		}
	}
	
	
	/**
	 * Update summary input to be the currently selected Goal.
	 */
	protected void selectionChanged(SelectionChangedEvent event) {
		// Accept selected goal
		IStructuredSelection newStructuredSelection = (IStructuredSelection)event.getSelection();
		
		// Remove from old goal, the input that a new goal replaces below
		if (newStructuredSelection.getFirstElement() instanceof Goal && this.viewer.getInput() != null) {
			((DatabaseBean)this.viewer.getInput()).removePropertyChangeListener(this);
		}
		
		// Add to new goal
		Object element = newStructuredSelection.getFirstElement();
		if (element instanceof Goal) {
			this.viewer.setInput(element);
			((Goal)element).addPropertyChangeListener(this);
		}
	}
	
	
	/**
	 * @see IScheduleComponent#setDateRange
	 */
	public void setDateRange(DateRange range) {
		super.setDateRange(range);
		
		// The label provider uses the range for the scheduled-time column, and the date summary
		// text is formatted from the same range.
		getLabelProvider().setRange(range);
		getSummary().setDateSummary(dateRangeFormatter.format(range));
	}
	
	protected void setLabelProvider(SummaryTableLabelProvider summaryTableLabelProvider) {
		this.labelProvider = summaryTableLabelProvider;
	}
	
	public void setScheduleDate(Date date) {
		// Set date range
		super.setScheduleDate(date);
		// With no active component the previous range is kept.
		IScheduleComponent activeComponent = getContainer().getActiveComponent();
		if (activeComponent != null) {
			setDateRange(activeComponent.getDateRange());
		}
		
		// Refresh display.
		refresh();
	}
	
	public void setSelection(ISelection selection) {
		getViewer().setSelection(selection);
	}
	
	protected void summaryTableSelectionChanged(SelectionChangedEvent event) {
	}
}
