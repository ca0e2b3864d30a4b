package com.pelnovio.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Announcer for events of one source that can also queue events for later delivery.
 */
public abstract class EventAnnouncer extends Announcer {
	private final Object source;
	private final List pendingEvents = new ArrayList();

	protected EventAnnouncer(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Queues the event; subclasses deliver the queue later.
	 */
	protected void postEvent(Object event) {
		pendingEvents.add(event);
	}

	protected boolean areEventsPending() {
		return !pendingEvents.isEmpty();
	}

	/**
	 * Returns the queue itself, so a caller that has delivered the events can clear it.
	 */
	protected Collection getPendingEvents() {
		return pendingEvents;
	}
}
