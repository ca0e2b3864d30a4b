/*
 * Relays mouse down, up and double-click events to MouseListeners. Each fire method taking a
 * MouseEvent records SWT.MouseDown, SWT.MouseUp or SWT.MouseDoubleClick in eventType and calls
 * makeAnnouncement, and announce switches on that value to pick the listener method. The overloads
 * taking a raw widget Event wrap it in a new MouseEvent and delegate, so both paths set the type
 * the same way.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Event;

/**
 * An announcer which propagates MouseEvents to MouseListeners.
 */

public class MouseAnnouncer extends Announcer {
	private int eventType;

	public void addMouseListener(MouseListener listener) {
		super.addListener(listener);
	}

	protected void announce(Object listener, Object eventObj, Object o2,
			Object o3) {
		MouseListener ml = (MouseListener) listener;
		MouseEvent event = (MouseEvent) eventObj;
		// Reads the type left by the latest fire call; a value outside the three mouse constants
		// throws IllegalStateException.
		switch (eventType) {
			case SWT.MouseDoubleClick:
				ml.mouseDoubleClick(event);
				break;
			case SWT.MouseDown:
				ml.mouseDown(event);
				break;
			case SWT.MouseUp:
				ml.mouseUp(event);
				break;
			default:
				throw new IllegalStateException("Unknown mouse event type");
		}
	}

	public void fireMouseDoubleClick(Event event) {
		fireMouseDoubleClick(new MouseEvent(event));
	}

	public void fireMouseDoubleClick(MouseEvent event) {
		this.eventType = SWT.MouseDoubleClick;
		super.makeAnnouncement(event, null, null);
	}

	public void fireMouseDown(Event event) {
		fireMouseDown(new MouseEvent(event));
	}

	public void fireMouseDown(MouseEvent event) {
		this.eventType = SWT.MouseDown;
		super.makeAnnouncement(event, null, null);
	}

	public void fireMouseUp(Event event) {
		fireMouseUp(new MouseEvent(event));
	}

	public void fireMouseUp(MouseEvent event) {
		this.eventType = SWT.MouseUp;
		super.makeAnnouncement(event, null, null);
	}

	public boolean isMouseListener(MouseListener listener) {
		return super.isListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		super.removeListener(listener);
	}

}
