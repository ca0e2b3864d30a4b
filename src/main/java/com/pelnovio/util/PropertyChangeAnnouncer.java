package com.pelnovio.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

/**
 * Delivers property change events of a source to its listeners.
 */
public class PropertyChangeAnnouncer extends PropertyChangeSupport {

	public PropertyChangeAnnouncer(Object source) {
		super(source);
	}

	public boolean isPropertyChangeListener(PropertyChangeListener listener) {
		return Arrays.asList(getPropertyChangeListeners()).contains(listener);
	}
}
