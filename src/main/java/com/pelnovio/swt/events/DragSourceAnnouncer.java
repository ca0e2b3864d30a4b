/*
 * Relays drag source events (start, set data and finished) to DragSourceListeners. Each fire
 * method stores its DND constant in eventType before calling makeAnnouncement, and announce maps
 * that constant back to dragStart, dragSetData or dragFinished. There are no overloads taking raw
 * widget events, so callers must build the DragSourceEvent themselves.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

/**
 * Announcer which propagates DragSourceEvents to DragSourceListeners.
 */

public class DragSourceAnnouncer extends Announcer {

	private int eventType;

	// the events carry no type, so the kind of event is kept here

	public void addDragSourceListener(DragSourceListener listener) {
		super.addListener(listener);
	}

	/**
	 * The two trailing arguments are the nulls passed by the fire methods and are never read; a
	 * type other than DragEnd, DragSetData or DragStart throws IllegalStateException.
	 */
	protected void announce(Object listener, Object eventObj,
			Object disregard1, Object disregard2) {
		DragSourceListener dl = (DragSourceListener) listener;
		DragSourceEvent event = (DragSourceEvent) eventObj;
		switch (this.eventType) {
		case DND.DragEnd:
			dl.dragFinished(event);
			break;
		case DND.DragSetData:
			dl.dragSetData(event);
			break;
		case DND.DragStart:
			dl.dragStart(event);
			break;
		default:
			throw new IllegalStateException("Unknown drag source event type");
		}
	}

	public void fireDragFinished(DragSourceEvent event) {
		this.eventType = DND.DragEnd;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDragSetData(DragSourceEvent event) {
		this.eventType = DND.DragSetData;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDragStart(DragSourceEvent event) {
		this.eventType = DND.DragStart;
		super.makeAnnouncement(event, null, null);
	}

	public void firePendingEvents() {
	}

	public boolean isDragSourceListener(DragSourceListener listener) {
		return super.isListener(listener);
	}

	public void removeDragSourceListener(DragSourceListener listener) {
		super.removeListener(listener);
	}

}
