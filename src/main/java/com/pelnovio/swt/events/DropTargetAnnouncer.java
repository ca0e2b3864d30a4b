/*
 * Relays the six drop target callbacks (enter, leave, operation changed, over, drop and drop
 * accept) to DropTargetListeners. Each fire method stores its DND constant in eventType, then
 * passes the event to makeAnnouncement with two null extras, and announce turns the stored
 * constant back into the matching listener call. Since the kind lives in a field rather than in
 * the event, each fire method sets it as its first step.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;

/**
 * Announcer which propagates DropTargetEvents to DropTargetListeners.
 */

public class DropTargetAnnouncer extends Announcer {

	private int eventType;

	// the events carry no type, so the kind of event is kept here

	public void addDropTargetListener(DropTargetListener listener) {
		super.addListener(listener);
	}

	/**
	 * Dispatches on the constant stored by the last fire call; the two trailing arguments are
	 * unused, and any value outside the six handled DND constants throws IllegalStateException.
	 */
	protected void announce(Object listener, Object eventObj,
			Object disregard1, Object disregard2) {
		DropTargetListener dl = (DropTargetListener) listener;
		DropTargetEvent event = (DropTargetEvent) eventObj;
		switch (this.eventType) {
		case DND.DragEnter:
			dl.dragEnter(event);
			break;
		case DND.DragLeave:
			dl.dragLeave(event);
			break;
		case DND.DragOperationChanged:
			dl.dragOperationChanged(event);
			break;
		case DND.DragOver:
			dl.dragOver(event);
			break;
		case DND.Drop:
			dl.drop(event);
			break;
		case DND.DropAccept:
			dl.dropAccept(event);
			break;
		default:
			throw new IllegalStateException("Unknown drop target event type");
		}
	}

	/**
	 * For example, this stores DND.DragEnter, so announce then calls dragEnter.
	 */
	public void fireDragEnter(DropTargetEvent event) {
		this.eventType = DND.DragEnter;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDragLeave(DropTargetEvent event) {
		this.eventType = DND.DragLeave;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDragOperationChanged(DropTargetEvent event) {
		this.eventType = DND.DragOperationChanged;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDragOver(DropTargetEvent event) {
		this.eventType = DND.DragOver;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDrop(DropTargetEvent event) {
		this.eventType = DND.Drop;
		super.makeAnnouncement(event, null, null);
	}

	public void fireDropAccept(DropTargetEvent event) {
		this.eventType = DND.DropAccept;
		super.makeAnnouncement(event, null, null);
	}

	public boolean isDropTargetListener(DropTargetListener listener) {
		return super.isListener(listener);
	}
	
	public void removeDropTargetListener(DropTargetListener listener) {
		super.removeListener(listener);
	}

}
