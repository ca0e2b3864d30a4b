/*
 * Registers, creates or connects to a database under a progress monitor, then drives a fixed order
 * of protected hooks that subclasses fill in. run() calls loadPreEditingContextData, an optional
 * upgradeSchema, obtains the editing context, then an optional upgradeDataPreLoad,
 * loadPostEditingContextData, loadInitialData and an optional upgradeDataPostLoad. The upgrade
 * hooks run only when an existing database is opened and needsUpgrade() returns true; here it
 * returns false and those hooks are empty. Cancellation surfaces as InterruptedException, and
 * every other failure as InvocationTargetException, as IRunnableWithProgress expects.
 */
package agenda.ui.swt.actions;

import agenda.model.AgendaDatabase;
import agenda.model.VersionRegistry;

import com.pelnovio.ojb.Database;
import com.pelnovio.ojb.EditingContext;
import com.pelnovio.ojb.ODMGEditingContext;
import com.pelnovio.util.resources.ResourceCollection;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class OpenDatabaseOperation
    implements IRunnableWithProgress {

    /**
     * When true, a database that does not yet exist is created; otherwise run() always connects.
     */
    private boolean create;
    private AgendaDatabase database;
    private ResourceCollection schemaResources;
    /**
     * Chooses the "Opening database..." title and enables the sub-task labels; when false only
     * "Opening appointment book..." is shown.
     */
    private boolean verbose;

    public OpenDatabaseOperation(AgendaDatabase      theDatabase,
                                 ResourceCollection  schemaResources,
                                 boolean             isCreatingDatabase,
                                 boolean             isOperationVerbose) {
        database = theDatabase;
        this.schemaResources = schemaResources;
        create = isCreatingDatabase;
        verbose = isOperationVerbose;
    }

    /**
     * Creates the database, then runs the schema script named after the lowercased DBMS name. For
     * example, a DBMS name "ABC" selects "schema-abc.sql" from schemaResources.
     */
    protected void createDatabase(IProgressMonitor monitor,
                                  Database theDatabase)
        throws IOException, SQLException, ClassNotFoundException {
        InputStream ins;

        // The database must exist before its schema script can run in it.
        theDatabase.create();

        /* Prep the schema-<platform>.sql file for use by the database.  */
        ins = schemaResources.getResourceAsStream("schema-" +
            theDatabase.getServer().getPlatform().getDBMSName().toLowerCase() +
            ".sql");

        /* Run the schema script. */
        try {
            // SQLWarning is a subclass of SQLException, so only warnings are absorbed here; other
            // SQL failures still propagate.
            theDatabase.executeUpdate(ins);
        } catch (SQLWarning sqlw) {
            // Warnings are reported but do not abort the operation.
            System.err.println("SQL Warnings:");
            System.err.println(sqlw);
        } finally {
            // A missing script gives a null stream, which executeUpdate has already reported.
            if (ins != null) {
                ins.close();
            }
        }
    }

    /**
     * Hook called after loadPostEditingContextData, once the editing context exists; it does
     * nothing by default.
     */
    protected void loadInitialData(ODMGEditingContext theContext)
        throws Exception {
    }

    protected void loadPostEditingContextData(boolean isCreatingDatabase,
                                              ODMGEditingContext theContext)
        throws Exception {
    }

    /**
     * Runs before the editing context exists and before needsUpgrade(). A database created in this
     * run is stamped with schema version "1.0".
     */
    protected void loadPreEditingContextData(boolean isCreatingDatabase)
        throws Exception {
        VersionRegistry version;

        version = database.getVersionRegistry();

        if (isCreatingDatabase) {
            version.setVersion("schema", "1.0");
        }
    }

    /**
     * Returning false means the three upgrade hooks never run unless a subclass overrides this.
     */
    protected boolean needsUpgrade() {
        return false;
    }

    public void run(IProgressMonitor monitor)
        throws InvocationTargetException, InterruptedException {
        boolean upgrade;
        boolean isCreatingDatabase;
        ODMGEditingContext context;

        // UNKNOWN is passed because the number of steps is not known in advance.
        monitor.beginTask(verbose ? "Opening database..." :
                              "Opening appointment book...",
                          IProgressMonitor.UNKNOWN);
        upgrade = false;
        // Becomes true only when this run actually creates the database. If create is set but the
        // database already exists, the hooks see an ordinary open.
        isCreatingDatabase = false;

        try {
            // Registration is skipped when a descriptor is already registered, so repeated runs
            // reuse it.
            if (!database.isRegistered()) {
                if (verbose) {
                    monitor.subTask("Registering connection...");
                }
                database.registerJDBCConnectionDescriptor(true);
            }

            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }

            // Creates only when both the flag is set and the database is absent; every other case
            // connects.
            if (create && !database.exists()) {
                if (verbose) {
                    monitor.subTask("Creating database...");
                }
                isCreatingDatabase = true;
                createDatabase(monitor, database);
            } else {
                if (verbose) {
                    monitor.subTask("Connecting...");
                }
                database.connect();
            }

            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }

            loadPreEditingContextData(isCreatingDatabase);

            // A database created in this run is never upgraded.
            upgrade = !isCreatingDatabase && needsUpgrade();

            if (upgrade) {
                upgradeSchema(monitor);
            }

            // The context is obtained only after any schema upgrade and before every hook that
            // takes it.
            context = (ODMGEditingContext) database.getEditingContext();

            if (upgrade) {
                upgradeDataPreLoad(monitor, context);
            }

            // Once an upgrade has begun, cancellation is no longer checked, so the upgrade's data
            // steps run to the end.
            if (!upgrade && monitor.isCanceled()) {
                throw new InterruptedException();
            }

            loadPostEditingContextData(isCreatingDatabase, context);

            if (verbose) {
                monitor.subTask("Loading data...");
            }
            loadInitialData(context);

            if (upgrade) {
                upgradeDataPostLoad(monitor, context);
            }
        } catch (InterruptedException e) {
            // A cancel reaches the caller as itself, with the monitor done.
            monitor.done();
            throw e;
        } catch (Throwable t) {
            // Every other failure is wrapped here, and monitor.done() is then skipped.
            throw new InvocationTargetException(t);
        }

        // Reached only on success.
        monitor.done();
    }

    protected void upgradeDataPostLoad(IProgressMonitor monitor,
                                       EditingContext theContext)
        throws Exception {
        // empty implementation
    }

    protected void upgradeDataPreLoad(IProgressMonitor monitor,
                                      EditingContext theContext)
        throws Exception {
        // empty implementation
    }

    protected void upgradeSchema(IProgressMonitor monitor)
        throws Exception {
        // empty implementation
    }

}
