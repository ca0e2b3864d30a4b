/*
 * Relays focus gained and lost events to FocusListeners. fireFocusGained and fireFocusLost store
 * SWT.FocusIn or SWT.FocusOut in eventType before calling makeAnnouncement, and announce maps that
 * value back to focusGained or focusLost; any other value throws IllegalStateException. There are
 * no overloads for raw widget events, so callers must build the FocusEvent themselves.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

/**
 * An announcer which propagates FocusEvents to FocusListeners.
 */

public class FocusAnnouncer extends Announcer {

	/**
	 * Holds the kind of the most recent fire call.
	 */
	private int eventType;

	public void addFocusListener(FocusListener listener) {
		super.addListener(listener);
	}

	protected void announce(Object listener, Object eventObj,
			Object disregard2, Object disregard3) {
		FocusListener fl = (FocusListener) listener;
		FocusEvent event = (FocusEvent) eventObj;
		switch (this.eventType) {
		case SWT.FocusIn:
			fl.focusGained(event);
			break;
		case SWT.FocusOut:
			fl.focusLost(event);
			break;
		default:
			throw new IllegalStateException("Unknown focus event type");
		}
	}

	/**
	 * Fires focus-gained event.
	 * 
	 * @param event
	 */
	public void fireFocusGained(FocusEvent event) {
		this.eventType = SWT.FocusIn;
		super.makeAnnouncement(event, null, null);
	}

	/**
	 * Fires focus-lost event.
	 * 
	 * @param event
	 */
	public void fireFocusLost(FocusEvent event) {
		this.eventType = SWT.FocusOut;
		super.makeAnnouncement(event, null, null);
	}

	public boolean isFocusListener(FocusListener listener) {
		return super.isListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		super.removeListener(listener);
	}

}
