/*
 * Relays JFace selection changes to ISelectionChangedListeners. There is only one callback, so no
 * event kind is stored: announce casts the listener and event and calls selectionChanged. The
 * two-argument fire method builds the SelectionChangedEvent from a provider and a selection, then
 * delegates to the one taking the event.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * An announcer which propagates SelectionChanged events to
 * ISelectionChangedListeners.
 */

public class SelectionChangedAnnouncer extends Announcer {

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		super.addListener(listener);
	}

	/**
	 * The two trailing arguments are the nulls passed by fireSelectionChanged and are ignored.
	 */
	protected void announce(Object listener, Object eventObj, Object o2,
			Object o3) {
		((ISelectionChangedListener) listener)
				.selectionChanged((SelectionChangedEvent) eventObj);
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		super.makeAnnouncement(event, null, null);
	}

	public void fireSelectionChanged(ISelectionProvider source,
			ISelection selection) {
		fireSelectionChanged(new SelectionChangedEvent(source, selection));
	}

	public boolean isSelectionChangedListener(ISelectionChangedListener listener) {
		return super.isListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		super.removeListener(listener);
	}

}
