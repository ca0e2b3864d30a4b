/*
 * Relays selection events to SelectionListeners, calling widgetDefaultSelected or widgetSelected
 * depending on which fire method ran last. The two fire methods set the defaultSelected flag
 * before makeAnnouncement, and the overloads taking a raw widget Event wrap it in a SelectionEvent
 * first.
 */
package com.pelnovio.swt.events;

import com.pelnovio.util.Announcer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;

public class SelectionAnnouncer extends Announcer {

	/**
	 * Starts false, so an announcement without a prior fire call goes to widgetSelected; unlike
	 * the switch-based announcers, there is no error case here.
	 */
	private boolean defaultSelected = false;

	public void addSelectionListener(SelectionListener listener) {
		super.addListener(listener);
	}

	protected void announce(Object listener, Object eventObj, Object o2,
			Object o3) {
		SelectionListener sl = (SelectionListener) listener;
		SelectionEvent se = (SelectionEvent) eventObj;
		if (this.defaultSelected)
			sl.widgetDefaultSelected(se);
		else
			sl.widgetSelected(se);
	}

	public void fireWidgetDefaultSelected(Event event) {
		fireWidgetDefaultSelected(new SelectionEvent(event));
	}

	public void fireWidgetDefaultSelected(SelectionEvent event) {
		this.defaultSelected = true;
		super.makeAnnouncement(event, null, null);
	}

	public void fireWidgetSelected(Event event) {
		fireWidgetSelected(new SelectionEvent(event));
	}

	public void fireWidgetSelected(SelectionEvent event) {
		this.defaultSelected = false;
		super.makeAnnouncement(event, null, null);
	}

	public boolean isSelectionListener(SelectionListener listener) {
		return super.isListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		super.removeListener(listener);
	}

}
