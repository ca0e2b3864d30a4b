package com.pelnovio.ojb;

import java.util.EventListener;

/**
 * Listens to the transactions of an editing context.
 */
public interface EditingContextListener extends EventListener {
	/** A new transaction was begun. */
	public void transactionBegun(EditingContextEvent e);

	/** The changes of the transaction were written to the database. */
	public void transactionCommitted(EditingContextEvent e);

	/** The transaction failed and its changes were not written. */
	public void transactionCanceled(EditingContextEvent e);
}
