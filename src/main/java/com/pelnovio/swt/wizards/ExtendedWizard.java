package com.pelnovio.swt.wizards;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard whose pages are ExtendedWizardPages, which keep the wizard's model in
 * step with their controls. The model read by canFinish is first brought up
 * to date with the controls of the current page.
 */
public abstract class ExtendedWizard extends Wizard {

	/**
	 * Creates an empty wizard.
	 */
	protected ExtendedWizard() {
		super();
	}

	public boolean canFinish() {
		if (getContainer() != null) {
			IWizardPage page = getContainer().getCurrentPage();
			if (page instanceof ExtendedWizardPage) {
				((ExtendedWizardPage) page).saveControls();
			}
		}
		return super.canFinish();
	}
}
