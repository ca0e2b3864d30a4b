/*
 * Relays traverse events to TraverseListeners through their single keyTraversed callback, so no
 * event kind is kept. Both fire methods call makeAnnouncement directly; the one taking a raw
 * widget Event wraps it in a new TraverseEvent first.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Event;

/**
 * Announcer which propagates TraverseEvents to TraverseListeners.
 */

public class TraverseAnnouncer extends Announcer {

	public void addTraverseListener(TraverseListener listener) {
		super.addListener(listener);
	}

	/**
	 * Only the listener and event are read; the other two arguments are ignored.
	 */
	protected void announce(Object listener, Object eventObj, Object o2,
			Object o3) {
		((TraverseListener) listener)
				.keyTraversed((TraverseEvent) eventObj);
	}

	public void fireKeyTraversed(TraverseEvent event) {
		super.makeAnnouncement(event, null, null);
	}

	public void fireKeyTraversed(Event event) {
		super.makeAnnouncement(new TraverseEvent(event), null, null);
	}

	public boolean isTraverseListener(TraverseListener listener) {
		return super.isListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener) {
		super.removeListener(listener);
	}

}
