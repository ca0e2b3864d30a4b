/*
 * Callbacks that EditAnnouncer invokes, one for each EditEvent kind: began, accepted and canceled.
 */
package com.pelnovio.swt.events;

import org.eclipse.swt.internal.SWTEventListener;

/**
 * An edit listener callback interface
 */


public interface EditListener extends SWTEventListener {

    void editingBegan(EditEvent event);
    void editingAccepted(EditEvent event);
    void editingCanceled(EditEvent event);
}
