/*
 * Relays control move and resize events to registered ControlListeners. Each fire method records
 * the kind of event in eventType and then hands the event to makeAnnouncement, and announce reads
 * that field to choose controlMoved or controlResized. The overloads taking a raw widget Event
 * first wrap it in a ControlEvent and then delegate, so both paths set the type the same way.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Event;

/**
 * An announcer which propagates ControlEvents to ControlListeners.
 */

public class ControlAnnouncer extends Announcer {
	/**
	 * Kind of the latest fire call, SWT.Move or SWT.Resize; any other value makes announce throw
	 * IllegalStateException.
	 */
	private int eventType;

	public void addControlListener(ControlListener listener) {
		super.addListener(listener);
	}

	protected void announce(Object listener, Object eventObj, Object o2,
			Object o3) {
		ControlListener cl = (ControlListener) listener;
		ControlEvent e = (ControlEvent) eventObj;
		switch (this.eventType) {
		case SWT.Move:
			cl.controlMoved(e);
			break;
		case SWT.Resize:
			cl.controlResized(e);
			break;
		default:
			throw new IllegalStateException("Unknown control event type: "
					+ eventType);
		}
	}

	public void fireControlMoved(ControlEvent event) {
		this.eventType = SWT.Move;
		super.makeAnnouncement(event, null, null);
	}

	public void fireControlMoved(Event event) {
		fireControlMoved(new ControlEvent(event));
	}

	public void fireControlResized(ControlEvent event) {
		this.eventType = SWT.Resize;
		super.makeAnnouncement(event, null, null);
	}

	public void fireControlResized(Event event) {
		fireControlResized(new ControlEvent(event));
	}

	public boolean isControlListener(ControlListener listener) {
		return super.isListener(listener);
	}

	public void removeControlListener(ControlListener listener) {
		super.removeListener(listener);
	}

}
