package com.pelnovio.ojb;

import java.util.List;

import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.metadata.ClassDescriptor;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.util.sequence.SequenceManagerException;
import org.apache.ojb.odmg.ImplementationExt;
import org.apache.ojb.odmg.TransactionExt;
import org.odmg.OQLQuery;
import org.odmg.QueryException;
import org.odmg.Transaction;

/**
 * Editing context on an ODMG database of Apache OJB. All changes go into one
 * transaction, which is committed by {@link #saveAllChanges()} and then
 * replaced by a new one. The transaction joins whichever thread uses the
 * context, since a database is often opened in another thread than the one
 * that works with it later.
 */
public class ODMGEditingContext extends EditingContext {
	private ImplementationExt odmg;
	private org.odmg.Database database;
	private TransactionExt transaction;

	/**
	 * @param odmg The ODMG implementation the database was opened with.
	 * @param database The open ODMG database.
	 */
	public ODMGEditingContext(ImplementationExt odmg, org.odmg.Database database) {
		this.odmg = odmg;
		this.database = database;
	}

	/**
	 * Returns the open transaction, joined to the current thread. A new one is
	 * begun when there is none.
	 */
	protected TransactionExt getTransaction() {
		if (transaction == null || !transaction.isOpen()) {
			transaction = (TransactionExt) odmg.newTransaction();
			transaction.begin();
			fireTransactionBegun();
		}
		else if (odmg.currentTransaction() != transaction)
			transaction.join();
		return transaction;
	}

	public Object fetch(Class collectionClass, Query query) {
		PersistenceBroker broker = getTransaction().getBroker();
		boolean loading = beginLoad();
		try {
			return broker.getCollectionByQuery(collectionClass, query);
		}
		finally {
			if (loading)
				endLoad();
		}
	}

	/**
	 * Returns all stored objects of the class.
	 */
	public List fetchAll(Class objectClass) throws QueryException {
		getTransaction();
		boolean loading = beginLoad();
		try {
			OQLQuery query = odmg.newOQLQuery();
			query.create("select x from " + objectClass.getName());
			return (List) query.execute();
		}
		finally {
			if (loading)
				endLoad();
		}
	}

	public void saveAllChanges() {
		TransactionExt tx = getTransaction();
		try {
			tx.commit();
		}
		catch (RuntimeException e) {
			if (tx.isOpen())
				tx.abort();
			fireTransactionCanceled();
			reportError(e);
			return;
		}
		fireTransactionCommitted();
		getTransaction();
	}

	protected void insert(DatabaseObject object) {
		getTransaction();
		database.makePersistent(object);
	}

	protected void delete(DatabaseObject object) {
		getTransaction();
		database.deletePersistent(object);
	}

	protected void lockForWrite(DatabaseObject object) {
		getTransaction().lock(object, Transaction.WRITE);
	}

	protected void markDirty(DatabaseObject object) {
		getTransaction().markDirty(object);
	}

	protected int newId(DatabaseObject object) {
		PersistenceBroker broker = getTransaction().getBroker();
		ClassDescriptor cld = broker.getClassDescriptor(object.getClass());
		try {
			return ((Number) broker.serviceSequenceManager().getUniqueValue(
				cld.getAutoIncrementFields()[0])).intValue();
		}
		catch (SequenceManagerException e) {
			throw new org.apache.ojb.broker.PersistenceBrokerException(e);
		}
	}
}
