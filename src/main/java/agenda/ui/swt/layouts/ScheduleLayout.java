package agenda.ui.swt.layouts;

import agenda.model.IScheduleOccurrence;

import com.pelnovio.swt.layouts.SpreadsheetConstraints;
import com.pelnovio.swt.layouts.SpreadsheetLayout;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimeInterval;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * ScheduleLayout represents a SpreadsheetLayout that uses columns to represent
 * time intervals and rows to represent minutes.  Time intervals include days,
 * weeks, months, etc.  A column represents a time range that can evenly divide
 * up the column into rows.  Rows are then used to calculate the height
 * necessary for a duration.
 *
 */
public class ScheduleLayout extends SpreadsheetLayout {

    /** Column used for margin */
    public static final int MARGIN_COLUMN = -1;

    /** Date calculator to help with creating new dates */
    private DateCalculator calculator;
    /** Time interval that each column represents */
    private TimeInterval f_columnInterval;

    /** Date range covered by the layout */
    private DateRange f_dateRange;
    /** Flag if the layout constants have been calculated */
    private boolean f_layoutConstantsCalculated = false;

    /** Duration of each row, tells the layout how to calculate/calculate row height */
    private Duration f_rowDuration;

    /** Flag if this layout is driving a TaskViewer */
    private boolean f_taskLayout = false;

    /**
     * Sets up an empty layout that starts on the current date.
     */
    public ScheduleLayout() {
        // The cast picks the DateRange constructor; a bare null would be ambiguous with the copy
        // constructor. The null range is replaced by a one-day range further down.
        this((DateRange)null);
    }

    /**
     * Sets up an empty layout that starts on the given date.
     */
    public ScheduleLayout(DateRange dateRange) {
        // Defaults to one visible column; setNumberOfColumns adds the extra margin column on top.
        this(dateRange, 1);
    }

    /**
     * Sets up an empty layout that starts on the current date with a given
     * number of columns.
     */
    public ScheduleLayout(DateRange dateRange, int columnCount) {
        this(dateRange, columnCount, Calendar.getInstance());
    }

    /**
     * Sets up an empty layout that starts on the given date with a given
     * number of columns.
     */
    public ScheduleLayout(DateRange dateRange, int columnCount, Calendar calendar) {

        // The calculator is built around the given calendar; all column dates and interval counts
        // go through it.
        calculator = new DateCalculator(calendar);

        // set the column interval
        f_columnInterval = TimeInterval.Day;

        // set row duration to 15 minutes
        f_rowDuration = new Duration();
        // A 24-hour column split into 900-second rows gives 86400 / 900 = 96 rows once
        // calculateLayoutConstants runs.
        f_rowDuration.setMinutes(15);

        // A null range becomes a Day-interval range, so getDateRange is non-null after
        // construction unless setDateRange is later given null.
        if (dateRange == null) dateRange = new DateRange(TimeInterval.Day);
        // setDateRange and setNumberOfColumns both clear the calculated flag, so rows are computed
        // on first use from the final range and column count.
        setDateRange(dateRange);
        setNumberOfColumns(columnCount);
        setMarginWidth(10);
    }

    /**
     * Creates a ScheduleLayout based on the inputted layout.
     */
    public ScheduleLayout(ScheduleLayout layout) {

        // f_taskLayout and f_layoutConstantsCalculated are not copied and keep their false
        // initializers, so the copy is in schedule mode and recalculates rows on first use.
        super(layout);

        // TODO: not sure if copyiny the calendar is necessary?
        calculator = (DateCalculator) layout.calculator.clone();
        f_dateRange = (DateRange) layout.f_dateRange.clone();
        f_columnInterval = layout.f_columnInterval;
        // The copy gets its own Duration, so setMinutes on one layout leaves the other's row size.
        f_rowDuration = (Duration) layout.f_rowDuration.clone();
    }

        /**
     * Attaches the inputted control to this layout.  If the control's data is
     * a IScheduleOccurrence or a Date then set the control's constraints based
     * on those values.
     */
    protected void addControl(Control c) {

        // Only raw occurrence or Date data is converted; null data, existing
        // SpreadsheetConstraints and every control in task mode go to the superclass unchanged.
        Object data = c.getLayoutData();

        // make sure that the control data is a constraint object
        if ( !isTaskLayout() &&
             data != null &&
             !(data instanceof SpreadsheetConstraints)) {

            // run through with the first control finds constraints
            calculateLayoutConstants();

            // The row count is fixed before the first converted control; later calls return at
            // once until a setter clears the flag.
            SpreadsheetConstraints cons =  new SpreadsheetConstraints();

            // if the layout data is a IScheduleOccurrence
            if (data instanceof IScheduleOccurrence) {

                IScheduleOccurrence schedule = (IScheduleOccurrence)data;
                Date start = schedule.getStart();

                // calculate the left-most constraint
                cons.column = getColumnForDate(start);
                // Row is the offset from the column's start in whole rows, e.g. a 09:30 start in a
                // column starting at 00:00 with 15-minute rows gives 570 / 15 = 38.
                cons.row = getRowForDate(start);

                // right now the width is one column
                // TODO: implement concurrent overlapping items (show multiple columns)
                cons.width = 1;

                // calculate the height based on the duration
                // TODO: implement infinite height (no height/height=0)
                cons.height = getHeightForDuration(schedule.getDuration());

            }

            // if the layout data is a Date
            else if (data instanceof Date) {

                // Date data always lands in column 0 whatever its day; only its row is computed.
                cons.column = 0;
                cons.row = getRowForDate((Date) data);

                // right now - let's keep the width and height of a date to one
                cons.width = 1;
                cons.height = 1;

            } else {
                // Any other data type fails here, before super.addControl, so the control is never
                // added to the layout.
                throw new IllegalArgumentException(
                    "Layout data must be a IScheduleOccurrence, Date, or SpreadsheetConstraints");
            }

            // set the controls constrains based on the data
            c.setLayoutData(cons);
        }

        // continue to add the control
        super.addControl(c);
    }

    /**
     * First call to the layout will take the duration, and arbitrarily
     * set calculate the number of rows and column widths based on the given
     * duration.
     */
    protected void calculateLayoutConstants() {

        // Runs once per reset of the flag, only outside task mode and only when both range ends
        // are set; otherwise the current row count is left as it is.
        DateRange dateRange = getDateRange();

        if ( !isTaskLayout() &&
              !isLayoutConstantsCalculated() &&
              dateRange.getStartDate() != null && dateRange.getEndDate() != null ) {

            // get the number of columns
            int columnCount = getNumberOfColumns();

            // get the duration of the calendar
            Duration duration = dateRange.getDuration();

            Duration columnDuration;

            // if the columns are divided by weeks, days, etc.
            if (columnCount > 1) {
                // getNumberOfColumns excludes the margin column. A 7-day range over 7 columns
                // gives 604800 / 7 = 86400 s per column; integer division drops any remainder.
                columnDuration = new Duration(duration.getTotalSeconds() / columnCount);
            }

            // if the columns are divided by list
            else {
                // clone it because it may be adjusted
                columnDuration = (Duration) duration.clone();
            }

            // get the duration of each row
            Duration rowDuration = getRowDuration();

            // divide the duration of the column by the duration of the row
            // to get the number of rows
            int rows;
            // The positive check keeps the division below from dividing by zero; a 86400 s column
            // with 900 s rows gives 96 rows.
            if (rowDuration.getTotalSeconds() > 0) {
                rows = (int) (columnDuration.getTotalSeconds() / rowDuration.getTotalSeconds());
                setNumberOfRows(rows);
            }

            // if no row duration, then list the whole day out
            else {
                // set number of rows for 24 hours with 15 min intervals
                setNumberOfRows(96);
            }

            // set the flag so the duration is only calculated once
            setLayoutConstantsCalculated(true);
        }
    }

    /**
     * @return Calendar which this layout can return a Date
     */
    public Calendar getCalendar() {
        return calculator.getCalendar();
    }

    /**
     * @return the Rectangle that represents the bounds of the given column
     *         and row.
     */
    public Rectangle getCellBounds(int column, int row) {
        return new Rectangle(
            getColumnStart(column),
            getRowStart(row),
            getColumnWidth(column),
            getRowHeight());
    }

    /**
     * @return Date that represents the start time for the given column and row.
     */
    public Date getCellDate(int column, int row) {

        // Task mode has no date grid, so every cell maps to the current time.
        if (isTaskLayout()) {
            return new Date();
        }

        else {

            // MARGIN_COLUMN and Integer.MAX_VALUE are the same special values mapColumnNumber
            // handles; they give the range's start and end instead of a column date.
            switch (column) {

                case MARGIN_COLUMN :
                    return getDateRange().getStartDate();

                    // if this extra column is requested,
                    // then return the end date of the range
                case Integer.MAX_VALUE :
                    return getDateRange().getEndDate();

                // Row offset in milliseconds: row 4 with 900-second rows adds 4 * 900 * 1000 =
                // 3,600,000 ms, one hour.
                default :
                    // returns the date that represents the given column
                    Date date = getColumnStartDate(column);

                    // TODO: this isn't right - i think it should be using calculator.add on interval
                    // add to the date based on which row has been requested
                    return new Date(
                        date.getTime()
                            + (row * getRowDuration().getTotalSeconds() * 1000));
            }
        }
    }

    /**
     * @return the column that represents the inputted date
     */
    public int getColumnForDate(Date d) {

        // TODO: handle nested
        if (isTaskLayout()) return 1;

        // calculate what column the given date should be in
        // first get the starting hour for the calendar range
        int hour = getDateRange().getStartHour();

        // set the calendar's date to the safe date
        Calendar c = getCalendar();
        c.setTime(d);

        // if the safe date's hour is before the start hour
        if (c.get(Calendar.HOUR_OF_DAY) < hour) {

            // set the hour to the start hour and go back one day
            c.set(Calendar.HOUR_OF_DAY, hour);
            // Times before the range's start hour count toward the previous day's column, e.g.
            // with start hour 6, 02:00 becomes 06:00 of the day before.
            c.add(Calendar.DAY_OF_MONTH, -1);
            d = c.getTime();
        }

        // count the number of intervals from the start date
        return calculator.intervalsBetween(d, getDateRange().getStartDate(), getColumnInterval());
    }

    /**
     * @return the time interval that represents each column.
     */
    public TimeInterval getColumnInterval() {

        if (isTaskLayout()) return TimeInterval.None;
        return f_columnInterval;
    }

    /**
     * @return Date that represents the start date of the given column
     */
    public Date getColumnStartDate(int column) {

        // Null in task mode; getRowForDate returns before it would call this.
        if (isTaskLayout()) return null;
        // returns the date that represents the given column
        return calculator.add(getDateRange().getStartDate(), getColumnInterval(), column);
    }

    /**
     * @return the date range that represents the date range of the layout
     */
    public DateRange getDateRange() {

        return f_dateRange;
    }

    /**
     * @return Duration for the specified height
     */
    public Duration getDurationForHeight(int height) {

        // The height is truncated to whole rows first: with 20-pixel rows, 50 pixels gives 2 rows,
        // which is 1800 s at 900-second rows.
        if (isTaskLayout()) return null;

        // row duration multiplied by the number of rows in the height
        return new Duration(getRowDuration().getTotalSeconds() * getRowsForHeight(height));
    }

    /**
     * @return the height of the bounds necessary to represent the inputted duration
     */
    public int getHeightForDuration(Duration duration) {

        // In task mode this returns getRowHeight rather than a row count. A row duration that is not
        // positive gives one row.
        if (isTaskLayout()) return getRowHeight();

        // get the duration of the row
        Duration rowDuration = getRowDuration();
        // The result is a row count of at least 1, used as the constraint height; a 50-minute
        // duration with 900-second rows gives 3000 / 900 = 3, truncated, and a zero duration still
        // gives 1.
        long rowSeconds;

        // if the row duration is positive
        if (rowDuration.getTotalSeconds() > 0) {
            // get the duration of the row in seconds
            rowSeconds = rowDuration.getTotalSeconds();

            // return the duration in rows
            // TODO: refine to always be same height
            return (int) Math.max(duration.getTotalSeconds() / rowSeconds, 1);
        }

        // TODO: handle when row duration is row fixed based on calendar range
        return 1;
    }

    /**
     * @return the width of the left side margin
     */
    public int getMarginWidth() {

        return getColumnWidth(MARGIN_COLUMN);
    }

    /**
     * @return the number of columns (without the hidden New Column)
     */
    public int getNumberOfColumns() {

        // Hides the extra column added in setNumberOfColumns, so callers see the count they passed
        // in.
        return super.getNumberOfColumns() - 1;
    }

    /**
     * @return the number of rows necessary based on the constraints
     */
    public int getNumberOfRows() {
        // Calculated lazily so rows follow the latest range, column count and row duration after
        // any of their setters cleared the flag.
        calculateLayoutConstants();
        return super.getNumberOfRows();
    }

    /**
     * @return Date that represents where the user clicked based on the
     *         x and y pixel coordinates of the control.
     */
    public Date getPointDate(int x, int y) {

        if (isTaskLayout()) return null;

        // get the column that the x is in from the layout
        int column = getColumnForX(x);

        // get the row that the y is in from the layout
        int row = getRowForY(y);

        // return the cell date from the column and row
        return getCellDate(column, row);
    }

    /**
     * @return Date that represents where the user clicked based on the
     *         x and y pixel coordinates of the control.
     */
    public Date getPointDate(Point p) {

        if (isTaskLayout()) return null;

        return getPointDate(p.x, p.y);
    }

    /**
     * @return Duration representing how many minutes make up a row
     */
    public Duration getRowDuration() {

        return f_rowDuration;
    }

    /**
     * @return the row that represents the inputted date in the layout
     */
    public int getRowForDate(Date d) {
        if (isTaskLayout()) return 0;

        // get the start of the column for the date
        Date columnStart = getColumnStartDate(getColumnForDate(d));

        // get the interval (or how many milliseconds each row represents)
        long interval = getRowDuration().getTotalSeconds() * 1000;

        // A non-positive row duration gives row 0 instead of dividing by zero.
        if (interval > 0) {
            return (int) ((d.getTime() - columnStart.getTime()) / interval);
        }

        // TODO: handle if the interval is fixed based on the calendar size
        return 0;
    }

    /**
     * @return the number of rows necessary to represent the specified height
     */
    public int getRowsForHeight(int height) {

        if (isTaskLayout()) return 1;
        return height / getRowHeight();
    }

    /**
     * @return <code>true</code> if the calcualtions for rows have been run
     */
    public boolean isLayoutConstantsCalculated() {

        return f_layoutConstantsCalculated;
    }

    /**
     * @return <code>true</code> if the layout is driving a task viewer
     */
    public boolean isTaskLayout() {

        return f_taskLayout;
    }

    /**
     *
     * @param columnNumber the zero-based index of the column that is displayed to the user
     * @return the zero-based index of the column in the layout, corresponding to the given column in the associated Table
     */
    public int mapColumnNumber(int columnNumber) {

        // Visible index -1 is layout column 0 and visible column n is layout column n + 1;
        // Integer.MAX_VALUE is left to the superclass. unmapColumnNumber reverses this.
        switch (columnNumber) {
            case MARGIN_COLUMN:
                return 0;
            case Integer.MAX_VALUE:
                return super.mapColumnNumber(columnNumber);
            default:
                return columnNumber + 1;
        }
    }

    /**
     * Sets the calendar to use for the calculations.
     */
    public void setCalendar(Calendar calendar) {
        calculator.setCalendar(calendar);
    }

    /**
     * Sets the time interval to use (Day, week, month, etc).  This helps the layout
     * figure out where to place the controls.
     */
    public void setColumnInterval(TimeInterval interval) {

        // Does not clear the calculated flag: the row count depends only on the range, column
        // count and row duration.
        f_columnInterval = interval;
    }

    /**
     * Sets the date range to use for this layout
     */
    public void setDateRange(DateRange dateRange) {

        // The range is stored as given, not copied, so setScheduleDate adjusts this same object.
        f_dateRange = dateRange;

        // this will force the count to be reset based on new duration
        setLayoutConstantsCalculated(false);
    }

    /**
     * Sets the flag for the layout constants calculated boolean.
     */
    protected void setLayoutConstantsCalculated(boolean layoutConstantsCalculated) {

        f_layoutConstantsCalculated = layoutConstantsCalculated;
    }

    /**
     * Sets the width of the margin column in the layout.
     */
    public void setMarginWidth(int width) {

        setColumnWidth(MARGIN_COLUMN, width);
    }

    /**
     * Initializes the number of columns for the layout.  Always add one to
     * the inputted column count for the margin column, which is never
     * represented by the interval passed in.
     */
    public void setNumberOfColumns(int columns) {

        super.setNumberOfColumns(columns + 1);

        // The column count changes each column's duration, so rows must be recalculated.
        setLayoutConstantsCalculated(false);
    }

    /**
     * Sets the duration of a row in the schedule
     */
    public void setRowDuration(Duration value) {

        f_rowDuration = value;

        // The row count divides by this duration, so it is recalculated on next use.
        setLayoutConstantsCalculated(false);
    }

    /**
     * Sets the date for this layout.  It uses the date to reset the columns
     * so that they represent the dates pertaining to the date.
     *
     * @param date the Date that the layout should reset the columns with
     */
    public void setScheduleDate(Date date) {

        // resets the schedule's date range, so that it is correct
        getDateRange().adjustRange(date);
    }

    /**
     * Adjusts the ScheduleLayout, so that it can operating correctly
     * with TaskViewers' TaskLayout implementation.
     */
    public void setTaskLayout(boolean taskLayout) {
        // The calculated flag is left alone; calculateLayoutConstants is simply skipped while task
        // mode is on.
        this.f_taskLayout = taskLayout;
    }

    /**
     * Maps the layout's column index back to the visual column.
     */
    public int unmapColumnNumber(int visualIndex) {
        int columnIndex = super.unmapColumnNumber(visualIndex);

        // if the new column, simply return
        if (columnIndex == Integer.MAX_VALUE) return columnIndex;

        else if (columnIndex == 0) return MARGIN_COLUMN;

        // if not the new or first column subtract one
        else return columnIndex - 1;
    }
}
