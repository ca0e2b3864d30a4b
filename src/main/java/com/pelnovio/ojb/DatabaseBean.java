package com.pelnovio.ojb;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A database object that tells property change listeners about its changes.
 * Changes are posted to the listeners at once.
 */
public abstract class DatabaseBean extends DatabaseObject {
	private transient PropertyChangeSupport propertyChangeSupport;

	protected DatabaseBean() {
	}

	protected DatabaseBean(EditingContext editingContext) {
		super(editingContext);
	}

	/**
	 * Adds a listener; null is ignored.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * The copy has none of the original's listeners; it gets its own
	 * one-time initialisation, as a new object does.
	 */
	public Object clone() {
		DatabaseBean result = (DatabaseBean) super.clone();
		result.propertyChangeSupport = null;
		result.initPostDatabaseLoad();
		return result;
	}

	/**
	 * Passes the event to the listeners.
	 */
	protected void firePropertyChange(PropertyChangeEvent event) {
		if (propertyChangeSupport != null)
			propertyChangeSupport.firePropertyChange(event);
	}

	protected void postPropertyChange(PropertyChangeEvent event) {
		firePropertyChange(event);
	}

	protected void postPropertyChange(String propertyName, Object oldValue, Object newValue) {
		postPropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
	}

	/**
	 * Removes a listener; null is ignored.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport != null)
			propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
