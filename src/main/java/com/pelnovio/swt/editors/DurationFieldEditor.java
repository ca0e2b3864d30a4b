package com.pelnovio.swt.editors;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A field editor for a duration preference, stored as a whole number of
 * seconds. The duration is entered as an amount of a unit (seconds, minutes,
 * hours, days or weeks); a stored duration is shown in the largest unit that
 * divides it evenly.
 */
public class DurationFieldEditor extends FieldEditor {

	/**
	 * Seconds in each unit, in the order of the combo items.
	 */
	private static final int[] UNIT_SECONDS = { 1, 60, 3600, 86400, 604800 };

	/**
	 * Names of the units in the combo.
	 */
	private static final String[] UNIT_NAMES = { "Seconds", "Minutes", "Hours", "Days", "Weeks" };

	/**
	 * The text field holding the amount of the unit.
	 */
	private Text amountText;

	/**
	 * The group containing the controls.
	 */
	private Composite group;

	/**
	 * The combo to choose the unit.
	 */
	private Combo unitCombo;

	/**
	 * Creates a duration field editor.
	 * 
	 * @param name
	 *            the name of the preference this field editor works on
	 * @param labelText
	 *            the label text of the field editor
	 * @param parent
	 *            the parent of the field editor's control
	 */
	public DurationFieldEditor(String name, String labelText, Composite parent) {
		init(name, labelText);
		createControl(parent);
	}

	protected void adjustForNumColumns(int numColumns) {
		((GridData) group.getLayoutData()).horizontalSpan = numColumns - 1;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelControl(parent);

		group = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = numColumns - 1;
		group.setLayoutData(data);

		// Only digits can be typed, so the amount is always a whole number.
		amountText = new Text(group, SWT.RIGHT | SWT.BORDER);
		amountText.setTextLimit(9);
		amountText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		amountText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event event) {
				for (int i = 0; i < event.text.length(); i++) {
					if (!Character.isDigit(event.text.charAt(i))) {
						event.doit = false;
					}
				}
			}
		});

		unitCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		unitCombo.setItems(UNIT_NAMES);
		unitCombo.select(1);

		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				updatePresentsDefaultValue();
			}
		};
		amountText.addListener(SWT.Modify, listener);
		unitCombo.addListener(SWT.Selection, listener);
	}

	protected void doLoad() {
		setSeconds(getPreferenceStore().getInt(getPreferenceName()));
	}

	protected void doLoadDefault() {
		setSeconds(getPreferenceStore().getDefaultInt(getPreferenceName()));
	}

	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), getSeconds());
	}

	public int getNumberOfControls() {
		return 2;
	}

	/**
	 * @return the entered duration in seconds; an empty amount is 0
	 */
	protected int getSeconds() {
		String amount = amountText.getText();
		long seconds = amount.length() > 0 ? Long.parseLong(amount) : 0;
		seconds *= UNIT_SECONDS[unitCombo.getSelectionIndex()];
		return (int) Math.min(seconds, Integer.MAX_VALUE);
	}

	/**
	 * Shows the duration in the largest unit that divides it evenly.
	 */
	protected void setSeconds(int seconds) {
		int unit = UNIT_SECONDS.length - 1;
		while (unit > 0 && (seconds == 0 || seconds % UNIT_SECONDS[unit] != 0)) {
			unit--;
		}
		unitCombo.select(unit);
		amountText.setText(Integer.toString(seconds / UNIT_SECONDS[unit]));
		updatePresentsDefaultValue();
	}

	/**
	 * The editor presents the default value while its duration equals the
	 * default duration of the store.
	 */
	protected void updatePresentsDefaultValue() {
		if (getPreferenceStore() != null) {
			setPresentsDefaultValue(getSeconds() == getPreferenceStore().getDefaultInt(getPreferenceName()));
		}
	}
}
