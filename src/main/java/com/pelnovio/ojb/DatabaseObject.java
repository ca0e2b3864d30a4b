package com.pelnovio.ojb;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerAware;

/**
 * An object that is stored in a database through an editing context. It gets
 * its id as soon as it is created in a context, so that other objects can
 * refer to it before it is saved. Every change is bracketed by
 * {@link #beginUpdate()} and {@link #endUpdate()}.
 */
public abstract class DatabaseObject implements Cloneable, PersistenceBrokerAware {
	private int id;
	private transient EditingContext editingContext;
	/** Set once the object belongs to its context: when created, or after loading. */
	private transient boolean initialized;
	private transient int updateLevel;

	/** Used when the object is loaded from the database. */
	protected DatabaseObject() {
	}

	/**
	 * Creates a new object in the editing context. It is stored by the next
	 * save once it is inserted or changed.
	 */
	protected DatabaseObject(EditingContext editingContext) {
		this.editingContext = editingContext;
		initialized = true;
		id = editingContext.newId(this);
		initPostDatabaseLoad();
	}

	/**
	 * Starts a change of the object's fields.
	 */
	protected void beginUpdate() {
		if (updateLevel++ == 0)
			editingContext.lockForWrite(this);
	}

	/**
	 * A shallow copy with a new id, not yet inserted.
	 */
	public Object clone() {
		DatabaseObject result;
		try {
			result = (DatabaseObject) super.clone();
		}
		catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		result.updateLevel = 0;
		result.id = editingContext.newId(result);
		return result;
	}

	/**
	 * Deletes the object from the database with the next save.
	 */
	public void delete() {
		editingContext.delete(this);
	}

	/**
	 * Ends a change that was started with {@link #beginUpdate()}.
	 */
	protected void endUpdate() {
		if (--updateLevel == 0)
			editingContext.markDirty(this);
	}

	public EditingContext getEditingContext() {
		return editingContext;
	}

	/**
	 * @return The unique id, or 0 if the object was neither created in an
	 * editing context nor loaded.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Called once for every object: after it was loaded, when all the objects
	 * of the same fetch are loaded and the editing context is set, or when it
	 * is created in an editing context, before the subclass constructors run.
	 * Fields that it sets must have no initializer of their own.
	 */
	protected void initPostDatabaseLoad() {
	}

	/**
	 * Inserts the object into the database with the next save.
	 */
	public void insert() {
		editingContext.insert(this);
	}

	/** Hands a loaded object to its editing context. */
	void postDatabaseLoad(EditingContext context) {
		if (!initialized) {
			initialized = true;
			editingContext = context;
			initPostDatabaseLoad();
		}
	}

	public void afterLookup(PersistenceBroker broker) {
		EditingContext.objectLoaded(this);
	}

	public void afterDelete(PersistenceBroker broker) {
	}

	public void afterInsert(PersistenceBroker broker) {
	}

	public void afterUpdate(PersistenceBroker broker) {
	}

	public void beforeDelete(PersistenceBroker broker) {
	}

	public void beforeInsert(PersistenceBroker broker) {
	}

	public void beforeUpdate(PersistenceBroker broker) {
	}
}
