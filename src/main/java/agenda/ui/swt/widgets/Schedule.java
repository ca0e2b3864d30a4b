package agenda.ui.swt.widgets;

import agenda.ui.swt.actions.DecrementDateAction;
import agenda.ui.swt.actions.IncrementDateAction;
import agenda.ui.swt.actions.SelectDateAction;
import agenda.ui.swt.layouts.ScheduleLayout;
import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.swt.layouts.SpreadsheetHeaderLayout;
import com.pelnovio.swt.widgets.DateChooser;
import com.pelnovio.swt.widgets.ScrolledComposite;
import com.pelnovio.util.PropertyChangeAnnouncer;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A combination of widgets that together provide a scrollable schedule paper
 * and a date chooser for changing the viewed schedule date.
 */
public class Schedule extends Composite
{
    /**
     * Re-fires the paper's selectedDate events to listeners registered on this Schedule.
     */
    private PropertyChangeAnnouncer changeAnnouncer =
        new PropertyChangeAnnouncer(this);
    private Calendar              f_calendar;
    private Composite             f_columnLabelGroup;
    /**
     * Column labels in column order: index i labels paper column i.
     */
    private List                  f_columnLabels;
    private DateFormat            f_headerDateFormat;
    private Font                  f_labelFont;
    private Font                  f_monthChooserFont;
    /**
     * Set only for the Month interval and null otherwise, which setScheduleDate checks.
     */
    private DateChooser           f_monthDateChooser;
    private int                   f_numberOfColumns;
    private SchedulePaper         f_paper;
    private ScrolledComposite     f_scroller;
    private Color                 f_selectedHeaderBackground;
    private Color                 f_selectedHeaderForeground;
    private TimeInterval          f_timeInterval;
    private Color                 f_unselectedHeaderBackground;
    private Color                 f_unselectedHeaderForeground;
    /**
     * Set only for the Year interval, one chooser per month in calendar order, and null otherwise.
     */
    private DateChooser[]         f_yearDateChoosers;
    private Color                 f_yearCalendarColor;
    
    /**
     * Convenience constructor for <code>Schedule</code>.  Installs a
     * <code>SchedulePaper</code> widget.
     *
     * @param a_parent parent composite
     * @param a_style style for this composite
     * @param a_numberOfColumns initial number of columns to display
     */
    public Schedule(Composite a_parent, int a_style, int a_numberOfColumns,
            TimeInterval a_timeInterval)
    {
        this(a_parent, a_style, a_numberOfColumns,
            a_timeInterval, true, null);
    }
    
    /**
     * Constructor for <code>Schedule</code>.
     *
     * @param a_parent parent composite
     * @param a_style style for this composite
     * @param a_numberOfColumns initial number of columns to display
     * @param a_timeInterval initial time interval for the schedule
     * @param a_installMonthSelector not used
     */
    public Schedule(Composite a_parent, int a_style, int a_numberOfColumns,
            TimeInterval a_timeInterval,
            boolean a_installMonthSelector, IScheduleContainer a_containerComponent)
    {
        super(a_parent, a_style);

        // The calendar is set first because createDateChooser and createYearView read it during
        // construction. Without a container, as from the convenience constructors, the default
        // calendar and a range from midnight to midnight are used.
        setCalendar(a_containerComponent != null ?
            a_containerComponent.createCalendarInstance() : Calendar.getInstance());
        
        // Both fields must be set before createHeaderRow and createSchedulePaper, which read them
        // through the getters.
        f_timeInterval = a_timeInterval;
        f_numberOfColumns = a_numberOfColumns;
        
        setLayout(new GridLayout());
        
        Display display = getDisplay();
        // System colors belong to the Display, so this widget does not dispose them.
        this.f_selectedHeaderBackground =
            display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
        this.f_selectedHeaderForeground =
            display.getSystemColor(SWT.COLOR_YELLOW);
        this.f_unselectedHeaderBackground =
            display.getSystemColor(SWT.COLOR_DARK_GRAY);
        this.f_unselectedHeaderForeground =
            display.getSystemColor(SWT.COLOR_WHITE);
        
        // One layout is shared by the header row and the paper, so the header columns follow the
        // paper's date range.
        ScheduleLayout scheduleLayout = new ScheduleLayout();
        scheduleLayout.setDateRange(a_containerComponent != null ?
            a_containerComponent.createScheduleDateRange(getTimeInterval()) :
            new DateRange(getTimeInterval()));
        
        // The header is created first so it sits above the schedule in this single-column
        // GridLayout.
        createHeaderRow(this, a_containerComponent, scheduleLayout);
        
        // Intervals other than Month and Year show only the paper. Those two place the paper
        // beside a calendar view in a sash.
        if (f_timeInterval != TimeInterval.Month &&
                f_timeInterval != TimeInterval.Year)
        {
            createScheduleGroup(this, scheduleLayout);
        }
        else
        {
            SashForm sashForm = new SashForm(this, SWT.HORIZONTAL);
            sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

            createScheduleGroup(sashForm, scheduleLayout);
            
            if (f_timeInterval == TimeInterval.Month)
                createMonthView(sashForm, a_containerComponent);
            else
                createYearView(sashForm, a_containerComponent);
                
            // This must follow the creation of both sash children, because SashForm requires one
            // weight per child. The paper gets a quarter of the width and the calendar view three
            // quarters.
            sashForm.setWeights(new int[]{25, 75});
        }
        
        // Setup to clean up explicitly created resources on disposal
        addDisposeListener(
        	new DisposeListener()
        	{
        		public void widgetDisposed(DisposeEvent event)
        		{
        			disposeWidget();
        		}
        	}
        );
    }
    
    /**
     * Constructor for <code>Schedule</code>.
     *
     * @param a_parent parent composite
     * @param a_style style for this composite
     * @param a_timeInterval initial time interval for the schedule
     */
    public Schedule(Composite a_parent, int a_style,
            TimeInterval a_timeInterval)
    {
        // Shows a single column.
        this(a_parent, a_style, 1, a_timeInterval);
    }
    
    /**
     * Add a PropertyChangeListener to this instance
     * @param a_listener a PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener a_listener)
    {
        changeAnnouncer.addPropertyChangeListener(a_listener);
    }
    
    /**
     * The chooser uses this Schedule's Calendar and the container's start hour. Picking a date
     * hands it to the container, or without one to this Schedule, and gives keyboard focus back to
     * the paper.
     */
    protected DateChooser createDateChooser(Composite a_parent,
            boolean a_allowNoDaySelected, boolean a_shade,
            IScheduleContainer a_containerComponent)
    {
        Calendar calendar = getCalendar();
        
        final DateChooser chooser =
            new DateChooser(a_parent, SWT.NONE, DateChooser.DAY,
                a_allowNoDaySelected, false, a_shade, calendar,
                a_containerComponent != null ? a_containerComponent.getStartHour() : 0);
        chooser.addSelectionListener(
            new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    if (a_containerComponent != null)
                        a_containerComponent.setScheduleDate(
                            chooser.getSelectedDate());
                    else
                        setScheduleDate(chooser.getSelectedDate());
                    getPaper().forceFocus();
                }
            }
        );
        
        return chooser;
    }
    
    /**
     * Creates the header row.  By default, this method creates a Label
     * for each column.
     */
    protected void createHeaderRow(Composite a_parent,
    		IScheduleContainer a_containerComponent, ScheduleLayout a_layout)
    {
        // The header's shape depends on the interval: spreadsheet-aligned columns, or a three-cell
        // grid for Month and Year.
        TimeInterval timeInterval = getTimeInterval();
        
        f_columnLabelGroup =  new Composite(a_parent, SWT.NONE);
        f_columnLabelGroup.setLayoutData(
            new GridData(GridData.FILL_HORIZONTAL));

        if (timeInterval != TimeInterval.Month &&
                timeInterval != TimeInterval.Year)
        {
            // The header layout is built from the schedule layout and registered with it, so
            // header label widths track the paper's columns.
            SpreadsheetHeaderLayout headerLayout =
                new SpreadsheetHeaderLayout(a_layout);
            f_columnLabelGroup.setLayout(headerLayout);
            
            a_layout.setHeaderLayout(headerLayout);
            a_layout.setHeaderRow(f_columnLabelGroup);
        }
        else
        {
            // Configure the layout so the "Year Chooser" and the
            // month name labels line up
            GridLayout layout = new GridLayout(3, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            layout.verticalSpacing = 0;
            // Three cells per row: the navigation toolbar or its placeholder canvas, one column
            // label, and the select-date toolbar.
            f_columnLabelGroup.setLayout(layout);
        }
        
        // Add the "previous" and next "buttons" to "move through time"
        if( a_containerComponent != null )
        {
            ToolBarManager timeIncDecPane =
                new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
            timeIncDecPane.add(
        		new DecrementDateAction(a_containerComponent, timeInterval));
            timeIncDecPane.add(
        		new IncrementDateAction(a_containerComponent, timeInterval));

            // Create ToolBar control and set it in action manager
            timeIncDecPane.createControl(f_columnLabelGroup);
        }
        // Add an empty canvas in place of the navigation buttons
        else
        {
            // The placeholder occupies the navigation cell so the labels keep their grid position.
            new Canvas(f_columnLabelGroup, SWT.NONE);
        }
        
        Display display = getDisplay();
        // getFontData returns copies, so changing height and style leaves the system font
        // unchanged. All labels share this one 12-point bold font, which disposeWidget releases.
        FontData labelFontData = display.getSystemFont().getFontData()[0];
        labelFontData.setHeight(12);
        labelFontData.setStyle(SWT.BOLD);
        Font labelFont = new Font(display, labelFontData);
        f_labelFont = labelFont;
        
        List labels = getColumnLabels();
        int numCols = getNumberOfColumns();
        // One label per column. A column count of zero or less creates none.
        for (int ix = 1; ix <= numCols; ix++)
        {
            Label label = new Label(f_columnLabelGroup,
                SWT.CENTER | SWT.BORDER | SWT.SHADOW_IN);
            label.setFont(labelFont);
            label.addMouseListener(
                new MouseAdapter()
                {
                    public void mouseDown(MouseEvent a_event)
                    {
                        Label label = (Label)a_event.getSource();
                        // The date is set by updateColumnHeaders. Until the first update it is
                        // null, and clicks are ignored.
                        Date date = (Date)label.getData();
                        if (date != null)
                        {
                            Schedule.this.setScheduleDate(date);
                            getPaper().forceFocus();
                        }
                    }
                }
            );
            
            // Make sure month names line up
            if (timeInterval == TimeInterval.Month ||
                timeInterval == TimeInterval.Year)
            {
                label.setLayoutData(new GridData(
                    GridData.FILL_HORIZONTAL));
            }
            
            // List order is column order, which updateColumnHeaders relies on.
            labels.add(label);
        }
        
        // Without a container there is no select-date toolbar and nothing takes its cell.
        if( a_containerComponent != null )
        {
	        ToolBarManager timeActionPane =
	            new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);
	        timeActionPane.add(
                new SelectDateAction(a_containerComponent,
                    getShell(), DateChooser.DAY));
	        timeActionPane.createControl(f_columnLabelGroup);
        }
    }
    
    /**
     * Create the "Month Chooser"
     * @param a_parent a parent composite
     * @param a_containerComponent calendar container component
     */
    protected void createMonthView(Composite a_parent,
            IScheduleContainer a_containerComponent)
    {
        DateChooser chooser = createDateChooser(a_parent, false, false,
            a_containerComponent);
        chooser.setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        // "EEEE" is the SimpleDateFormat pattern for the full weekday name, used together with
        // full-length day labels.
        chooser.setDayFormatPattern("EEEE");
        chooser.setSingleLetterDayLabels(false);
        
        Display display = getDisplay();
        FontData labelFontData = display.getSystemFont().getFontData()[0];
        labelFontData.setHeight(7);
        // Kept in a field so disposeWidget can release it when this Schedule is disposed.
        f_monthChooserFont = new Font(display, labelFontData);
        if (f_monthChooserFont != null)
            chooser.setFont(f_monthChooserFont);
        
        setMonthDateChooser(chooser);
    }
    
    /**
     * Create the schedule composite
     * @param a_parent Composite
     */
    protected void createScheduleGroup(Composite a_parent,
    		ScheduleLayout a_layout)
    {
        createSchedulePaper(a_parent, a_layout);
    }
    
    /**
     * Creates the paper widget.
     */
    protected void createSchedulePaper(Composite a_parent,
    		ScheduleLayout a_layout)
    {
        // Create the scrolled composite to scroll the paper widget.
        f_scroller = new ScrolledComposite(a_parent,
            SWT.BORDER | SWT.V_SCROLL);
        f_scroller.setLayoutData(
            new GridData(GridData.FILL_BOTH));

        // The paper takes the shared layout and the configured column count.
        f_paper = new SchedulePaper(f_scroller, SWT.NONE);
        f_paper.setLayout(a_layout);
        f_paper.setNumberOfColumns(getNumberOfColumns());
        f_paper.addPropertyChangeListener(
            new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent a_event)
                {
                    // Only selectedDate changes refresh the headers and are passed on. Other paper
                    // events stop here.
                    if (a_event.getPropertyName().equals("selectedDate"))
                    {
                        Schedule.this.updateColumnHeaders();
                        Schedule.this.changeAnnouncer.firePropertyChange(
                            a_event);
                    }
                }
            }
        );

        f_scroller.setExpandHorizontal(true);
        f_scroller.setExpandVertical(true);
        f_scroller.setAlwaysShowScrollBars(true);
        // Scrolling steps follow the layout's row height.
        f_scroller.setGranularity(
        	a_layout.getRowHeight());
        f_scroller.setContent(f_paper);
    }
    
    /**
     * Create a yearly overview
     * @param a_parent a parent composite
     * @param a_containerComponent calendar container component
     */
    protected void createYearView(Composite a_parent,
        IScheduleContainer a_containerComponent)
    {
        Calendar c = getCalendar();
        Color calColor = new Color(getDisplay(), 100, 160, 240);
        // Kept in a field so disposeWidget can release it when this Schedule is disposed.
        f_yearCalendarColor = calColor;
        Color headerBkgnd = getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
        
        Composite calendarGroup = new Composite(a_parent, SWT.NONE);
        calendarGroup.setBackground(calColor);
        
        // For a Gregorian calendar months run 0 to 11, giving 12.
        int numMonths = c.getActualMaximum(Calendar.MONTH) -
            c.getActualMinimum(Calendar.MONTH) + 1;
        // Truncated square root of the month count. 12 months give 3, so the grid has 3
        // equal-width columns and 4 lines of choosers.
        int numColumns = (int)Math.sqrt(numMonths);
        GridLayout groupLayout = new GridLayout(numColumns, true);
        groupLayout.marginWidth = 0;
        groupLayout.marginHeight = 0;
        groupLayout.horizontalSpacing = 0;
        groupLayout.verticalSpacing = 0;
        calendarGroup.setLayout(groupLayout);
        
        DateChooser[] dateChoosers = new DateChooser[numMonths];
        for (int ix = 0; ix < numMonths; ix++)
        {
            final DateChooser chooser = createDateChooser(calendarGroup,
                true, true, a_containerComponent);
            chooser.setMonthAutoUpdated(false);
            chooser.setBackground(calColor);
            chooser.setHeaderBackground(headerBkgnd);
            chooser.setLayoutData(
                new GridData(GridData.FILL_BOTH));
                
            // Index ix stands for the ix-th month of the year. setScheduleDate and
            // updateYearChoosers rely on that order.
            dateChoosers[ix] = chooser;
        }
        
        f_yearDateChoosers = dateChoosers;
    }
    
    /**
     * Perform cleanup upon disposal of this widget.
     */
    public void disposeWidget()
    {
    	if( f_monthChooserFont != null )
    		f_monthChooserFont.dispose();
    	if( f_labelFont != null )
    		f_labelFont.dispose();
    	if( f_yearCalendarColor != null )
    		f_yearCalendarColor.dispose();
    }
    
    /**
     * Get the calendar
     * @return a Calendar
     */
    public Calendar getCalendar()
    {
        return f_calendar;
    }
    
    /**
     * Returns the composite containing the column labels.
     */
    public Composite getColumnLabelGroup()
    {
        return f_columnLabelGroup;
    }
    
    /**
     * Returns the labels for each of the columns.
     */
    public List getColumnLabels()
    {
        // Created on first use so createHeaderRow can fill it.
        if (f_columnLabels == null)
            f_columnLabels = new ArrayList();
        
        return f_columnLabels;
    }

    /**
     * Get the date formatter currently used
     * @return a date formatter
     */
    public DateFormat getHeaderDateFormat()
    {
        // Defaults to the locale's default date style.
        if (f_headerDateFormat == null)
            f_headerDateFormat = DateFormat.getDateInstance();
        
        return f_headerDateFormat;
    }
    
    /**
     * Get the DateChooser used for the
     * "Month View" display option
     * @return a DateChooser
     */
    public DateChooser getMonthDateChooser()
    {
        return f_monthDateChooser;
    }
    
    /**
     * Returns the number of columns that the schedule
     * should show in horizontal layout
     */
    public int getNumberOfColumns()
    {
        return f_numberOfColumns;
    }
    
    /**
     * Get the paper widget
     * @return the paper widget
     */
    public SchedulePaper getPaper()
    {
        return f_paper;
    }
    
    /**
     * Get the scroller
     * @return a ScrolledComposite
     */
    public ScrolledComposite getScroller()
    {
        return f_scroller;
    }
    
    /**
     * Returns the date used in the layout.
     */
    public Date getSelectedDate()
    {
        return getPaper().getSelectedDate();
    }
    
    /**
     * Currently selected header cell background color
     * @return currently selected header cell background color
     */
    public Color getSelectedHeaderBackground()
    {
        return f_selectedHeaderBackground;
    }
    
    /**
     * Currently selected header cell font color
     * @return currently selected header cell font color
     */
    public Color getSelectedHeaderForeground()
    {
        return f_selectedHeaderForeground;
    }
    
    /**
     * Get the time interval
     * @return the time interval
     */
    public TimeInterval getTimeInterval()
    {
        return f_timeInterval;
    }

    /**
     * Currently unselected header cell background color
     * @return currently unselected header cell background color
     */
    public Color getUnselectedHeaderBackground()
    {
        return f_unselectedHeaderBackground;
    }
    
    /**
     * Currently unselected header cell font color
     * @return currently unselected header cell font color
     */
    public Color getUnselectedHeaderForeground()
    {
        return f_unselectedHeaderForeground;
    }
    
    /**
     * Get the DateChooser instances of the year view
     * @return an array of DateChooser instances
     */
    public DateChooser[] getYearDateChoosers()
    {
        return f_yearDateChoosers;
    }
    
    /**
     * Determine if a given PropertyChangeListener is
     * already registered or not
     * @param a_listener a PropertyChangeListener
     * @return true if a given PropertyChangeListener is
     * already registered
     */
    public boolean isPropertyChangeListener(PropertyChangeListener a_listener)
    {
        return changeAnnouncer.isPropertyChangeListener(a_listener);
    }
    
    /**
     * Remove a PropertyChangeListener from this instance
     * @param a_listener a PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener a_listener)
    {
        changeAnnouncer.removePropertyChangeListener(a_listener);
    }
    
    public void setCalendar(Calendar a_calendar)
    {
    	f_calendar = a_calendar;
    }
    
    /**
     * Set the DateFormat for the date to be used in the header labels.
     */
    public void setHeaderDateFormat(DateFormat a_headerDateFormat)
    {
        f_headerDateFormat = a_headerDateFormat;
    }
    
    /**
     * Set the DateFormat pattern for the date to be used in the header labels.
     */
    public void setHeaderDateFormat(String a_pattern)
    {
        setHeaderDateFormat(a_pattern, null);
    }
    
    /**
     * Set the DateFormat pattern for the date to be used in the header labels.
     */
    public void setHeaderDateFormat(String a_pattern,
        DateFormat a_defaultHeaderDateFormat)
    {
        try
        {
            // The cast assumes the default date instance is a SimpleDateFormat. A failed cast, a
            // null pattern or an invalid pattern all land in the catch.
            SimpleDateFormat format =
                (SimpleDateFormat)DateFormat.getDateInstance();
            format.applyPattern(a_pattern);
            
            setHeaderDateFormat(format);
        }
        catch (Throwable t)
        {
            DateFormat fallback = a_defaultHeaderDateFormat;
            
            // Without a supplied fallback, the locale's default date format is used.
            if (fallback == null)
                fallback = DateFormat.getDateInstance();
                
            setHeaderDateFormat(fallback);
        }
    }
    
    /**
     * Set the DateFormat style for the date to be used in the header labels.
     */
    public void setHeaderDateFormat(String a_pattern, int a_style)
    {
        // An invalid style throws from getDateInstance before the pattern is tried, so it is not
        // caught by the fallback.
        setHeaderDateFormat(a_pattern, DateFormat.getDateInstance(a_style));
    }
    
    /**
     * Set the currently used DateChooser
     * @param a_chooser a DateChooser
     */
    public void setMonthDateChooser(DateChooser a_chooser)
    {
        f_monthDateChooser = a_chooser;
    }
    
    /**
     * Update the paper widget and any other widgets that depend on it
     * @param a_date a date
     */
    public void setScheduleDate(Date a_date)
    {
        // The paper's date is set first because updateForNewDate reads it back for the headers and
        // year choosers.
        getPaper().setSelectedDate(a_date);
        updateForNewDate();
        
        DateChooser monthChooser = getMonthDateChooser();
        if (monthChooser != null)
            monthChooser.setSelectedDate(a_date);
        
        DateChooser[] yearChoosers = getYearDateChoosers();
        if (yearChoosers != null)
        {
            // This moves the shared calendar to a_date. updateYearChoosers has already hidden
            // every selection, so only the chooser of a_date's month gets the date and shows it.
            // For a March date, month is 2 and only chooser 2 is marked.
            Calendar calendar = getCalendar();
            calendar.setTime(a_date);
            int month = calendar.get(Calendar.MONTH);
            for (int ix = 0; ix < yearChoosers.length; ix++)
            {
                if (ix == month)
                    yearChoosers[ix].setSelectedDate(a_date);
                yearChoosers[ix].setSelectionDisplayed(ix == month);
            }
        }
    }
    
    /**
     * Set the currently selected header cell background color
     */
    public void setSelectedHeaderBackground(Color a_selectedHeaderBackground)
    {
        f_selectedHeaderBackground = a_selectedHeaderBackground;
    }
    
    /**
     * Set the currently selected header cell font color
     */
    public void setSelectedHeaderForeground(Color a_selectedHeaderForeground)
    {
        f_selectedHeaderForeground = a_selectedHeaderForeground;
    }
    
    /**
     * Set the currently unselected header cell background color
     */
    public void setUnselectedHeaderBackground(
        Color a_unselectedHeaderBackground)
    {
        f_unselectedHeaderBackground = a_unselectedHeaderBackground;
    }
    
    /**
     * Set the currently unselected header cell font color
     */
    public void setUnselectedHeaderForeground(
        Color a_unselectedHeaderForeground)
    {
        f_unselectedHeaderForeground = a_unselectedHeaderForeground;
    }
    
    /**
     * Update the header columns
     */
    protected void updateColumnHeaders()
    {
        List columnLabels = getColumnLabels();
        ScheduleLayout layout = getPaper().getScheduleLayout();
        DateFormat headerDateFormat = getHeaderDateFormat();
        Color selHeaderBgnd = getSelectedHeaderBackground();
        Color selHeaderFgnd = getSelectedHeaderForeground();
        Color unselHeaderBgnd = getUnselectedHeaderBackground();
        Color unselHeaderFgnd = getUnselectedHeaderForeground();
        
        TimeInterval timeInterval = layout.getColumnInterval();
        DateCalculator dateCalculator =
            new DateCalculator(layout.getCalendar());
        Date selectedDate = getSelectedDate();
        int ix = 0;
        for (Iterator it = columnLabels.iterator(); it.hasNext(); ix++)
        {
            Date columnDate = layout.getColumnStartDate(ix);
            // To find the end of this column, we get the column's
            // interval and then add an interval to the start interval.
            Date columnDateEnd = dateCalculator.add(columnDate, timeInterval, 1);
            
            Label label = (Label)it.next();
            label.setText(headerDateFormat.format(columnDate));

            // The label keeps its own copy, independent of the Date object returned by the layout.
            Date copy = (Date)columnDate.clone();
            label.setData(copy);
            
            // Half-open check: a selection exactly at a column's end belongs to the next column. A
            // one-day column starting at midnight covers up to, but not including, the next
            // midnight.
            if (selectedDate.compareTo(columnDate) >= 0 &&
                selectedDate.compareTo(columnDateEnd) < 0)
            {
                label.setBackground(selHeaderBgnd);
                label.setForeground(selHeaderFgnd);
            }
            else
            {
                label.setBackground(unselHeaderBgnd);
                label.setForeground(unselHeaderFgnd);
            }
        }
    }

    /**
     * Resizes the paper for the new date, then refreshes the headers and year choosers.
     */
    protected void updateForNewDate()
    {
        SchedulePaper paper = getPaper();
        Point paperSize = paper.getSize();
        // The paper is resized only when its computed size differs from its current size.
        Point minSize = paper.computeSize(paperSize.x, paperSize.y);
        if (minSize.x != paperSize.x || minSize.y != paperSize.y)
        {
            paper.setSize(minSize);
            
            // setSize has already used the computed width, so the point is reused. The scroller's
            // minimum width becomes the paper's margin width and its minimum height the computed
            // height.
            minSize.x = paper.getMarginWidth();
            getScroller().setMinSize(minSize);
        }
        
        // Runs even when the size did not change.
        paper.updateMarginWidth();

        updateColumnHeaders();
        updateYearChoosers();
    }

    /**
     * Show the months of the selected date's year in the year choosers
     */
    protected void updateYearChoosers()
    {
        DateChooser[] yearChoosers = getYearDateChoosers();
        if (yearChoosers != null)
        {
            // A copy, because the choosers set the time on the shared calendar as they go.
            Calendar calendar = (Calendar)getCalendar().clone();
            
            Date date = getSelectedDate();
            // Each chooser gets the first day of its month at the first chooser's start hour:
            // floor to the year's start, then advance one month per step.
            date = new DateCalculator(calendar).floor(date, TimeInterval.Year);
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, yearChoosers[0].getStartHour());
            
            for (int ix = 0; ix < yearChoosers.length; ix++)
            {
                // All selections are hidden here. setScheduleDate shows the one for the selected
                // month afterwards.
                yearChoosers[ix].setSelectionDisplayed(false);
                yearChoosers[ix].setSelectedDate(calendar.getTime());
                calendar.add(Calendar.MONTH, 1);
            }
        }
    }
}
