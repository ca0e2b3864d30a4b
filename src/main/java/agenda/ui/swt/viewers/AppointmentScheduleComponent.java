package agenda.ui.swt.viewers;

import agenda.ui.swt.widgets.Schedule;

import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ScheduleComponent that manages the Schedule and Month viewers for
 * the application.
 */
public class AppointmentScheduleComponent extends ScheduleComponent {

    // title for the schedule component
    private String f_componentTitle;

    // the number of columns for the 'fish bone' to cycle through
    private int f_numberOfColumns;

    // the format to use for displaying the header date
    private String f_headerDateFormat;

    // the style to use for displaying the header date
    private int f_headerDateStyle;

    // paper that handles the schedule management (what to display in the 'fish bone')
    private Schedule f_schedule;

    // paper viewer that handles the inputted Schedule object
    private ScheduleViewer f_paperViewer;

    // the viewer for the month date chooser of the schedule
    private MonthViewer f_monthViewer;

    /**
     * Header format and number of columns are passed in, however if
     * subclasses use these parameters they must implement the getter
     * and setter of the subclass.
     */
    public AppointmentScheduleComponent(
        IScheduleContainer container,
        String title,
        TimeInterval interval,
        int numberOfColumns,
        String headerDateFormat,
        int headerDateStyle) {

        super(container, interval);

        f_componentTitle = title;
        f_numberOfColumns = numberOfColumns;
        f_headerDateFormat = headerDateFormat;
        f_headerDateStyle = headerDateStyle;
    }

    /**
     * Creates a component without title or header date format.
     */
    public AppointmentScheduleComponent(IScheduleContainer container, TimeInterval interval) {

        // Title and header format stay null, and the column count and date style stay 0, unless
        // their setters run before createViewers, the only place they are read.
        super(container, interval);
    }

    /**
     * @return Control that represents all of the components on the control.
     */
    public Control createControl(Composite parent) {

        // create the viewers for the component
        createViewers(parent);

        // return the control
        return getControl();
    }

    /**
     * Sets up the viewers for the schedule component.
     */
    protected void createViewers(Composite parent) {

        // get the header date format and style
        String format = getHeaderDateFormat();
        // A null or empty format falls back to the locale's date format for this style; with the
        // two-argument constructor the style is 0, which is DateFormat.FULL.
        int dateStyle = getHeaderDateStyle();

        // create the container for the 'fish bone' and text banner
        // TODO: set the defaults for what the component should be
        // don't just create a default Schedule
        f_schedule =
            new Schedule(parent
                , SWT.NONE
                , getNumberOfColumns()
                , getDateRange().getInterval()
                , true
                , getContainer());

        // set the format for the banner title (will do nothing on a Task view)
        if (format != null && !format.equals("")) f_schedule.setHeaderDateFormat(format, dateStyle);
        else f_schedule.setHeaderDateFormat(DateFormat.getDateInstance(dateStyle));

        // For intervals other than Month and Year this same object goes to both the paper layout
        // and its content provider, uncloned.
        DateRange dateRange = getDateRange();

        // retrieve their view type and number of columns
        TimeInterval interval = dateRange.getInterval();

        // create the MonthViewer
        if (interval == TimeInterval.Month) {

            // set up the six weeks range for the MonthViewer so
            // that no matter how first or last day of the week set,
            // the viewer always goes six weeks
            DateRange sixWeeksRange = (DateRange) dateRange.clone();
            // Cloning keeps the component's range at its own interval; only the month viewer's
            // copy spans six weeks.
            sixWeeksRange.setInterval(TimeInterval.SixWeeks);

            // f_monthViewer exists only for the Month interval, which is why refresh,
            // setScheduleDate and setSelection check it for null.
            f_monthViewer = new MonthViewer(getContainer(), f_schedule.getMonthDateChooser());

            f_monthViewer.setContentProvider(
                new ScheduleContentProvider(getContainer().getBookshelf(), sixWeeksRange));
        }

        // if the schedule is month or year use the day range
        if (interval == TimeInterval.Month || interval == TimeInterval.Year) {

            // The paper gets a Day-interval copy, made after the six-week copy so both start from
            // the original range.
            dateRange = (DateRange) dateRange.clone();
            dateRange.setInterval(TimeInterval.Day);
        }

        // set up the bounds for the schedule paper
        f_schedule.getPaper().getScheduleLayout().setDateRange(dateRange);

        // create the schedule viewer
        f_paperViewer = new ScheduleViewer(getContainer(), f_schedule.getPaper());
        // The paper viewer's provider and the paper layout share one range object.
        f_paperViewer.setContentProvider(
            new ScheduleContentProvider(getContainer().getBookshelf(), dateRange));

        // adds the change listener for the control
        f_paperViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {

                // forward the selection change to the component's listeners
                fireSelectionChanged(event);
            }
        });

        // add the property change listener
        f_paperViewer.addPropertyChangeListener(new PropertyChangeListener() {

            // Only selectedDate changes are forwarded, and their new value must be a Date.
            public void propertyChange(PropertyChangeEvent event) {

                // sets the date to the container if the ScheduleViewer has changed
                if (event.getPropertyName().equals("selectedDate")) {

                    getContainer().setScheduleDate((Date) event.getNewValue());
                }
            }
        });
    }

    /**
     * @return Control that represents the calendar view control.
     */
    public Control getControl() {
        // Null until createControl has run.
        return f_schedule;
    }

    /**
     * @return Control that represents the focus control for the agenda view
     */
    public Control getFocusControl() {

        // for agenda, return the agenda paper
        return getSchedule().getPaper();
    }

    /**
     * @return Returns the headerDateFormat.
     */
    public String getHeaderDateFormat() {
        return f_headerDateFormat;
    }

    /**
     * @return Returns the headerDateStyle.
     */
    public int getHeaderDateStyle() {
        return f_headerDateStyle;
    }

    /**
     * @return the internal viewer that can be used for to control the
     *         juggling information on top of the paper.
     */
    public MonthViewer getMonthViewer() {
        return f_monthViewer;
    }

    /**
     * @return Returns the numberOfColumns.
     */
    public int getNumberOfColumns() {
        return f_numberOfColumns;
    }

    /**
     * @return the inner viewer that can be used for to control the
     *         paper of the component (the 'fish bone').
     */
    public ScheduleViewer getPaperViewer() {
        return f_paperViewer;
    }

    /**
     * @return Schedule that represents the calendar view.
     */
    public Schedule getSchedule() {
        return f_schedule;
    }

    /**
     * @return the viewer's selected objects
     */
    public ISelection getSelection() {
        ISelection selection = StructuredSelection.EMPTY;

        // Before createViewers runs there is no paper viewer, so the empty selection is returned.
        if (getPaperViewer() != null) {

            selection = getPaperViewer().getSelection();
        }

        return selection;
    }

    /**
     * @return Title for the schedule component (to be used in the tab folder)
     */
    public String getTitle() {
        return f_componentTitle;
    }

    /**
     * Simply fires a viewer's refresh method.
     */
    public void refresh() {

        // only refresh if refresh is enabled
        if (getContainer().isRefreshEnabled()) {

            // only refresh if this component is active
            if (isActive()) {

                // perform the actual refresh
                f_paperViewer.refresh();

                if (f_monthViewer != null) f_monthViewer.refresh();
            }
        }
    }

    /**
     * Sets the component title.
     */
    public void setComponentTitle(String value) {
        f_componentTitle = value;
    }

    /**
     * Sets the headerDateFormat.
     */
    public void setHeaderDateFormat(String format) {
        f_headerDateFormat = format;
    }

    /**
     * Sets the headerDateStyle.
     */
    public void setHeaderDateStyle(int value) {
        f_headerDateStyle = value;
    }

    /**
     * Sets the numberOfColumns.
     */
    public void setNumberOfColumns(int value) {
        f_numberOfColumns = value;
    }

    /**
     * Sets the business date for the schedule.
     */
    public void setScheduleDate(Date businessDate) {

        // The superclass, then the Schedule widget, paper viewer and month viewer receive the date
        // in this order; getSchedule and getPaperViewer must not be null, so createControl has to
        // have run first.
        super.setScheduleDate(businessDate);

        getSchedule().setScheduleDate(businessDate);

        // also set the date for the schedule paper viewer
        getPaperViewer().setInput(businessDate);

        if (f_monthViewer != null) f_monthViewer.setInput(businessDate);
    }

    /**
     * Sets the schedule component selection on the paper viewer and,
     * if present, the month viewer.
     */
    public void setSelection(ISelection selection) {

        // try to select the selected element
        getPaperViewer().setSelection(selection);

        // if the month viewer is not null
        if (f_monthViewer != null) f_monthViewer.setSelection(selection);
    }
}
