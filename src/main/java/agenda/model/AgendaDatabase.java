/*
 * Extends the database wrapper with a version registry that is built from the editing context the
 * first time it is requested and then reused.
 */
package agenda.model;

import com.pelnovio.ojb.Database;
import com.pelnovio.ojb.DatabaseServer;
import com.pelnovio.ojb.ODMGEditingContext;

import org.odmg.QueryException;

public class AgendaDatabase extends Database {
	private VersionRegistry f_versionRegistry;

	public AgendaDatabase(DatabaseServer databaseServer) {
		super(databaseServer);
	}

	public AgendaDatabase(DatabaseServer databaseServer, String username,
			String password) {
		super(databaseServer, username, password);
	}

	public AgendaDatabase(Database database) {
		super(database);
	}

	public VersionRegistry getVersionRegistry() throws QueryException {
		// The editing context is cast to ODMGEditingContext, so any other context type fails here
		// with a ClassCastException.
		if (f_versionRegistry == null)
			f_versionRegistry = new VersionRegistry((ODMGEditingContext) this
					.getEditingContext());
		return f_versionRegistry;
	}
}
