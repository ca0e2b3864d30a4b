package com.pelnovio.swt.wizards;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Control;

/**
 * Wizard page that shows part of its wizard's model. The controls are filled
 * from the model when the page is shown, and the model takes the controls'
 * values before the next page is chosen and before the wizard can finish.
 * Errors are kept by key, so that each check can set and clear its own
 * message; a page with an error is not complete.
 */
public abstract class ExtendedWizardPage extends WizardPage {

	/** Error messages by key, in the order they were set */
	private Map errorMessages = new LinkedHashMap();

	/** Flag if the controls are being filled from the model */
	private boolean settingControls;

	/**
	 * Creates a page with the given name, title and image.
	 */
	protected ExtendedWizardPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
	}

	/**
	 * @return the control that gets the focus when the page is shown
	 */
	public abstract Control getFocusControl();

	/**
	 * Stores the controls in the model before the next page is chosen.
	 */
	public IWizardPage getNextPage() {
		saveControls();
		return super.getNextPage();
	}

	/**
	 * Stores the controls in the model, unless the page has no controls yet
	 * or they are being filled from the model.
	 */
	void saveControls() {
		if (getControl() != null && !settingControls) {
			setModelFromControls();
		}
	}

	/**
	 * Fills the controls from the wizard's model.
	 */
	protected abstract void setControlsFromModel();

	/**
	 * Sets or clears the error message of the given key. The page shows the
	 * first message that is set and is complete when none is set.
	 * 
	 * @param key
	 *            the check the message belongs to
	 * @param message
	 *            the message, or <code>null</code> to clear it
	 */
	protected void setErrorMessage(String key, String message) {
		if (message == null) {
			errorMessages.remove(key);
		} else {
			errorMessages.put(key, message);
		}

		Iterator messages = errorMessages.values().iterator();
		setErrorMessage(messages.hasNext() ? (String) messages.next() : null);
		setPageComplete(errorMessages.isEmpty());
	}

	/**
	 * Stores the values of the controls in the wizard's model.
	 */
	protected abstract void setModelFromControls();

	/**
	 * Fills the controls from the model and focuses the page when it is shown.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			settingControls = true;
			try {
				setControlsFromModel();
			} finally {
				settingControls = false;
			}
		}

		super.setVisible(visible);

		if (visible && getFocusControl() != null) {
			getFocusControl().setFocus();
		}
	}

	/**
	 * Updates the wizard's buttons after a control has changed.
	 */
	protected void updateButtons() {
		if (!settingControls && getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}
}
