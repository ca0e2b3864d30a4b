/*
 * A month-style date picker composite with an optional header and a day grid. The header holds the
 * month and year labels, plus arrow buttons and popup menus when arrows are requested; below it a
 * row of weekday labels sits above numberOfRows × numberOfColumns DayCell widgets. Clicks on a
 * cell or the grid, arrow presses and menu picks all end in setSelectedDate, which unhighlights
 * the old date, refreshes the header, range and cell colours when the month or year changes, and
 * highlights the new date before listeners are notified through the SelectionAnnouncer. The
 * calculator's single Calendar is reused and mutated by many methods, and the DateRange start date
 * is what maps a cell index to a day. The constructor must set colours and grid sizes before
 * createWidgets and select a date only afterwards, because the update methods read dayCells and
 * dayLabels.
 */
package com.pelnovio.swt.widgets;

import com.pelnovio.swt.events.SelectionAnnouncer;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DateChooser extends Composite {
	/**
	 * Selection mode in which select colours only the cell of the selected date.
	 */
	public static final int DAY = 1;

	/**
	 * Selection mode in which select colours the whole grid row holding the selected date.
	 */
	public static final int WEEK = 2;

	private static final int DEFAULT_SELECTION_MODE = DAY;

	/**
	 * Number of entries in each header popup menu; with 13 the centre index is 6, giving six steps
	 * back and six forward.
	 */
	private static final int POPUP_ITEMS = 13;

	/**
	 * Supplies the Calendar that nearly every method reuses; its time is overwritten on each use,
	 * so no method may rely on it keeping a value across calls.
	 */
	private DateCalculator calculator;

	/**
	 * Six-week span whose start date is the date shown in cell 0; getCell counts days from it.
	 */
	private DateRange dateRange;

	/**
	 * Day widgets in row-major order, so index = row * numberOfColumns + column.
	 */
	private DayCell[] dayCells;

	private String dayFormatPattern;

	private Color dayLabelBackground;

	private Color dayLabelForeground;

	private Label[] dayLabels;

	private Composite daysGroup;

	private Color disabledForeground;

	private Color headerBackground;

	private Color headerForeground;

	private Composite headerGroup;

	private Button leftArrowButton;

	private Composite leftHeaderGroup;

	/**
	 * Passed by dateSelected as forceMonthUpdate; when false, clicking a day does not refresh the
	 * header, range or cell dates.
	 */
	private boolean monthAutoUpdated = true;

	private SimpleDateFormat monthFormat;

	Label monthLabel;

	private Color nonMonthBackground;

	private Color nonMonthForeground;

	private int numberOfColumns;

	private int numberOfRows;

	private Button rightArrowButton;

	private Composite rightHeaderGroup;

	private Date selectedDate;

	private SelectionAnnouncer selectionAnnouncer;

	private Color selectionBackground;

	/**
	 * When false, selectCell leaves cell colours untouched, so no highlight is drawn.
	 */
	private boolean selectionDisplayed = true;

	private Color selectionForeground;

	private int selectionMode;

	private boolean singleLetterDayLabels = true;

	/**
	 * Hour at which a displayed day begins; times earlier than it count as the previous day in
	 * getCell and updateForNewDate.
	 */
	private int startHour;

	private Color unselectedBackground;

	private Color unselectedForeground;

	Label yearLabel;

	public DateChooser(Composite parent, int style) {
		// Uses day selection with the default calendar and a start hour of 0.
		this(parent, style, DEFAULT_SELECTION_MODE);
	}

	public DateChooser(Composite parent, int style, int selectionMode) {
		this(parent, style, selectionMode, Calendar.getInstance(), 0);
	}

	/**
	 * Top level constructor. Allows to specify if the monthly header, right and left arrows
	 * must be created. This constructor also specifies the initial
	 * selected selectionMode and the calendar to use
	 */
	public DateChooser(Composite parent, int style, int selectionMode, boolean showHeader, boolean showArrows, boolean dayCells, Calendar calendar, int startHour) {
		super(parent, style);
		// Start and end hour are both startHour so each day in the range runs from one start hour
		// to the next.
		this.dateRange = new DateRange(TimeInterval.SixWeeks, startHour, startHour, calendar);
		this.calculator = new DateCalculator(calendar);
		this.dayFormatPattern = "E"; //$NON-NLS-1$
		this.selectionMode = selectionMode;
		this.selectionAnnouncer = new SelectionAnnouncer();

		// monthFormat stays null when the default format is not a SimpleDateFormat;
		// updateForNewDate then shows the month number instead.
		DateFormat format = DateFormat.getInstance();
		if (format instanceof SimpleDateFormat) {
			this.monthFormat = (SimpleDateFormat) format;
			this.monthFormat.applyPattern("MMM"); //$NON-NLS-1$
		}

		Display display = getDisplay();
		setBackground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
		setForeground(display.getSystemColor(SWT.COLOR_WHITE));

		this.disabledForeground = display.getSystemColor(SWT.COLOR_DARK_GRAY);

		// The header colours copy the composite colours just set, so the header initially blends
		// with the background.
		this.headerBackground = getBackground();
		this.headerForeground = getForeground();

		this.dayLabelBackground = display.getSystemColor(SWT.COLOR_DARK_BLUE);
		this.dayLabelForeground = display.getSystemColor(SWT.COLOR_WHITE);

		this.unselectedBackground = display.getSystemColor(SWT.COLOR_WHITE);
		this.unselectedForeground = display.getSystemColor(SWT.COLOR_BLACK);

		this.selectionBackground = display.getSystemColor(SWT.COLOR_DARK_CYAN);
		this.selectionForeground = display.getSystemColor(SWT.COLOR_WHITE);

		this.nonMonthBackground = display.getSystemColor(SWT.COLOR_GRAY);
		this.nonMonthForeground = display.getSystemColor(SWT.COLOR_DARK_GRAY);

		// For a GregorianCalendar these maxima are 7 and 6, giving 42 cells, which matches the
		// six-week range.
		this.numberOfColumns = calendar.getMaximum(Calendar.DAY_OF_WEEK);
		this.numberOfRows = calendar.getMaximum(Calendar.WEEK_OF_MONTH);

		setLayout(new GridLayout(1, false));
		// showArrows is passed twice, so the popup menus exist only when arrows are requested.
		createWidgets(showHeader, showArrows, showArrows, dayCells);
		// selectedDate is still null here, so updateMonthDates returns at once; the following
		// setSelectedDate sees no previous date and performs the full first refresh.
		setStartHour(startHour);
		setSelectedDate(calendar.getTime());
	}

	/**
	 * Constructor allows to use a custom calendar system
	 */
	public DateChooser(Composite parent, int style, int selectionMode, Calendar calendar, int startHour) {
		this(parent, style, selectionMode, true, true, true, calendar, startHour);
	}

	/**
	 * Constructor allows to use a custom selection mode and initial date
	 */
	public DateChooser(Composite parent, int style, int selectionMode, Date startDate, final int startHour) {
		// The delegated constructor has already selected the calendar's current time; the next two
		// calls re-align the range and move the selection to startDate.
		this(parent, style, selectionMode);
		setStartHour(startHour);
		setSelectedDate(startDate);
	}

	public void addEvent(String summary, Date startDate) {
		// The index comes from the day offset within the six-week range; a date outside it gives
		// an index outside the array and throws ArrayIndexOutOfBoundsException.
		DayCell dayCell = this.dayCells[this.getCell(startDate)];
		dayCell.addEvent(summary, startDate);
	}

	public void addSelectionListener(SelectionListener listener) {
		this.selectionAnnouncer.addSelectionListener(listener);
	}

	/**
	 * Calendar.add clamps the day to the target month's length, so 31 January plus one month
	 * becomes the last day of February.
	 */
	protected void changeDate(int calendarField, int delta) {
		Calendar calendar = this.calculator.getCalendar();
		calendar.setTime(this.selectedDate);
		calendar.add(calendarField, delta);
		this.setSelectedDate(calendar.getTime());
	}

	protected void createDayLabels(Composite parent) {
		this.dayLabels = new Label[this.numberOfColumns];
		for (int i = 0; i < this.dayLabels.length; i++) {
			Label dayLabel = new Label(parent, SWT.CENTER);
			dayLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
			this.dayLabels[i] = dayLabel;
		}
	}

	protected void createDaysGrid(boolean dayCells) {
		GridLayout gridLayout = new GridLayout(this.numberOfColumns, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 1;
		gridLayout.verticalSpacing = 1;

		this.daysGroup = new Composite(this, SWT.NONE);
		this.daysGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.daysGroup.setLayout(gridLayout);
		this.daysGroup.setBackground(this.getBackground());
		// Presses that land on the 1-pixel gaps between cells reach the grid composite itself;
		// dateSelected maps their coordinates to a cell.
		this.daysGroup.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event e) {
				dateSelected(e);
			}
		});

		createDayLabels(this.daysGroup);
		createMonthDays(this.daysGroup, dayCells);
	}

	protected void createMonthDays(Composite parent, boolean dayCells) {
		// One cell per row and column slot; each forwards mouse presses to dateSelected.
		this.dayCells = new DayCell[this.numberOfRows * this.numberOfColumns];
		for (int i = 0; i < this.dayCells.length; i++) {
			DayCell dayCell = new DayCell(parent, SWT.RIGHT, dayCells);
			this.dayCells[i] = dayCell;
			dayCell.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
			dayCell.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event e) {
					dateSelected(e);
				}
			});
		}
	}

	/**
	 * The header has two equal columns. With arrows, each side is its own two-column composite:
	 * left holds the left arrow and month label, right holds the year label and right arrow.
	 * Without arrows, both labels go straight into the header.
	 */
	protected void createMonthHeader(boolean arrows, boolean popupMenus) {
		this.headerGroup = new Composite(this, SWT.NONE);
		this.headerGroup.setBackground(this.headerBackground);
		this.headerGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
		GridLayout layout = new GridLayout(2, true);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 4;
		this.headerGroup.setLayout(layout);

		if (arrows) {
			this.leftHeaderGroup = new Composite(this.headerGroup, SWT.NONE);
			GridLayout leftLayout = new GridLayout(2, true);
			leftLayout.marginWidth = 0;
			leftLayout.marginHeight = 0;
			leftLayout.horizontalSpacing = 0;
			leftLayout.verticalSpacing = 0;
			this.leftHeaderGroup.setLayout(leftLayout);
			this.leftHeaderGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
			this.leftHeaderGroup.setBackground(this.headerBackground);
		} else {
			this.leftHeaderGroup = this.headerGroup;
		}

		if (arrows) {
			this.leftArrowButton = new Button(this.leftHeaderGroup, SWT.ARROW | SWT.LEFT);
			this.leftArrowButton.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING));
			this.leftArrowButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// Both default and normal selection move the selection back one month and then
					// notify listeners.
					changeDate(Calendar.MONTH, -1);
					selectionAnnouncer.fireWidgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					changeDate(Calendar.MONTH, -1);
					selectionAnnouncer.fireWidgetSelected(e);
				}

			});
		}

		this.monthLabel = new Label(this.leftHeaderGroup, SWT.RIGHT);
		this.monthLabel.setBackground(this.headerBackground);
		this.monthLabel.setForeground(this.headerForeground);
		this.monthLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));

		if (popupMenus) {
			this.monthLabel.setMenu(this.createPopupMenu(POPUP_ITEMS));
			// A plain left press opens the same menu that is set as the label's context menu.
			this.monthLabel.addMouseListener(new MouseAdapter() {
				public void mouseDown(@SuppressWarnings("unused") MouseEvent e) {
					monthLabel.getMenu().setVisible(true);
				}
			});
		}

		if (arrows) {
			this.rightHeaderGroup = new Composite(this.headerGroup, SWT.NONE);
			GridLayout rightLayout = new GridLayout(2, true);
			rightLayout.marginWidth = 0;
			rightLayout.marginHeight = 0;
			rightLayout.horizontalSpacing = 0;
			rightLayout.verticalSpacing = 0;
			this.rightHeaderGroup.setLayout(rightLayout);
			this.rightHeaderGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));
			this.rightHeaderGroup.setBackground(this.headerBackground);
		} else {
			this.rightHeaderGroup = this.headerGroup;
		}

		this.yearLabel = new Label(this.rightHeaderGroup, SWT.LEFT);
		this.yearLabel.setBackground(this.headerBackground);
		this.yearLabel.setForeground(this.headerForeground);
		this.yearLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL));

		if (popupMenus) {
			this.yearLabel.setMenu(this.createPopupMenu(POPUP_ITEMS));
			this.yearLabel.addMouseListener(new MouseAdapter() {
				public void mouseDown(@SuppressWarnings("unused") MouseEvent e) {
					yearLabel.getMenu().setVisible(true);
				}
			});
		}

		if (arrows) {
			this.rightArrowButton = new Button(this.rightHeaderGroup, SWT.ARROW | SWT.RIGHT);
			this.rightArrowButton.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_END));
			this.rightArrowButton.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					// Moves the selection forward one month, then notifies listeners.
					changeDate(Calendar.MONTH, 1);
					selectionAnnouncer.fireWidgetSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					changeDate(Calendar.MONTH, 1);
					selectionAnnouncer.fireWidgetSelected(e);
				}

			});
		}
	}

	private Menu createPopupMenu(int numberOfItems) {
		Menu popupMenu = new Menu(this);
		for (int i = 0; i < numberOfItems; i++) {
			// CHECK items let the centre entry show a check mark; text and data are filled later
			// by updatePopupMenu.
			MenuItem item = new MenuItem(popupMenu, SWT.CHECK);
			item.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
					popupMenuItemSelected(e);
				}

				public void widgetSelected(SelectionEvent e) {
					popupMenuItemSelected(e);
				}
			});
		}
		return popupMenu;
	}

	protected void createWidgets(boolean monthHeader, boolean arrows, boolean popupMenus, boolean dayCells) {
		if (monthHeader) {
			this.createMonthHeader(arrows, popupMenus);
		}
		this.createDaysGrid(dayCells);
	}

	/**
	 * Gets the clicked cell either from event.item or, for presses on the grid composite, from the
	 * pixel position; any other event source throws IllegalStateException.
	 */
	protected void dateSelected(Event event) {
		DayCell dayCell;

		if (event.item != null) {
			dayCell = (DayCell) event.item;
		} else if (event.widget == this.daysGroup) {
			dayCell = this.dayCells[this.getCell(event.x, event.y)];
		} else {
			throw new IllegalStateException("dateSelected(): Cannot get item from event"); //$NON-NLS-1$
		}

		// Listeners are notified after the selection and colours have changed, so they can read
		// getSelectedDate.
		this.setSelectedDate(dayCell.getDate(), this.isMonthAutoUpdated());
		this.selectionAnnouncer.fireWidgetSelected(event);
	}

	public Calendar getCalendar() {
		return this.calculator.getCalendar();
	}

	/**
	 * The date is first moved to the start hour of the day it falls in, so a time before startHour
	 * counts toward the previous cell. For example, an offset of 9 days means row 1, column 2 in a
	 * 7-column grid.
	 */
	protected int getCell(Date date) {
		Date startDate = this.dateRange.getStartDate();
		Date adjustedDate = this.adjustDateForStartHour(date);
		return this.calculator.daysBetween(startDate, adjustedDate);
	}

	/**
	 * The first cell's y offset is the height of the weekday label row, which is removed from both
	 * the area and y. Example: a 280×230 area with cells starting at y=20 gives cells of 40×30; a
	 * press at (95,100) becomes y=80, column 2, row 2, index 16.
	 */
	protected int getCell(int x, int y) {
		Rectangle clientRect = this.daysGroup.getClientArea();
		Rectangle labelRect = this.dayCells[0].getControl().getBounds();
		clientRect.height -= labelRect.y;
		y -= labelRect.y;
		int column, row;
		// If the area is narrower than the column count, or shorter than the row count, the size
		// is 0 and the division below throws ArithmeticException.
		int cellWidth = clientRect.width / this.numberOfColumns;
		int cellHeight = clientRect.height / this.numberOfRows;
		column = x / cellWidth;
		row = y / cellHeight;
		// Leftover pixels from integer division at the right or bottom edge would give an index
		// one past the last column or row; clamping maps them onto the last one.
		if (column >= this.numberOfColumns) {
			column = this.numberOfColumns - 1;
		}
		if (row >= this.numberOfRows) {
			row = this.numberOfRows - 1;
		}
		return row * this.numberOfColumns + column;
	}

	protected int getColumn(Date date) {
		return this.getCell(date) % this.getNumberOfColumns();
	}

	public String getDayFormatPattern() {
		return this.dayFormatPattern;
	}

	public Color getDayLabelBackground() {
		return this.dayLabelBackground;
	}

	public Color getDayLabelForeground() {
		return this.dayLabelForeground;
	}

	public Color getDisabledForeground() {
		return this.disabledForeground;
	}

	public Color getHeaderBackground() {
		return this.headerBackground;
	}

	public Color getHeaderForeground() {
		return this.headerForeground;
	}

	public Color getNonMonthBackground() {
		return this.nonMonthBackground;
	}

	public Color getNonMonthForeground() {
		return this.nonMonthForeground;
	}

	public int getNumberOfColumns() {
		return this.numberOfColumns;
	}

	public int getNumberOfRows() {
		return this.numberOfRows;
	}

	protected int getRow(Date date) {
		return this.getCell(date) / this.getNumberOfColumns();
	}

	public Date getSelectedDate() {
		return this.selectedDate;
	}

	public Color getSelectionBackground() {
		return this.selectionBackground;
	}

	public Color getSelectionForeground() {
		return this.selectionForeground;
	}

	public int getSelectionMode() {
		return this.selectionMode;
	}

	public int getStartHour() {
		return this.startHour;
	}

	public Color getUnselectedBackground() {
		return this.unselectedBackground;
	}

	public Color getUnselectedForeground() {
		return this.unselectedForeground;
	}

	public boolean isMonthAutoUpdated() {
		return this.monthAutoUpdated;
	}

	public boolean isSelectionDisplayed() {
		return this.selectionDisplayed;
	}

	public boolean isSelectionListener(SelectionListener listener) {
		return this.selectionAnnouncer.isSelectionListener(listener);
	}

	public boolean isSingleLetterDayLabels() {
		return this.singleLetterDayLabels;
	}

	/**
	 * The item's data holds the date set by updatePopupMenu, which is one month or year away from
	 * the selection per step.
	 */
	protected void popupMenuItemSelected(SelectionEvent e) {
		MenuItem menuItem = (MenuItem) e.widget;
		Date referenceDate = (Date) menuItem.getData();
		// SWT flips a CHECK item when it is chosen; flipping it back leaves the check marks under
		// the control of updatePopupMenu, which checks only the centre item.
		menuItem.setSelection(!menuItem.getSelection());
		this.setSelectedDate(referenceDate);
		this.selectionAnnouncer.fireWidgetSelected(e);
	}

	public void removeAllEvents() {
		for (int i = 0; i < this.dayCells.length; i++) {
			DayCell dayCell = this.dayCells[i];
			dayCell.removeAllEvents();
		}
	}

	public void removeSelectionListener(SelectionListener listener) {
		this.selectionAnnouncer.removeSelectionListener(listener);
	}

	/**
	 * Any mode other than DAY or WEEK throws; the constructors store selectionMode without
	 * checking it.
	 */
	protected void select(Date date, boolean flag) {
		switch (this.selectionMode) {
		case DAY:
			this.selectCell(date, flag);
			break;
		case WEEK:
			this.selectRow(date, flag);
			break;
		default:
			throw new IllegalStateException("selectionMode is invalid (" + this.selectionMode + ")"); //$NON-NLS-1$,//$NON-NLS-2$
		}
	}

	protected void selectCell(Date date, boolean flag) {
		int cellIndex = this.getCell(date);
		DayCell dayCell = this.dayCells[cellIndex];
		this.selectCell(dayCell, flag);
	}

	/**
	 * Unselecting restores the in-month or out-of-month colours by comparing the month only, not
	 * the year, of the cell date with getSelectedDate. During setSelectedDate that is still the
	 * old date at the time of the unselect.
	 */
	private void selectCell(DayCell dayCell, boolean flag) {
		if (this.isSelectionDisplayed()) {
			boolean enabled = this.isEnabled();
			if (flag) {
				dayCell.setBackground(this.selectionBackground);
				dayCell.setForeground(enabled ? this.selectionForeground : this.disabledForeground);
			} else {
				Calendar calendar = this.calculator.getCalendar();
				calendar.setTime(dayCell.getDate());
				int fromMonth = calendar.get(Calendar.MONTH);
				calendar.setTime(this.getSelectedDate());
				int selectedMonth = calendar.get(Calendar.MONTH);
				if (fromMonth == selectedMonth) {
					dayCell.setBackground(this.unselectedBackground);
					dayCell.setForeground(enabled ? this.unselectedForeground : this.disabledForeground);
				} else {
					dayCell.setBackground(this.nonMonthBackground);
					dayCell.setForeground(enabled ? this.nonMonthForeground : this.disabledForeground);
				}
			}
		}
	}

	protected void selectRow(Date date, boolean flag) {
		int row = this.getRow(date);
		this.selectRow(row, flag);
	}

	protected void selectRow(int row, boolean flag) {
		// A date outside the six-week range gives a row out of bounds here, so WEEK mode fails
		// with IllegalArgumentException.
		if (row < 0 || row >= this.numberOfRows) {
			throw new IllegalArgumentException("row must be between 0 and " + (this.numberOfRows - 1)); //$NON-NLS-1$
		}
		int from = row * this.numberOfColumns;
		int to = from + this.numberOfColumns;
		for (int i = from; i < to; i++) {
			this.selectCell(this.dayCells[i], flag);
		}
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// daysGroup is null while the constructor sets the background, because createWidgets runs
		// later.
		if (this.daysGroup != null) {
			this.daysGroup.setBackground(color);
		}
	}

	public void setDayFormatPattern(String dayFormatPattern) {
		this.dayFormatPattern = dayFormatPattern;
		this.updateDayLabels();
	}

	public void setDayLabelBackground(Color color) {
		this.dayLabelBackground = color;
		this.updateDayLabels();
	}

	public void setDayLabelForeground(Color color) {
		this.dayLabelForeground = color;
		this.updateDayLabels();
	}

	public void setDisabledForeground(Color disabledForeground) {
		this.disabledForeground = disabledForeground;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// All parts are recoloured so that disabledForeground replaces the normal foregrounds, and
		// the arrow buttons follow the enabled state.
		this.updateWidgets();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		this.updateWidgets();
	}

	public void setHeaderBackground(Color headerBackground) {
		this.headerBackground = headerBackground;
		this.updateMonthHeader();
	}

	public void setHeaderForeground(Color color) {
		this.headerForeground = color;
		this.updateMonthHeader();
	}

	/**
	 * Only stores the flag; it takes effect on the next click in the grid.
	 */
	public void setMonthAutoUpdated(boolean monthAutoUpdated) {
		this.monthAutoUpdated = monthAutoUpdated;
	}

	public void setNonMonthBackground(Color color) {
		this.nonMonthBackground = color;
		this.updateMonthDates();
	}

	public void setNonMonthForeground(Color color) {
		this.nonMonthForeground = color;
		this.updateMonthDates();
	}

	public void setSelectedDate(Date date) {
		this.setSelectedDate(date, true);
	}

	/**
	 * Setting a date equal to the current one does nothing. Otherwise the old date is unselected
	 * while selectedDate still holds it, since select finds the cell from the date; then the new
	 * date is stored, the view is refreshed if requested, and the new cell is selected.
	 */
	public void setSelectedDate(Date date, boolean forceMonthUpdate) {
		if (date == null) {
			// This rules out null dates, so after the first call selectedDate is never null again.
			throw new NullPointerException("date cannot be null"); //$NON-NLS-1$
		}
		if (this.selectedDate == null || !this.selectedDate.equals(date)) {
			Date previousDate = this.selectedDate;
			if (this.selectedDate != null) {
				this.select(this.selectedDate, false);
			}
			this.selectedDate = date;
			if (forceMonthUpdate) {
				// When forceMonthUpdate is false, the grid keeps its current range, so the new
				// date must lie inside it for select to find a cell.
				this.updateForNewDate(previousDate, this.selectedDate);
			}
			this.select(this.selectedDate, true);
		}
	}

	public void setSelectionBackground(Color selectionBackground) {
		this.selectionBackground = selectionBackground;
		this.updateMonthDates();
	}

	public void setSelectionDisplayed(boolean selectionDisplayed) {
		// The check avoids recolouring all cells when the value is unchanged.
		if (this.selectionDisplayed != selectionDisplayed) {
			this.selectionDisplayed = selectionDisplayed;
			this.updateMonthDates();
		}
	}

	public void setSelectionForeground(Color selectionForeground) {
		this.selectionForeground = selectionForeground;
		this.updateMonthDates();
	}

	public void setSelectionMode(int mode) {
		// Only the field changes; cells already coloured keep their colours until the next
		// selection or refresh.
		if (mode != DAY && mode != WEEK) {
			throw new IllegalArgumentException("selectionMode must be DAY or WEEK"); //$NON-NLS-1$
		}
		this.selectionMode = mode;
	}

	public void setSingleLetterDayLabels(boolean singleLetterDayLabels) {
		this.singleLetterDayLabels = singleLetterDayLabels;
		this.updateDayLabels();
	}

	public void setStartHour(final int startHour) {
		this.startHour = startHour;
		// Keep the date range aligned to the start hour
		this.dateRange.setStartHour(startHour);
		this.dateRange.setEndHour(startHour);
		this.updateMonthDates();
	}

	public void setUnselectedBackground(Color unselectedBackground) {
		this.unselectedBackground = unselectedBackground;
		this.updateMonthDates();
	}

	public void setUnselectedForeground(Color unselectedForeground) {
		this.unselectedForeground = unselectedForeground;
		this.updateMonthDates();
	}

	/**
	 * Labels start at the week start that the calculator finds from the selected date and go
	 * forward one day per label. With the default pattern "E", a name such as "Mon" becomes "M"
	 * when single letters are on. Nothing happens if the default date format is not a
	 * SimpleDateFormat.
	 */
	protected void updateDayLabels() {
		DateFormat dateFormat = DateFormat.getDateInstance();
		boolean enabled = this.isEnabled();
		if (dateFormat instanceof SimpleDateFormat) {
			SimpleDateFormat dayFormat = (SimpleDateFormat) dateFormat;
			dayFormat.applyPattern(this.getDayFormatPattern());
			Calendar calendar = this.calculator.getCalendar();
			calendar.setTime(this.calculator.retreatToStartOfWeek(this.getSelectedDate(), true));
			for (int i = 0; i < this.dayLabels.length; i++) {
				String dayName = dayFormat.format(calendar.getTime());
				if (this.isSingleLetterDayLabels()) {
					dayName = dayName.substring(0, 1);
				}
				Label dayLabel = this.dayLabels[i];
				dayLabel.setBackground(this.dayLabelBackground);
				dayLabel.setForeground(enabled ? this.dayLabelForeground : this.disabledForeground);
				dayLabel.setFont(this.getFont());
				dayLabel.setText("  " + dayName + "  "); //$NON-NLS-1$,//$NON-NLS-2$
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/**
	 * Gives the start-hour moment of the day that contains date. Example with startHour 6: 03:40
	 * on the 10th floors to 03:00 and, being before 6, becomes 06:00 on the 9th, while 14:20 on
	 * the 10th becomes 06:00 on the 10th. A null date is returned unchanged.
	 */
	private Date adjustDateForStartHour(Date date) {
		if (date == null) {
			return date;
		}

		Calendar cal = this.calculator.getCalendar();
		cal.setTime(this.calculator.floor(date, TimeInterval.Hour));

		int curHour = cal.get(Calendar.HOUR_OF_DAY);
		if (curHour < this.startHour) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}

		cal.set(Calendar.HOUR_OF_DAY, this.startHour);
		return cal.getTime();
	}

	protected void updateForNewDate(Date previousDate, Date newDate) {
		Calendar calendar = this.calculator.getCalendar();
		Date adjustedPreviousDate = adjustDateForStartHour(previousDate);
		Date adjustedNewDate = adjustDateForStartHour(newDate);

		// The zero defaults stand in only when a date is null; previousDate is null on the first
		// selection.
		int previousMonth = 0, newMonth = 0;
		int previousYear = 0, newYear = 0;
		if (previousDate != null) {
			calendar.setTime(adjustedPreviousDate);
			previousMonth = calendar.get(Calendar.MONTH);
			previousYear = calendar.get(Calendar.YEAR);
		}
		if (newDate != null) {
			calendar.setTime(adjustedNewDate);
			newMonth = calendar.get(Calendar.MONTH);
			newYear = calendar.get(Calendar.YEAR);
		}
		if (this.monthLabel != null) {
			if (this.monthFormat != null) {
				this.monthLabel.setText(this.monthFormat.format(adjustedNewDate));
			} else {
				this.monthLabel.setText(Integer.toString(newMonth));
			}
		}
		if (this.yearLabel != null) {
			// The year comes from the calendar last set to the adjusted new date, matching the
			// month label.
			this.yearLabel.setText(Integer.toString(calendar.get(Calendar.YEAR)));
		}
		// The weekday labels are built only on the first selection; after that they change only
		// through their setters or updateWidgets.
		if (previousDate == null) {
			this.updateDayLabels();
		}
		// The range and the cell dates are rebuilt only on the first selection or when the month
		// or year changes; a move within the month only re-highlights.
		if (previousDate == null || previousMonth != newMonth || previousYear != newYear) {
			this.dateRange.adjustRange(newDate);
			this.updateMonthDates();
			this.updateMonthPopupMenu();
			this.updateYearPopupMenu();
		}
	}

	protected void updateMonthDates() {
		Date selectedDate = this.getSelectedDate();
		if (selectedDate != null) {
			boolean enabled = this.isEnabled();
			// A clone is needed because selectCell resets the shared Calendar inside the loop;
			// without it, the running cell date would be overwritten after the first cell.
			Calendar calendar = (Calendar) this.calculator.getCalendar().clone();
			calendar.setTime(this.getSelectedDate());
			int selectedMonth = calendar.get(Calendar.MONTH);
			calendar.setTime(this.dateRange.getStartDate());
			for (int i = 0; i < this.dayCells.length; i++) {
				DayCell dayCell = this.dayCells[i];
				dayCell.setDate(calendar.getTime());
				int month = calendar.get(Calendar.MONTH);
				dayCell.setFont(this.getFont());
				// selectCell does nothing when selection display is off, so the lines below set
				// the month colours on every cell anyway.
				this.selectCell(dayCell, false);
				if (month == selectedMonth) {
					dayCell.setBackground(this.unselectedBackground);
					dayCell.setForeground(enabled ? this.unselectedForeground : this.disabledForeground);
				} else {
					dayCell.setBackground(this.nonMonthBackground);
					dayCell.setForeground(enabled ? this.nonMonthForeground : this.disabledForeground);
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			// The loop cleared every highlight, so the selected date is highlighted again here.
			this.select(selectedDate, true);
		}
	}

	/**
	 * Applies the header colours, the font and the enabled state; nothing happens when the widget
	 * was built without a header.
	 */
	protected void updateMonthHeader() {
		if (this.headerGroup != null) {
			boolean enabled = this.isEnabled();
			this.headerGroup.setBackground(this.headerBackground);
			if (this.leftHeaderGroup != null) {
				this.leftHeaderGroup.setBackground(this.headerBackground);
			}
			if (this.rightHeaderGroup != null) {
				this.rightHeaderGroup.setBackground(this.headerBackground);
			}
			if (this.monthLabel != null) {
				this.monthLabel.setFont(this.getFont());
				this.monthLabel.setBackground(this.headerBackground);
				this.monthLabel.setForeground(enabled ? this.headerForeground : this.disabledForeground);
			}
			if (this.yearLabel != null) {
				this.yearLabel.setFont(this.getFont());
				this.yearLabel.setBackground(this.headerBackground);
				this.yearLabel.setForeground(enabled ? this.headerForeground : this.disabledForeground);
			}
			if (this.leftArrowButton != null) {
				this.leftArrowButton.setEnabled(enabled);
			}
			if (this.rightArrowButton != null) {
				this.rightArrowButton.setEnabled(enabled);
			}
		}
	}

	protected void updateMonthPopupMenu() {
		if (this.monthLabel != null) {
			Menu menu = this.monthLabel.getMenu();
			if (menu != null) {
				this.updatePopupMenu(menu, Calendar.MONTH, "MMMM"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Item i is offset by i - count/2 steps of field from the selected date. With 13 items and 15
	 * March selected, the month menu runs from September of the previous year to September of this
	 * year, and only item 6, the selected month, is checked. If the medium date format is not a
	 * SimpleDateFormat, the items show full medium dates.
	 */
	protected void updatePopupMenu(Menu menu, int field, String format) {
		int count = menu.getItemCount();
		Calendar calendar = this.calculator.getCalendar();
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		if (dateFormat instanceof SimpleDateFormat) {
			SimpleDateFormat sdf = (SimpleDateFormat) dateFormat;
			sdf.applyPattern(format);
		}
		for (int i = 0; i < count; i++) {
			MenuItem item = menu.getItem(i);
			// Each item steps from the selected date itself, so a day cut to a shorter month
			// does not carry over to the next item.
			calendar.setTime(this.selectedDate);
			calendar.add(field, i - count / 2);
			Date date = calendar.getTime();
			item.setText(dateFormat.format(date));
			item.setSelection(i == count / 2);
			item.setData(date);
		}
	}

	/**
	 * The header goes first and the menus last, so the cells and menus are built from the same
	 * selected date and range.
	 */
	protected void updateWidgets() {
		this.updateMonthHeader();
		this.updateDayLabels();
		this.updateMonthDates();
		this.updateMonthPopupMenu();
		this.updateYearPopupMenu();
	}

	/**
	 * The year menu lists the six years before and after the selected year.
	 */
	protected void updateYearPopupMenu() {
		if (this.yearLabel != null) {
			Menu menu = this.yearLabel.getMenu();
			if (menu != null) {
				this.updatePopupMenu(menu, Calendar.YEAR, "yyyy"); //$NON-NLS-1$
			}
		}
	}
}
