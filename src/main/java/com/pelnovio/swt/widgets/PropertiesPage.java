package com.pelnovio.swt.widgets;

import com.pelnovio.swt.windows.PropertiesDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Dialog page whose FieldEditors share the PropertiesDialog's property store. Subclasses fill that
 * store in loadPropertyStore and write it back in savePropertyStore.
 */
public abstract class PropertiesPage extends DialogPage {

	private PropertiesDialog container;

	private List fields = new ArrayList();

	public PropertiesPage() {
		super();
	}

	/**
	 * @param title
	 */
	public PropertiesPage(String title) {
		super(title);
	}

	/**
	 * @param title
	 * @param image
	 */
	public PropertiesPage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * Focuses the first field added, so at least one field must exist. An empty list throws
	 * IndexOutOfBoundsException.
	 */
	public void activate() {
		((FieldEditor) getFields().get(0)).setFocus();
	}

	protected void addField(FieldEditor field) {
		fields.add(field);

		// A FieldEditor holds a single property change listener, so this replaces any listener set
		// before addField.
		field.setPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				PropertiesPage.this.propertyChange(event);
			}
		});
	}

	/**
	 * If there are distinct groups this will put in a divider.
	 * 
	 * @param parent
	 */
	protected void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// GridLayout caps a span at its column count, so this large span makes the separator cover
		// a whole row. It requires the parent to use GridLayout.
		data.horizontalSpan = 1000;
		data.heightHint = 10;
		separator.setLayoutData(data);
	}

	/**
	 * @return A reference to the properties dialog hosting this page.
	 * @category AccessMethods
	 */
	public PropertiesDialog getContainer() {
		return container;
	}

	/**
	 * @return The fields for this page.
	 */
	public List getFields() {
		return fields;
	}

	/**
	 * Loads the property store and binds it to every field editor.
	 */
	public void initialize() {
		// Get the store
		IPreferenceStore store = getContainer().getPropertyStore();

		// Load new properties into the store
		loadPropertyStore(store);

		// setContainer must have been called first. Fields are bound only after loadPropertyStore
		// has filled the store.
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			FieldEditor field = (FieldEditor) iterator.next();

			field.setPreferenceStore(store);
		}

		// Runs after binding because loadDefault reads from each field's store.
		performRevert();
	}

	/**
	 * Load the pages property data into the property store. The property store
	 * given should be used in all this and derived pages.
	 * 
	 * @param store
	 * @category Listeners
	 */
	protected abstract void loadPropertyStore(IPreferenceStore store);

	public void performOk() {
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			FieldEditor field = (FieldEditor) iterator.next();

			// Fields still showing their default value are not stored. Only changed fields write
			// to the store before savePropertyStore.
			if (!field.presentsDefaultValue()) {
				field.store();
			}
		}

		savePropertyStore(getContainer().getPropertyStore());
	}

	/**
	 * Listener method that gets invoked when the restore page is invoked.
	 */
	public void performRevert() {
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			FieldEditor field = (FieldEditor) iterator.next();

			field.loadDefault();
		}
	}

	/**
	 * True when every field presents its default value, as on a page without fields.
	 */
	public boolean presentsDefaultValues() {
		for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
			FieldEditor field = (FieldEditor) iterator.next();

			if (!field.presentsDefaultValue()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * @param event
	 */
	public void propertyChange(PropertyChangeEvent event) {
	}

	/**
	 * Save the pages changed data into the property store given. You were given
	 * the store when you were told to load data into it.
	 * 
	 * @param store
	 */
	protected abstract void savePropertyStore(IPreferenceStore store);

	/**
	 * @param container
	 *            The container to set.
	 */
	public void setContainer(PropertiesDialog container) {
		this.container = container;
	}
}
