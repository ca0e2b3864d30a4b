package com.pelnovio.ojb;

/**
 * Receives the errors that the persistence layer cannot pass on to a caller,
 * such as a failed save. Registered with
 * {@link EditingContext#setErrorHandler(DatabaseErrorHandler)}.
 */
public interface DatabaseErrorHandler {
	/**
	 * Reports an error whose cause has already been logged.
	 */
	public void reportDatabaseError(Throwable cause);

	/**
	 * Reports an error.
	 * 
	 * @param cause The error.
	 * @param causeWasLogged True if the cause was already logged.
	 */
	public void reportDatabaseError(Throwable cause, boolean causeWasLogged);
}
