package com.pelnovio.swt.editors;

import com.pelnovio.swt.util.DigitKeyFilter;
import com.pelnovio.swt.util.KeyFilter;
import com.pelnovio.swt.util.KeyFilterGroup;
import com.pelnovio.swt.util.KeySetFilter;
import com.pelnovio.swt.widgets.DateChooser;
import com.pelnovio.swt.widgets.TextFieldGroup;
import com.pelnovio.util.calendar.DateCalculator;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Widget that combines a date chooser and an optional time of day. It stores and
 * retrieves its date using the preference store.
 */
public class DateFieldEditor extends FieldEditor {

	/** Property name used when the enabled state of the date changes */
	public static final String DATE_ENABLED = "DateEnabled";

	private boolean allowNull;

	private StyledText amPmField;

	private boolean ampmUsed;

	private Calendar calendar;

	private DateChooser chooser;

	private boolean dateEnabled;

	private SimpleDateFormat dateFormatter;

	private int defaultHour;

	private int defaultMinute;

	private Button enabledButton;

	private Composite group;

	private int hourDelta = 1;

	StyledText hourField;

	private boolean includeTime;

	private int minuteDelta = 15;

	StyledText minuteField;

	private NumberFormat numberFormatter;

	/**
	 * Creates field with default calendar and setup
	 * 
	 * @param preferenceName
	 * @param labelText
	 * @param parent
	 */
	public DateFieldEditor(String preferenceName, String labelText, Composite parent) {
		this(preferenceName, labelText, parent, false, false);
	}

	/**
	 * Creates field with default calendar and sets up whether or not null dates are allowed and whether or not this
	 * field includes the time portion
	 * 
	 * @param preferenceName
	 * @param labelText
	 * @param parent
	 * @param includeTime
	 * @param allowNull
	 */
	public DateFieldEditor(String preferenceName, String labelText, Composite parent, boolean includeTime, boolean allowNull) {
		this(preferenceName, labelText, parent, Calendar.getInstance(), includeTime, allowNull);
	}

	/**
	 * Designated constructor. Sets up the calendar field and whether or not null dates are allowed. Will also create and
	 * initialize the field, so createControl does not have to be called.
	 * 
	 * @param name
	 * @param labelText
	 * @param parent
	 * @param calToUse
	 * @param includeTime
	 * @param allowNull
	 */
	public DateFieldEditor(String name, String labelText, Composite parent, Calendar calToUse, boolean includeTime, boolean allowNull) {
		init(name, labelText);
		this.calendar = calToUse;
		this.includeTime = includeTime;
		this.allowNull = allowNull;
		// createControl calls doFillIntoGrid, which reads includeTime and allowNull, so both must
		// be assigned before this call.
		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		// FIXME: implement
	}

	/**
	 * Switch AM/PM
	 */
	protected void changeAmPm() {
		// Without a date there is no time to change.
		if (!isDateEnabled()) {
			return;
		}
		setDate(new DateCalculator(getCalendar()).toggleAmPm(getDate()));
		amPmField.selectAll();
	}

	/**
	 * Change the hour
	 * 
	 * @param hours
	 *            - number of hours to move
	 */
	protected void changeHour(int hours) {
		if (!isDateEnabled()) {
			return;
		}
		Calendar calendar = getCalendar();
		// The calendar is shared with getDate and setDate and is reset from the current date
		// before each step.
		calendar.setTime(getDate());
		// Calendar.add carries into the date, so 23:00 plus one hour becomes 00:00 on the next
		// day.
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		setDate(calendar.getTime());
		hourField.selectAll();
	}

	/**
	 * Change the minute
	 * 
	 * @param minutes
	 *            - number of minutes to move
	 */
	protected void changeMinute(int minutes) {
		if (!isDateEnabled()) {
			return;
		}
		Calendar calendar = getCalendar();
		calendar.setTime(getDate());
		// Calendar.add carries into the hour, e.g. 10:50 plus 15 minutes becomes 11:05.
		calendar.add(Calendar.MINUTE, minutes);
		setDate(calendar.getTime());
		minuteField.selectAll();
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		numberFormatter = NumberFormat.getNumberInstance();
		numberFormatter.setParseIntegerOnly(true);
		// The short time format is taken only for its SimpleDateFormat instance. Its pattern is
		// replaced before every use.
		DateFormat effectiveFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		dateFormatter = effectiveFormat instanceof SimpleDateFormat ? (SimpleDateFormat) effectiveFormat : null;

		if (includeTime) {

			// On traversal, the typed text is parsed and written back, so the fields show the
			// normalized hour, minute and AM/PM.
			Listener tmpListener = new Listener() {
				public void handleEvent(Event event) {
					/* this triggers any updates that need to be made */
					setDate(getDate());
				}
			};

			Label label = new Label(parent, SWT.NONE);
			label.setText(getLabelText());

			TextFieldGroup group = new TextFieldGroup(parent, SWT.BORDER);
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			Button[] buttons = group.addButtonsField(SWT.HORIZONTAL); // Add scroll buttons

			// Add self contained fields
			group.addSeparatorField(" ");
			hourField = group.addTextField(2);
			group.addSeparatorField(this.getSeparator());
			group.addListener(SWT.Traverse, tmpListener);
			minuteField = group.addTextField(2);
			group.addSeparatorField(" ");

			KeyFilterGroup filterGroup = new KeyFilterGroup();
			filterGroup.addFilter(new DigitKeyFilter());
			filterGroup.addFilter(new KeySetFilter(new int[] { SWT.TAB, SWT.CR, SWT.ESC, SWT.BS, SWT.DEL }, new char[0]));
			group.setKeyFilter(filterGroup);

			// TODO: add listener so that if the user selects a minute/hours and the press control,it will goto the
			// previous segment/field
			setAmpmUsed(true);
			if (isAmpmUsed()) {
				amPmField = group.addTextField(2);
				group.setKeyFilter(amPmField, new KeyFilter(true));
			} else {
				amPmField = null;
			}

			group.setSelectedField(minuteField, false);

			// A typed hour or minute counts at once, also when OK follows without a traversal.
			Listener modifyListener = new Listener() {
				public void handleEvent(Event event) {
					if (((Control) event.widget).isFocusControl()) {
						updatePresentsDefaultValue(getDate());
					}
				}
			};
			hourField.addListener(SWT.Modify, modifyListener);
			minuteField.addListener(SWT.Modify, modifyListener);

			// The first button steps backward and the second forward. Any selected field other
			// than hour or minute is the AM/PM field, which only toggles.
			buttons[0].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					StyledText field = group.getSelectedField();
					if (field == minuteField) {
						changeMinute(-getMinuteDelta());
					} else if (field == hourField) {
						changeHour(-getHourDelta());
					} else {
						changeAmPm();
					}
				}
			});

			buttons[1].addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					StyledText field = group.getSelectedField();
					if (field == minuteField) {
						changeMinute(getMinuteDelta());
					} else if (field == hourField) {
						changeHour(getHourDelta());
					} else {
						changeAmPm();
					}
				}
			});

			hourField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// Arrow up moves the time back, while arrow down or space moves it forward.
					if (e.keyCode == SWT.ARROW_UP) {
						changeHour(-getHourDelta());
					} else if (e.keyCode == SWT.ARROW_DOWN || e.character == ' ') {
						changeHour(getHourDelta());
					}
				}
			});

			minuteField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.keyCode == SWT.ARROW_UP) {
						changeMinute(-getMinuteDelta());
					} else if (e.keyCode == SWT.ARROW_DOWN || e.character == ' ') {
						changeMinute(getMinuteDelta());
					}
				}
			});

			if (isAmpmUsed()) {
				amPmField.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.character == ' ') {
							changeAmPm();
						}
					}
				});
			}
		}

		if (allowNull) {

			// Add a check box to enable the date (if not enabled)
			Listener tmpListener = new Listener() {
				public void handleEvent(Event event) {
					setDateEnabled(enabledButton.getSelection());
					// Unchecking makes getDate return null, so the default-value state is
					// recomputed for a null date.
					updatePresentsDefaultValue(getDate());
				}
			};

			Composite enbc = new Composite(parent, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			enbc.setLayout(gl);

			enabledButton = new Button(enbc, SWT.CHECK);
			enabledButton.addListener(SWT.Selection, tmpListener);
			Label lbl = new Label(enbc, SWT.NONE);
			lbl.setText(getLabelText());
		}

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.horizontalSpan = 1000; // Hack to make extend to the full width of the container
		chooser = new DateChooser(parent, SWT.NONE, 1, getCalendar(), SWT.NONE);
		chooser.setLayoutData(data);
		chooser.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				updatePresentsDefaultValue(getDate());
			}

			public void widgetSelected(SelectionEvent e) {
				updatePresentsDefaultValue(getDate());
			}
		});
	}

	@Override
	protected void doLoad() {
		// A stored value of 0 stands for a null date
		IPreferenceStore store = getPreferenceStore();
		long time = store.getLong(getPreferenceName());
		// The same 0-means-null rule applies to the default value.
		setDate(time != 0 ? new Date(time) : null);
	}

	@Override
	protected void doLoadDefault() {
		IPreferenceStore store = getPreferenceStore();
		long time = store.getDefaultLong(getPreferenceName());
		setDate(time != 0 ? new Date(time) : null);
	}

	@Override
	protected void doStore() {
		Date date = getDate();
		// A null date is stored as 0, which doLoad reads back as null.
		getPreferenceStore().setValue(getPreferenceName(), date != null ? date.getTime() : 0L);
	}

	/**
	 * @return AM/PM
	 */
	protected String getAmPm() {
		// Without time fields, AM/PM comes from the default hour: 0 to 11 gives "AM", and 12 and
		// above gives "PM" (e.g. 14 / 12 = 1).
		return includeTime ? amPmField.getText() : defaultHour / 12 > 0 ? "PM" : "AM";
	}

	public Calendar getCalendar() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar; // FIXME: protect ??
	}

	protected int getContentColumns() {
		return 3;
	}

	/**
	 * @return date including time fields
	 */
	public Date getDate() {
		if (isDateEnabled()) {
			int hour = getHour();
			int minute = getMinute();
			Calendar calendar = getCalendar();

			String datePatt = "yyyy MM dd";
			// The formatter is shared and re-patterned here and in setDate, so each use applies
			// its own pattern first.
			dateFormatter.applyPattern(datePatt);
			String dateStr = dateFormatter.format(chooser.getSelectedDate());
			String timeStr;
			String timePatt;

			String separator = getSeparator();

			// The hour is a valid time for 12 hour clock not a 24 hour clock
			if (isAmpmUsed() && hour <= calendar.getActualMaximum(Calendar.HOUR) + 1) {
				timePatt = new StringBuffer("hh").append(separator).append("mm aa").toString();
				timeStr = new StringBuffer().append(hour).append(separator).append(minute).append(" ").append(getAmPm()).toString();
			} else {
				timePatt = new StringBuffer("HH").append(separator).append("mm").toString();
				timeStr = new StringBuffer().append(hour).append(separator).append(minute).toString();
			}

			dateFormatter.applyPattern(new StringBuffer(datePatt).append(" ").append(timePatt).toString());

			try {
				// The date comes from the chooser and the time from the fields. Joining both into
				// one string and parsing it once gives a single Date, e.g. "2020 03 07 9:5 PM". If
				// parsing fails, the calendar keeps its previous time and that time is returned.
				calendar.setTime(dateFormatter.parse(new StringBuffer(dateStr).append(" ").append(timeStr).toString()));
			} catch (ParseException e) {
				// FIXME: Remove this, throw error
				e.printStackTrace();
			}
			return calendar.getTime();
		}
		return null;
	}

	/**
	 * @return hour of hour field
	 */
	protected int getHour() {
		if (includeTime) {
			String valstr = hourField.getText().trim();
			// An empty field reads as hour 0. Any other non-numeric text makes Integer.parseInt
			// throw NumberFormatException.
			return valstr.equals("") ? 0 : Integer.parseInt(valstr);
		}
		// Without time fields in 12-hour mode, the default hour is reduced to the clock hour, e.g.
		// 14 becomes 2, paired with "PM" from getAmPm.
		return ampmUsed ? defaultHour % 12 : defaultHour;
	}

	/**
	 * By default, the hour delta is one hour
	 * 
	 * @return hour delta (in hours)
	 */
	public int getHourDelta() {
		return hourDelta;
	}

	/**
	 * @return minute of minute field
	 */
	protected int getMinute() {
		if (includeTime) {
			String valstr = minuteField.getText().trim();
			// An empty field reads as minute 0. Any other non-numeric text makes Integer.parseInt
			// throw NumberFormatException.
			return valstr.equals("") ? 0 : Integer.parseInt(valstr);
		}
		return defaultMinute;
	}

	/**
	 * By default, the minute delta is 15 minutes
	 * 
	 * @return minute delta (in minutes)
	 */
	public int getMinuteDelta() {
		return minuteDelta;
	}

	public int getNumberOfControls() {
		return includeTime ? 3 : 1;
	}

	protected String getSeparator() {
		return ":";
	}

	public boolean isAmpmUsed() {
		// 12-hour mode also requires a SimpleDateFormat, since AM/PM text is formatted and parsed
		// through it.
		return ampmUsed && dateFormatter != null;
	}

	protected boolean isDateEnabled() {
		return dateEnabled;
	}

	/**
	 * If 12-hour mode is a valid format for the current Locale setting <code>true</code> will indicate that you want
	 * the widget to display AM/PM.
	 * 
	 * @param useAmpm
	 *            <code>true</code> if you want 12-hour format; <code>false</code> for 24-hour format
	 */
	public void setAmpmUsed(boolean useAmpm) {
		ampmUsed = useAmpm && dateFormatter != null;
	}

	/**
	 * To allow null dates use the appropriate constructor.
	 */
	public void setDate(Date date) {
		if (date != null) {
			setDateEnabled(true);
			chooser.setSelectedDate(date);
			if (includeTime) {
				boolean ampm = isAmpmUsed();
				Calendar calendar = getCalendar();
				calendar.setTime(date);

				int hour = calendar.get(ampm ? Calendar.HOUR : Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);

				// The 12 hour clock reports twelve o'clock as hour 0
				if (ampm && hour == 0) {
					// Calendar.HOUR reports twelve o'clock as 0. For a Gregorian calendar this
					// becomes 11 + 1 = 12, so 12:30 PM shows as "12", not "0".
					hour = calendar.getActualMaximum(Calendar.HOUR) + 1;
				}

				setHour(hour);
				setMinute(minute);

				if (ampm) {
					dateFormatter.applyPattern("aa");
					amPmField.setText(dateFormatter.format(calendar.getTime()));
				}
			}
		} else {
			setDateEnabled(false);
		}

		// The chooser and checkbox are resynced even when the enabled state did not change.
		updateWidgets();
		updatePresentsDefaultValue(date);
	}

	/**
	 * Sets the selected state of this editors date Sends a logical STATE_CHANGED event that handlers are free to
	 * ignore.
	 * 
	 * @see #DATE_ENABLED
	 * @param dateEnabled
	 */
	protected void setDateEnabled(boolean dateEnabled) {
		// The state-changed event fires only on an actual change.
		if (this.dateEnabled != dateEnabled) {
			this.dateEnabled = dateEnabled;
			chooser.setEnabled(dateEnabled);
			if (enabledButton != null) {
				enabledButton.setSelection(dateEnabled);
			}
			fireStateChanged(DATE_ENABLED, !dateEnabled, dateEnabled);
		}
	}

	/**
	 * Sets the default time to use if just a date is set and no time.
	 * 
	 * @param hour
	 *            - hour to use as default
	 * @param minute
	 *            - minute to use as default
	 */
	public void setDefaultTime(int hour, int minute) {
		defaultHour = hour;
		defaultMinute = minute;
	}

	public void setEnabled(boolean enabled) {
		// The chooser is enabled only if the editor is enabled and a date is set.
		chooser.setEnabled(enabled && isDateEnabled());
		if (enabledButton != null) {
			enabledButton.setEnabled(enabled);
		}
	}

	protected void setHour(int value) {
		numberFormatter.setMinimumIntegerDigits(1);
		// Single-digit hours get two leading spaces, e.g. 9 becomes "  9". getHour trims the text
		// before parsing.
		String numericString = (value < 10 ? "  " : "") + numberFormatter.format(value);
		hourField.setText(numericString);
	}

	/**
	 * Change the hourDelta
	 * 
	 * @param delta
	 *            - in hours
	 */
	public void setHourDelta(int delta) {
		hourDelta = delta;
	}

	protected void setMinute(int value) {
		// Minutes always show at least two digits, e.g. 5 becomes "05".
		numberFormatter.setMinimumIntegerDigits(2);
		String numericString = numberFormatter.format(value);
		minuteField.setText(numericString);
	}

	/**
	 * Change the minuteDelta
	 * 
	 * @param delta
	 *            - in minutes
	 */
	public void setMinuteDelta(int delta) {
		minuteDelta = delta;
	}

	/**
	 * This might be removed
	 * 
	 * @param date
	 * @throws IllegalStateException
	 */
	public void setNullDate(Date date) {
		if (!allowNull) {
			throw new IllegalStateException("Null dates are not enabled on this instance");
		}
		// The chooser is changed only while no date is set, so a set date is never overwritten.
		if (!isDateEnabled() && chooser != null) {
			chooser.setSelectedDate(date);
		}
	}

	protected void updatePresentsDefaultValue(Date date) {
		IPreferenceStore store = getPreferenceStore();
		long deftime = store.getDefaultLong(getPreferenceName());

		// A null date counts as 0, matching how doStore encodes it, so a null date presents the
		// default when the default is 0.
		long time = date != null ? date.getTime() : 0;
		setPresentsDefaultValue(time == deftime);
	}

	/**
	 * Update the enabled state of the widget.
	 */
	public void updateWidgets() {
		boolean enabled = isDateEnabled();

		chooser.setEnabled(enabled);
		if (enabledButton != null) {
			enabledButton.setSelection(enabled);
		}
	}
}
