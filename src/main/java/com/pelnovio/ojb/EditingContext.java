package com.pelnovio.ojb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.util.logging.Logger;
import org.apache.ojb.broker.util.logging.LoggerFactory;

/**
 * Keeps track of the database objects that are created, changed and deleted
 * in one database, and writes those changes with {@link #saveAllChanges()}.
 * Objects that are loaded through the context are handed
 * <code>initPostDatabaseLoad</code> once, after the whole fetch; objects
 * created in it get the same call from their constructor.
 */
public abstract class EditingContext {
	/** Receives the errors of every editing context. */
	private static DatabaseErrorHandler errorHandler;

	/** Objects looked up by the fetch that runs in the current thread. */
	private static ThreadLocal loadedObjects = new ThreadLocal();

	private List listeners = new ArrayList();
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Registers the handler that receives the errors of all editing contexts,
	 * usually the application.
	 * 
	 * @param handler The handler, or null to pass errors on to the caller.
	 */
	public static void setErrorHandler(DatabaseErrorHandler handler) {
		errorHandler = handler;
	}

	public void addEditingContextListener(EditingContextListener listener) {
		listeners.add(listener);
	}

	/**
	 * Runs the query and returns its result in a new collection of the given
	 * class.
	 * 
	 * @param collectionClass A ManageableCollection class.
	 * @param query The query.
	 */
	public abstract Object fetch(Class collectionClass, Query query);

	public void logDebug(String message) {
		logger.debug(message);
	}

	/**
	 * Writes all changes to the database. A failure is reported to the error
	 * handler; without a handler it is thrown.
	 */
	public abstract void saveAllChanges();

	/** Registers a new object, to be inserted by the next save. */
	protected abstract void insert(DatabaseObject object);

	/** Registers an object, to be deleted by the next save. */
	protected abstract void delete(DatabaseObject object);

	/** Registers an object before it is changed, to be updated by the next save. */
	protected abstract void lockForWrite(DatabaseObject object);

	/** Marks an object that was changed, after the change. */
	protected abstract void markDirty(DatabaseObject object);

	/** Returns a new unique id for the object. */
	protected abstract int newId(DatabaseObject object);

	/**
	 * Starts collecting the objects that are looked up in this thread.
	 * 
	 * @return true if this call started the collection and must finish it.
	 */
	protected boolean beginLoad() {
		if (loadedObjects.get() != null)
			return false;
		loadedObjects.set(new ArrayList());
		return true;
	}

	/**
	 * Hands every object collected since beginLoad to this context and calls
	 * its initPostDatabaseLoad, once the whole fetch is done.
	 */
	protected void endLoad() {
		List objects = (List) loadedObjects.get();
		try {
			// initPostDatabaseLoad may load further objects, which join the list
			for (int i = 0; i < objects.size(); ++i)
				((DatabaseObject) objects.get(i)).postDatabaseLoad(this);
		}
		finally {
			loadedObjects.set(null);
		}
	}

	/** Called when OJB looks up an object; collected if a fetch is running. */
	static void objectLoaded(DatabaseObject object) {
		List objects = (List) loadedObjects.get();
		if (objects != null)
			objects.add(object);
	}

	/** Reports an error to the handler, or throws it if there is none. */
	protected void reportError(RuntimeException e) {
		logger.error(e.getMessage(), e);
		if (errorHandler == null)
			throw e;
		errorHandler.reportDatabaseError(e);
	}

	protected void fireTransactionBegun() {
		EditingContextEvent event = new EditingContextEvent(this);
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();)
			((EditingContextListener) i.next()).transactionBegun(event);
	}

	protected void fireTransactionCommitted() {
		EditingContextEvent event = new EditingContextEvent(this);
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();)
			((EditingContextListener) i.next()).transactionCommitted(event);
	}

	protected void fireTransactionCanceled() {
		EditingContextEvent event = new EditingContextEvent(this);
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();)
			((EditingContextListener) i.next()).transactionCanceled(event);
	}
}
