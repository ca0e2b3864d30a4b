package com.pelnovio.swt.events;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * A typed event used to indicate the beginning, acceptance or cancellation of
 * an edit operation.
 */


public class EditEvent extends TypedEvent {

    /**
     * These values select the callback in EditAnnouncer, so they must stay distinct.
     */
    public static final int BEGAN = 1;
    public static final int ACCEPTED = 2;
    public static final int CANCELED = 3;

    /**
     * @param source
     */
    public EditEvent(Object source) {
        super(source);
    }

    /**
     * @param event
     */
    public EditEvent(Event event) {
        super(event);
   }

}
