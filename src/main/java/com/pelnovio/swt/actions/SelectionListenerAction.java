package com.pelnovio.swt.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Action whose enabled state follows a structured selection. Subclasses are
 * told of each new selection through updateSelection and return whether the
 * action can run on it.
 */
public abstract class SelectionListenerAction extends Action {

	/**
	 * Creates an action with the given text.
	 * 
	 * @param text
	 *            the text of the action; an '@' starts its accelerator
	 */
	protected SelectionListenerAction(String text) {
		super(text);
	}

	/**
	 * Enables the action for the selection of the event. A selection that is
	 * not structured counts as empty.
	 */
	protected void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		selectionChanged(selection instanceof IStructuredSelection ? (IStructuredSelection) selection
				: StructuredSelection.EMPTY);
	}

	/**
	 * Enables the action if updateSelection accepts the selection. A null
	 * selection counts as empty.
	 */
	protected void selectionChanged(IStructuredSelection selection) {
		setEnabled(updateSelection(selection != null ? selection : StructuredSelection.EMPTY));
	}

	/**
	 * Tells whether the action can run on the selection. Subclasses add their
	 * own conditions to this one.
	 * 
	 * @return <code>true</code>, any selection is allowed here
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		return true;
	}
}
