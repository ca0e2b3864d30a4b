package com.pelnovio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps a list of listeners and delivers each announcement to all of them, synchronously and in
 * the order they were added. Subclasses deliver to one listener in announce.
 */
public abstract class Announcer {
	private final List listeners = new ArrayList();

	protected void addListener(Object listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	protected boolean isListener(Object listener) {
		return listeners.contains(listener);
	}

	protected void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls announce once per listener. A copy of the list is walked, so a listener may add or
	 * remove listeners while it is being called.
	 */
	protected void makeAnnouncement(Object event, Object arg2, Object arg3) {
		for (Iterator it = new ArrayList(listeners).iterator(); it.hasNext();)
			announce(it.next(), event, arg2, arg3);
	}

	/**
	 * Does the actual delivery of the event to one listener.
	 */
	protected abstract void announce(Object listener, Object event, Object arg2, Object arg3);
}
