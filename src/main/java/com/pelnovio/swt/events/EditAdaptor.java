package com.pelnovio.swt.events;

/**
 * An adaptor implement the EditListener interface, for clients who do not want to
 * implement all those methods.
 */


public class EditAdaptor implements EditListener {

    /**
     * Every callback is empty, so subclasses override only the ones they need.
     */
    public EditAdaptor() {
    }

    /**
     * @see EditListener#editingBegan(com.pelnovio.swt.events.EditEvent)
     */
    public void editingBegan(EditEvent event) {
    }

    /**
     * @see EditListener#editingAccepted(com.pelnovio.swt.events.EditEvent)
     */
    public void editingAccepted(EditEvent event) {
    }

    /* (non-Javadoc)
     * @see EditListener#editingCanceled(com.pelnovio.swt.events.EditEvent)
     */
    public void editingCanceled(EditEvent event) {
    }

}
