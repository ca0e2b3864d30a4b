package com.pelnovio.swt.editors;

import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A field editor for an time period type preference. A normal entry field and
 * button is presented to the user with an associated label. The time period is
 * be (re)selected by entering the time period amount and choosing the interval.
 */
public class TimePeriodFieldEditor extends FieldEditor {

	/**
	 * Internal property changed event name.
	 */
	public static final String PERIOD_ENABLED = "PeriodEnabled";

	/**
	 * The text field specifying the amount of the period.
	 */
	private Text amountText;

	/**
	 * The period whose amount and interval fill the controls while the period
	 * is disabled.
	 */
	private TimePeriod defaultPeriod;

	/**
	 * The button which allows enabled/disabled toggling of the period.
	 */
	private Button enabledButton;

	/**
	 * The group containing the controls.
	 */
	private Composite group;

	/**
	 * The string intervals available for selection in the combo.
	 */
	private Combo intervalCombo;

	/**
	 * The intervals available to the user.
	 */
	private TimeInterval[] intervals;

	/**
	 * The pre-configured string items to be put in <code>intervalCombo</code>.
	 */
	private String[] items;

	/**
	 * Indicates if the period is enabled. This flag is <tt>true</tt> if the
	 * <code>enabledButton's</code> selection is <tt>true</tt> and changed.
	 */
	private boolean periodEnabled;

	/**
	 * Creates a time period field editor.  Uses a default list of intervals
	 * (minute, hour, day, week, month and year) and default period of 5 minutes.
	 *
	 * @param name the name of the preference this field editor works on
	 * @param labelText the label text of the field editor
	 * @param parent the parent of the field editor's control
	 */
	public TimePeriodFieldEditor(String name, String labelText,
			Composite parent) {
		// Defaults to six intervals and a five-minute period. The default period's interval must
		// be one of the intervals, because a disabled period is shown with that interval.
		this(
				name,
				labelText,
				new TimeInterval[] { TimeInterval.Minute, TimeInterval.Hour,
						TimeInterval.Day, TimeInterval.Week, TimeInterval.Month,
						TimeInterval.Year }, new TimePeriod(5,
						TimeInterval.Minute), parent);
	}

	/**
	 * Creates a time period field editor.
	 * 
	 * @param name
	 *            the name of the preference this field editor works on
	 * @param labelText
	 *            the label text of the field editor
	 * @param intervals
	 *            the array of intervals to create for selection in the period
	 *            combo.
	 * @param defaultPeriod
	 *            the default preferred period. Its values are shown while the
	 *            period is disabled
	 * @param parent
	 *            the parent of the field editor's control
	 */
	public TimePeriodFieldEditor(String name, String labelText,
			TimeInterval[] intervals, TimePeriod defaultPeriod,
			Composite parent) {
		init(name, labelText);
		// Must be set before createControl, which builds the combo items from these intervals.
		this.intervals = intervals;
		// A null default period throws a NullPointerException here. A clone is kept rather than
		// the caller's object.
		this.defaultPeriod = (TimePeriod) defaultPeriod.clone();
		createControl(parent);
	}

	protected void adjustForNumColumns(int numColumns) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns;
		group.setLayoutData(gd);
	}

	protected void createContents(final Composite parent) {
		// One listener serves the check box, the amount text and the combo. Every change rereads
		// the whole period and recomputes whether it matches the stored default.
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				setPeriodEnabled(enabledButton.getSelection());
				updatePresentsDefaultValue(TimePeriodFieldEditor.this
						.getTimePeriod());
			}
		};
		this.enabledButton = new Button(parent, SWT.CHECK);
		this.enabledButton.addListener(SWT.Selection, listener);
		Label nameLabel = new Label(parent, SWT.None);
		nameLabel.setText(getLabelText());
		this.amountText = new Text(parent, SWT.RIGHT | SWT.BORDER);
		// Only a blank or an integer amount is let in, so getTimePeriod can always read it.
		this.amountText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				String text = amountText.getText();
				text = (text.substring(0, event.start) + event.text + text.substring(event.end)).trim();
				try {
					if (!text.equals("")) {
						Integer.parseInt(text);
					}
				} catch (NumberFormatException e) {
					event.doit = false;
				}
			}
		});
		// Read-only, so the combo text is always one of the names from getItems.
		this.intervalCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		String[] items = getItems();
		this.amountText.addListener(SWT.Modify, listener);
		this.amountText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.intervalCombo.addListener(SWT.Selection, listener);
		this.intervalCombo.addListener(SWT.DefaultSelection, listener);
		this.intervalCombo.setItems(items);
		// The first interval stays selected until a stored value is loaded.
		this.intervalCombo.select(0);
		// The period starts disabled, and setPeriodEnabled acts only on a change, so the amount
		// and interval start disabled too.
		this.amountText.setEnabled(false);
		this.intervalCombo.setEnabled(false);
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		group = new Composite(parent, SWT.NONE);
		// Four columns: check box, label, amount text and interval combo, in creation order.
		GridLayout layout = new GridLayout(getContentColumns(), false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		adjustForNumColumns(numColumns);
		createContents(group);
	}

	protected void doLoad() {
		setTimePeriod(getPreferenceStore().getString(getPreferenceName()));
		// While disabled, the default period's amount replaces the stored amount in the text.
		if (!enabledButton.getSelection()) {
			getAmountText().setText(String.valueOf(defaultPeriod.getAmount()));
		}
	}

	protected void doLoadDefault() {
		setTimePeriod(getPreferenceStore().getDefaultString(getPreferenceName()));
		if (!enabledButton.getSelection()) {
			getAmountText().setText(String.valueOf(defaultPeriod.getAmount()));
		}
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(),
				getTimePeriod().toString());
	}

	public Text getAmountText() {
		return this.amountText;
	}

	protected int getContentColumns() {
		return 4;
	}

	public Combo getIntervalCombo() {
		return this.intervalCombo;
	}

	/**
	 * Returns this field editor's intervals for selection in the combo.
	 * 
	 * @return the intervals
	 */
	protected TimeInterval[] getIntervals() {
		return intervals;
	}

	/**
	 * Built once, on first use. The names follow the order of intervals, so a combo index is also
	 * an index into intervals.
	 */
	protected String[] getItems() {
		if (items == null) {
			items = new String[intervals.length];
			for (int i = 0; i < intervals.length; i++) {
				items[i] = intervals[i].getPluralName();
			}
		}
		return items;
	}

	public int getNumberOfControls() {
		return 2;
	}

	public boolean getPeriodEnabled() {
		return this.periodEnabled;
	}

	protected TimePeriod getTimePeriod() {
		// A blank amount counts as 0. The verify listener lets in no other text that parseInt
		// cannot read.
		String timePeriodAmountAsString = amountText.getText().trim();
		String selectedIntervalInString = intervalCombo.getText().trim();
		if (timePeriodAmountAsString.equals("")) {
			timePeriodAmountAsString = "0";
		}
		int newAmount = Integer.parseInt(timePeriodAmountAsString);

		TimeInterval newInterval;
		// While unchecked, the combo is ignored and the interval is None. For example, an
		// unchecked "5" with "Minutes" gives amount 5 and interval None.
		if (enabledButton.getSelection()) {
			newInterval = TimeInterval.getInstance(selectedIntervalInString);
		} else {
			newInterval = TimeInterval.None;
		}
		return new TimePeriod(newAmount, newInterval);
	}

	protected void setTimePeriod(String value) {
		setTimePeriod(new TimePeriod(value));
	}

	protected void setTimePeriod(TimePeriod timePeriod) {
		// An interval of None means disabled. The combo then shows the default's interval so it
		// still has an entry to show; the given period itself is left as it is.
		boolean isPeriodEnabled = timePeriod.getInterval() != TimeInterval.None;
		setPeriodEnabled(isPeriodEnabled);
		TimeInterval interval = isPeriodEnabled ? timePeriod.getInterval() : defaultPeriod.getInterval();
		String intervalString = interval.getPluralName();
		String[] intervals = getItems();
		int i = 0;
		// Linear search by plural name. An interval with no matching item is rejected with an
		// IllegalArgumentException.
		while ((i < intervals.length) && !intervalString.equals(intervals[i])) {
			i++;
		}
		if (i == intervals.length)
			throw new IllegalArgumentException(
					"period's interval is not supported: "
							+ interval);

		this.intervalCombo.select(i);
		this.amountText.setText(Integer.toString(timePeriod.getAmount()));
		updatePresentsDefaultValue(timePeriod);
	}

	protected void setPeriodEnabled(boolean periodEnabled) {
		// Acts only on a real change. Only then are the controls toggled and PERIOD_ENABLED fired,
		// with the negated value as the old value.
		if (periodEnabled != this.periodEnabled) {
			this.periodEnabled = periodEnabled;
			getAmountText().setEnabled(periodEnabled);
			getIntervalCombo().setEnabled(periodEnabled);
			// Skipped when the check box has not been created.
			if (enabledButton != null) {
				enabledButton.setSelection(periodEnabled);
			}
			fireStateChanged(PERIOD_ENABLED, !periodEnabled, periodEnabled);
		}
	}

	protected void updatePresentsDefaultValue(TimePeriod period) {
		String defaultPeriodString = getPreferenceStore().getDefaultString(
				getPreferenceName());
		// Compares string forms, so any period whose string equals the store's default string
		// counts as the default.
		setPresentsDefaultValue(period.toString().equals(defaultPeriodString));
	}

}
