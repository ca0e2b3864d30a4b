package agenda.util;

/**
 * Signals that a database cannot be used by Agenda, for example because its
 * license record is missing or was altered. Unchecked, since it is thrown
 * from steps that only declare query exceptions.
 */
public class DatabaseException extends RuntimeException {
	public DatabaseException(String message) {
		super(message);
	}

	public DatabaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
