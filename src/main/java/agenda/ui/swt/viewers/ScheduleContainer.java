/*
 * Builds a schedule viewer out of nested SWT sash forms. A horizontal sash holds two panes: a left
 * vertical sash with the goal tree, and a center vertical sash with a tab folder of four
 * appointment views (day, week, month, year) above a summary table. createContents must run before
 * the other methods that touch widgets, because it creates the sash forms and the tab folder that
 * addComponent places controls into and that getShell depends on. Each component's control is
 * recorded so that a display-wide focus filter can work out which component holds focus, and
 * selection events from components and from focus moves are passed on to the container's own
 * listeners. The schedule date and the active component are announced as property changes, while
 * sash weights and the chosen tab are stored as application preferences.
 */
package agenda.ui.swt.viewers;

import agenda.Agenda;
import agenda.model.Bookshelf;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.events.SelectionChangedAnnouncer;
import com.pelnovio.util.PropertyChangeAnnouncer;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class ScheduleContainer implements IScheduleContainer {

	/**
	 * Positions accepted by addComponent. Any other value makes addComponent throw
	 * IllegalArgumentException before a control is created.
	 */
	public static final int LEFT = 1;
	public static final int CENTER = 2;
	public static final int RIGHT = 3;
	public static final int TOP = 4;
	public static final int BOTTOM = 5;

	/**
	 * startHour and endHour both start at 6 and are read only when createScheduleDateRange builds
	 * a DateRange.
	 */
	private int endHour = 6;
	/**
	 * Changed only through setActiveComponent, which fires an "activeComponent" property change
	 * when the value differs.
	 */
	private IScheduleComponent activeComponent;
	private Bookshelf bookshelf;
	private Calendar calendar;
	/**
	 * Maps each component's control to its component.
	 */
	private Map componentControls;
	private GoalTreeComponent goalTreeComponent;
	private SashForm horizontalSashForm;
	/**
	 * focusChanged compares against this, so a selection event fires only when focus moves into a
	 * different component, not on every FocusIn inside the same one.
	 */
	private IScheduleComponent lastFocusComponent;
	private SashForm leftSashForm;
	private PropertyChangeAnnouncer propertyChangeAnnouncer;
	/**
	 * When false, refresh() returns without touching any component.
	 */
	private boolean refreshEnabled = true;
	private Date scheduleDate;
	private SelectionChangedAnnouncer selectionChangedAnnouncer;
	private int startHour = 6;
	private SummaryTableComponent summaryComponent;
	private TabFolder tabFolder;
	private SashForm verticalSashForm;
	
	
	public ScheduleContainer() {
		super();
		
		this.propertyChangeAnnouncer = new PropertyChangeAnnouncer(this);
		this.selectionChangedAnnouncer = new SelectionChangedAnnouncer();
		
		// Initialize maintenance caches
		this.componentControls = new HashMap();
		
		// Initialize model
		this.bookshelf = new Bookshelf();
		// Taken from the application at construction, so getCalendar is non-null before any widget
		// exists.
		this.calendar = createCalendarInstance();
		this.scheduleDate = new Date();
	}
	
	
	/**
	 * Needs the sash form or tab folder for the chosen position to exist already. Before
	 * createContents those fields are null and creating the parent fails.
	 */
	public void addComponent(IScheduleComponent component, int position) {
		// Determine where to nest component
		Composite parent;
		
		// Cache the goal tree
		if (component instanceof GoalTreeComponent) {
			// Kept so that createContents, refresh and getGoalSelection can reach the goal tree.
			// If several are added, the last one wins.
			this.goalTreeComponent = (GoalTreeComponent)component;
		}
		
		switch (position) {
		case LEFT:
			// Create a common label for all left components
			final Display display = leftSashForm.getDisplay();
			// Each LEFT component gets its own bordered wrapper, holding a title label above its
			// control, and that wrapper becomes one pane of the left sash.
			final Composite labelWrapper = new Composite(this.leftSashForm, SWT.BORDER);
			labelWrapper.setLayout(new GridLayout());
			FontData labelFontData = display.getSystemFont().getFontData()[0];
			labelFontData.setHeight(10);
			labelFontData.setStyle(SWT.BOLD);
			// A font derived from the system font at 10 points, bold. SWT fonts hold native
			// resources, so it is disposed when the label is disposed.
			final Font labelFont = new Font(display, labelFontData);
			Label label = new Label(labelWrapper, SWT.CENTER | SWT.BORDER);
			label.setText(component.getTitle());
			label.setFont(labelFont);
			// The font goes with its label.
			label.addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event event) {
					labelFont.dispose();
				}
			});
			label.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
			label.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			parent = labelWrapper;
			break;
		case CENTER:
			parent = this.tabFolder;
			break;
		case RIGHT:
			parent = this.horizontalSashForm;
			break;
		case TOP:
			parent = this.verticalSashForm;
			break;
		// TOP and BOTTOM share the vertical sash, so pane order follows creation order in
		// createMiddleContents: top contents, the tab container, then the summary.
		case BOTTOM:
			parent = this.verticalSashForm;
			break;
		default:
			throw new IllegalArgumentException("Invalid position");
		}
		
		final Control control = component.createControl(parent);
		if (position == LEFT) {
			// Only the LEFT wrapper uses a GridLayout, so only that control needs grid layout data
			// to fill the space under its label.
			control.setLayoutData(new GridData(GridData.FILL_BOTH));
		}
		
		// Add component to tabFolder
		if (parent == this.tabFolder) {
			TabItem tabItem = new TabItem(this.tabFolder, SWT.NONE);
			tabItem.setText(component.getTitle());
			tabItem.setControl(control);
			// The component is stored on the tab item so that tab selection (tabItemSelected,
			// setActiveComponent(int)) can map an item back to its component.
			tabItem.setData(component);
		}
		
		// Map component control to its component
		this.componentControls.put(control, component);
		
		// Add selection listener
		component.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Forwards the component's own event unchanged, so container listeners see the
				// component as the event source.
				ScheduleContainer.this.selectionChangedAnnouncer.fireSelectionChanged(event);
			}
		});
	}
	
	
	public void addPropertyChangeListener(PropertyChangeListener propertyListener) {
		this.propertyChangeAnnouncer.addPropertyChangeListener(propertyListener);
	}
	
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		this.selectionChangedAnnouncer.addSelectionChangedListener(listener);
	}
	
	
	/**
	 * Subclasses may override.
	 */
	public void changeScheduleDate(TimePeriod offset) {
		DateCalculator calculator = new DateCalculator(getCalendar());
		// The new date goes through setScheduleDate, so an offset that yields an equal date fires
		// no property change.
		setScheduleDate(calculator.add(getScheduleDate(), offset));
	}
	
	
	protected void createBottomContents() {
		// Create a summary table component on the bottom
		this.summaryComponent = new SummaryTableComponent(this);
		// Must be assigned here, because refresh() calls summaryComponent.refresh() without a null
		// check.
		addComponent(this.summaryComponent, BOTTOM);
	}
	
	
	public Calendar createCalendarInstance() {
		// Casts the application singleton to Agenda; any other application type throws
		// ClassCastException.
		return ((Agenda)Application.getInstance()).createCalendarInstance();
	}
	
	
	/** 
	 * @see #addComponent
	 */
	public Control createContents(Composite parent) {
		// Create top sash form for the whole schedule viewer
		this.horizontalSashForm = new SashForm(parent, SWT.HORIZONTAL);

		// Add focus listener to update selected state. Widget FocusIn events reach the display
		// only through a filter, which goes again with this container's controls.
		final Display display = getShell().getDisplay();
		final Listener focusListener = new Listener() {
			public void handleEvent(Event event) {
				ScheduleContainer.this.focusChanged(event);
			}
		};
		// The filter receives FocusIn for every widget on the display, including those outside
		// this viewer; getFocusComponent ignores focus that is not inside a registered control.
		display.addFilter(SWT.FocusIn, focusListener);
		this.horizontalSashForm.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				display.removeFilter(SWT.FocusIn, focusListener);
			}
		});

		// Order matters. The left pane is created first and the center pane second, so
		// getChildren()[1] below is the center vertical sash.
		createLeftContents();
		createMiddleContents();
		createRightContents();
		
		// Reads a stored pair such as "25 75", or falls back to 20/80 when no preference exists.
		this.horizontalSashForm.setWeights(loadWeights("HorizontalSashWeights", new int[] {20, 80}));
		// A resize of the second pane happens whenever the sash is dragged or the window changes
		// size, and each one saves the current weights.
		this.horizontalSashForm.getChildren()[1].addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				ScheduleContainer.this.saveWeights("HorizontalSashWeights", ScheduleContainer.this.horizontalSashForm.getWeights());
			}
		});
		// Relies on createLeftContents, or an override of it, having added a GoalTreeComponent;
		// otherwise goalTreeComponent is null here.
		goalTreeComponent.refresh();

		// SashForm.setWeights needs one weight per child, so the vertical sash must hold exactly
		// two panes, the tab container and the summary.
		this.verticalSashForm.setWeights(loadWeights("VerticalSashWeights", new int[] {80, 20}));
		this.verticalSashForm.getChildren()[1].addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				ScheduleContainer.this.saveWeights("VerticalSashWeights", ScheduleContainer.this.verticalSashForm.getWeights());
			}
		});
		
		return this.horizontalSashForm;
		
	}
	
	
	protected void createLeftContents() {
		// Left side
		this.leftSashForm = new SashForm(this.horizontalSashForm, SWT.VERTICAL);
		
		// Create Goal tree component
		GoalTreeComponent component = new GoalTreeComponent(this);
		addComponent(component, LEFT);
	}
	
	
	protected void createMiddleContents() {
		// Center sash form
		this.verticalSashForm = new SashForm(this.horizontalSashForm, SWT.VERTICAL);

		createTopConents();
		createScheduleContents();
		createBottomContents();
	}
	
	
	protected void createRightContents() {
	}
	
	
	protected void createScheduleContents() {
		// This wrapper is the vertical sash's pane; its GridLayout lets the tab folder fill it.
		Composite container = new Composite(this.verticalSashForm, SWT.NONE);
		container.setLayout(new GridLayout());
		
		// Tab folder
		this.tabFolder = new TabFolder(container, SWT.BORDER);
		this.tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Create 4 tabs each with a custom schedule component
		AppointmentScheduleComponent defaultComponent = null;
		// Index 0 to 3 selects Day, Week, Month and Year. Every case either assigns a component or
		// throws.
		for (int index = 0; index < 4; index++) {
			AppointmentScheduleComponent component = null;
			String headerFormat;
			SimpleDateFormat simpleDateFormat;
			switch (index) {
				case 0:	// Day
					headerFormat = null;
					try {
						simpleDateFormat = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG);
						// Prefixes the locale's long date pattern with the full weekday name. If
						// the locale's format is not a SimpleDateFormat, the cast fails and
						// headerFormat stays null.
						headerFormat = "EEEE " + simpleDateFormat.toPattern();
					} catch (Throwable e) {
						// Use default formatting for header; no big deal.
					}
					component = new AppointmentScheduleComponent(this, "Day", TimeInterval.Day, 1, headerFormat, DateFormat.LONG);
					
					// Set default selection
					defaultComponent = component;
					break;
				case 1:	// Week
					component = new AppointmentScheduleComponent(this, "Week", TimeInterval.Week, 7, "E d", DateFormat.SHORT);
					break;
				case 2:	// Month
					component = new AppointmentScheduleComponent(this, "Month", TimeInterval.Month, 1, "MMMM yyyy", DateFormat.LONG);
					break;
				case 3:	// Year
					component = new AppointmentScheduleComponent(this, "Year", TimeInterval.Year, 1, "yyyy", DateFormat.LONG);
					break;
				default:
					throw new IllegalStateException();
			}
			if (component != null) {
				addComponent(component, CENTER);
			}
		}
		
		// Hookup the tab folder with the container.
		this.tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				ScheduleContainer.this.tabItemSelected(e);
			}
			public void widgetSelected(SelectionEvent e) {
				ScheduleContainer.this.tabItemSelected(e);
			}
		});
		
		// Activates Day, firing an "activeComponent" change from null, and moves focus to its
		// focus control.
		setActiveComponent(defaultComponent);
	}
	
	
	public DateRange createScheduleDateRange(TimeInterval interval) {
		// Each range gets a fresh Calendar from the application rather than the container's
		// calendar field.
		return new DateRange(interval, getStartHour(), getEndHour(), createCalendarInstance());
	}
	
	
	protected void createTopConents() {
	}
	
	
	protected void focusChanged(Event event) {
		// The event's widget is not used; the display's current focus control decides which
		// component has focus.
		IScheduleComponent focusComponent = getFocusComponent();
		if ((focusComponent != null) && (focusComponent != this.lastFocusComponent)) {
			this.lastFocusComponent = focusComponent;
			// Listeners receive the newly focused component as source together with its current
			// selection.
			this.selectionChangedAnnouncer.fireSelectionChanged(focusComponent, focusComponent.getSelection());
		}
	}
	
	
	public IScheduleComponent getActiveComponent() {
		return this.activeComponent;
	}
	
	
	public Bookshelf getBookshelf() {
		return this.bookshelf;
	}
	
	
	public Calendar getCalendar() {
		return this.calendar;
	}
	
	
	public int getEndHour() {
		return this.endHour;
	}
	
	
	/**
	 * For example, focus on a table inside a tab climbs from the table to the registered control
	 * and returns that tab's component. Returns null before createContents (no shell) or when no
	 * ancestor is registered.
	 */
	public IScheduleComponent getFocusComponent() {
		Control control;
		Shell shell = getShell();
		if (shell != null) {
			control = shell.getDisplay().getFocusControl();
		} else {
			control = null;
		}
		while (control != null) {
			if (this.componentControls.containsKey(control)) {
				return (IScheduleComponent)this.componentControls.get(control);
			} else {
				control = control.getParent();
			}
		}
		return null;
	}
	
	
	public IStructuredSelection getGoalSelection() {
		// Assumes the goal tree viewer always returns a structured selection; otherwise this
		// throws ClassCastException.
		return (IStructuredSelection)goalTreeComponent.getViewer().getSelection();
	}
	
	
	public GoalTreeComponent getGoalTreeComponent() {
		return this.goalTreeComponent;
	}
	
	
	public Date getScheduleDate() {
		return this.scheduleDate;
	}
	
	
	public ISelection getSelection() {
		ISelectionProvider provider = getFocusComponent();
		if (provider != null) {
			return provider.getSelection();
		} else {
			// The empty selection is returned when no component holds focus, so callers never get
			// null.
			return StructuredSelection.EMPTY;
		}
	}
	
	
	public Shell getShell() {
		// Null until createContents has built the horizontal sash form.
		return (this.horizontalSashForm != null) ? this.horizontalSashForm.getShell() : null;
	}
	
	
	public int getStartHour() {
		return this.startHour;
	}
	
	
	public TabFolder getTabFolder() {
		return this.tabFolder;
	}
	
	
	public boolean isPropertyChangeListener(PropertyChangeListener listener) {
		return this.propertyChangeAnnouncer.isPropertyChangeListener(listener);
	}
	
	
	public boolean isRefreshEnabled() {
		return this.refreshEnabled;
	}
	
	
	public boolean isSelectionChangedListener(ISelectionChangedListener listener) {
		return this.selectionChangedAnnouncer.isSelectionChangedListener(listener);
	}

	
	protected int[] loadWeights(String name, int[] defaultWeights) {
		int[] weights;

		String pref = Application.getInstance().getPreference(name);
		if (pref != null) {
			// StringConverter.asArray splits on whitespace, which matches the space-separated text
			// written by saveWeights. Only the first two entries are read, so "20 80" gives {20,
			// 80}.
			String[] weightText = StringConverter.asArray(pref);
			weights = new int[2];
			for (int index = 0; index < 2; index++) {
				weights[index] = StringConverter.asInt(weightText[index]);
			}
		} else {
			weights = defaultWeights;
		}

		return weights;
	}
	
	
	/**
	 * Only the active tab's component is refreshed; the other tabs are left as they are.
	 */
	public void refresh() {
		if (isRefreshEnabled()) {
			this.goalTreeComponent.refresh();
			this.summaryComponent.refresh();
			IScheduleComponent scheduleComponent = getActiveComponent();
			if (scheduleComponent != null) {
				scheduleComponent.refresh();
			}
		}
	}
	
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.propertyChangeAnnouncer.removePropertyChangeListener(listener);
	}
	
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		this.selectionChangedAnnouncer.removeSelectionChangedListener(listener);
	}
	

	protected void saveWeights(String key, int[] weights) {
		String data = "";
		// For example, {20, 80} becomes "20 80", which loadWeights reads back.
		for (int index = 0; index < weights.length; index++) {
			if (index > 0) {
				data += " ";
			}
			data += String.valueOf(weights[index]);
		}

		Application.getInstance().setPreference(key, data);
	}
	
	
	protected void setActiveComponent(int tabItemIndex) {
		// Uses the component stored on the tab item by addComponent.
		TabItem item = this.tabFolder.getItem(tabItemIndex);
		IScheduleComponent component = (IScheduleComponent)item.getData();
		setActiveComponent(component);
	}
	
	
	protected void setActiveComponent(IScheduleComponent newComponent) {
		// Update active component
		if (this.activeComponent != newComponent) {
			IScheduleComponent oldComponent = this.activeComponent;
			this.activeComponent = newComponent;
			this.propertyChangeAnnouncer.firePropertyChange("activeComponent", oldComponent, this.activeComponent);
		}
		
		// Force tab switch
		Control control = newComponent.getFocusControl();
		control.setFocus();
	}
	
	
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}
	
	
	public void setEndHour(int end) {
		this.endHour = end;
	}
	
	
	public void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}
	
	
	public void setScheduleDate(Date date) {
		// Update date if it has been changed
		if (!this.scheduleDate.equals(date)) {
			Date oldDate = this.scheduleDate;
			// Stores a clone, so later changes to the caller's Date cannot change the schedule
			// date without firing an event.
			this.scheduleDate = (Date)date.clone();
			
			this.propertyChangeAnnouncer.firePropertyChange("scheduleDate", oldDate, this.scheduleDate);
		}
	}
	
	
	public void setSelectedTab(int index) {
		// SWT does not send a selection event for a programmatic setSelection, so the component is
		// activated directly and the tab preference is not saved.
		this.tabFolder.setSelection(index);
		setActiveComponent(index);
	}
	
	
	public void setStartHour(int start) {
		this.startHour = start;
	}
	
	
	protected void tabItemSelected(SelectionEvent event) {
		// Persist selection
		Application.getInstance().setPreference("SelectedScheduleTab", String.valueOf(this.tabFolder.getSelectionIndex()));
		
		// Set active component
		IScheduleComponent component = (IScheduleComponent)event.item.getData();
		setActiveComponent(component);
	}
	
}
