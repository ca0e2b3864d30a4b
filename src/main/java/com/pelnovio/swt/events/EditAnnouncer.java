/*
 * Announces the start, acceptance and cancellation of an edit to EditListeners. A fire method sets
 * eventType to EditEvent's BEGAN, ACCEPTED or CANCELED and calls makeAnnouncement, and announce
 * switches on that value to call editingBegan, editingAccepted or editingCanceled. The overloads
 * taking a raw widget Event wrap it in a new EditEvent before delegating.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.widgets.Event;

/**
 * An announcer which announces EditEvents to EditListeners.
 */


public class EditAnnouncer extends Announcer {

    /**
     * Package-private, unlike the private type fields of the other announcers, so classes in this
     * package can read or set it. It starts at 0, which matches no EditEvent constant, so announce
     * before any fire call throws.
     */
    int eventType;

    /**
     * Add a new edit listener.
     * @param listener EditListener to add to receive announcements.
     */
    public void addEditListener(EditListener listener) {
        addListener( listener );
    }

    /**
     * @see Announcer.announce -- does the actual delivery of the event
     */
    protected void announce(Object element, Object event, Object ignored,
            Object ignored2) {
        EditListener listener = (EditListener) element;
        EditEvent editEvent = (EditEvent) event;
        switch ( eventType ) {
            case EditEvent.ACCEPTED :
                listener.editingAccepted( editEvent );
                break;
            case EditEvent.BEGAN :
                listener.editingBegan( editEvent );
                break;
            case EditEvent.CANCELED :
                listener.editingCanceled( editEvent );
                break;
            // Unlike the other announcers, this throws IllegalArgumentException rather than
            // IllegalStateException for an unknown type.
            default: throw new IllegalArgumentException( "Unknown edit event type" );
        }
    }

    public void fireEditingAccepted(EditEvent event) {
        eventType = EditEvent.ACCEPTED;
        makeAnnouncement( event, null, null );
    }

    public void fireEditingAccepted(Event event) {
        fireEditingAccepted( new EditEvent( event ) );
    }

    public void fireEditingBegan(EditEvent event) {
        eventType = EditEvent.BEGAN;
        makeAnnouncement( event, null, null );
    }

    public void fireEditingBegan(Event event) {
        fireEditingBegan( new EditEvent( event ) );
    }

    public void fireEditingCanceled(EditEvent event) {
        eventType = EditEvent.CANCELED;
        makeAnnouncement( event, null, null );
    }

    public void fireEditingCanceled(Event event) {
        fireEditingCanceled( new EditEvent( event ) );
    }

    public boolean isEditListener(EditListener listener) {
    	return isListener(listener);
    }



    /**
     * Remove an edit listener.
     * @param listener EditListener to remove.
     */
    public void removeEditListener(EditListener listener) {
        removeListener( listener );
    }

}
