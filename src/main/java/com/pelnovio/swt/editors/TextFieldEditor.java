package com.pelnovio.swt.editors;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A field editor for a string preference that is edited in a multi-line,
 * wrapping text field, such as a note.
 */
public class TextFieldEditor extends StringFieldEditor {

	/**
	 * Number of lines shown before the text scrolls.
	 */
	private static final int VISIBLE_LINES = 8;

	/**
	 * Creates a text field editor.
	 * 
	 * @param name
	 *            the name of the preference this field editor works on
	 * @param labelText
	 *            the label text of the field editor
	 * @param parent
	 *            the parent of the field editor's control
	 */
	public TextFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	protected Text createTextWidget(Composite parent) {
		return new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);

		// The label stays at the top and the text takes the height of the page.
		getLabelControl().setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Text text = getTextControl();
		GridData data = (GridData) text.getLayoutData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.heightHint = text.getLineHeight() * VISIBLE_LINES;
	}
}
