/*
 * Relays key press and release events to KeyListeners. fireKeyPressed stores SWT.KeyDown and
 * fireKeyReleased stores SWT.KeyUp in eventType before makeAnnouncement, and announce reads the
 * stored value to call keyPressed or keyReleased, throwing IllegalStateException for anything
 * else.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * An announcer which propagates KeyEvents to KeyListeners
 */

public class KeyAnnouncer extends Announcer {

	private int eventType;

	public void addKeyListener(KeyListener keyListener) {
		super.addListener(keyListener);
	}

	/**
	 * The last two parameters are the nulls from the fire methods and go unused.
	 */
	protected void announce(Object listener, Object eventObj, Object disregard2, Object disregard3) {
		KeyListener kl = (KeyListener) listener;
		KeyEvent event = (KeyEvent) eventObj;
		switch (this.eventType) {
			case SWT.KeyDown:
				kl.keyPressed(event);
				break;
			case SWT.KeyUp:
				kl.keyReleased(event);
				break;
			default:
				throw new IllegalStateException("Unknown key event type");
		}
	}

	public void fireKeyPressed(KeyEvent event) {
		this.eventType = SWT.KeyDown;
		super.makeAnnouncement(event, null, null);
	}

	public void fireKeyReleased(KeyEvent event) {
		this.eventType = SWT.KeyUp;
		super.makeAnnouncement(event, null, null);
	}

	public boolean isKeyListener(KeyListener listener) {
		return super.isListener(listener);
	}

	public void removeKeyListener(KeyListener keyListener) {
		super.removeListener(keyListener);
	}

}
