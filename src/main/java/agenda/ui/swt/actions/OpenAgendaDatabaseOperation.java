/*
 * Adds agenda-specific steps to the base open-database sequence. After the editing context exists,
 * a newly created database gets a License record built from the running application's license. An
 * existing database instead has its stored license checked, when validation is on. Then the
 * bookshelf is filled from the context and, if it is still empty, seeded with a default user and
 * appointment book. The base run() fixes the order: loadPostEditingContextData before
 * loadInitialData, so the license step always precedes bookshelf loading.
 */
package agenda.ui.swt.actions;

import agenda.Agenda;
import agenda.model.AgendaDatabase;
import agenda.model.Bookshelf;
import agenda.model.ILicenseData;
import agenda.model.LicenseType;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.License;
import agenda.model.dbo.User;
import agenda.util.DatabaseException;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.ojb.ODMGEditingContext;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.resources.ResourceCollection;

import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.odmg.QueryException;

public class OpenAgendaDatabaseOperation
    extends OpenDatabaseOperation {

    /**
     * Filled from the editing context in loadInitialData and gets the seeded appointment book when
     * empty.
     */
    private Bookshelf bookshelf;
    /**
     * When true, opening an existing database checks its single stored license against the
     * application's license.
     */
    private boolean   validate;


    public OpenAgendaDatabaseOperation(AgendaDatabase      theDatabase,
                                       ResourceCollection  theSchemaResources,
                                       Bookshelf           theBookshelf,
                                       boolean             isCreatingDatabase,
                                       boolean             isValidating,
                                       boolean             verbose) {
        super(theDatabase, theSchemaResources, isCreatingDatabase, verbose);
        bookshelf = theBookshelf;
        validate = isValidating;
    }

    /**
     * Copies the application's license into a new License object and recomputes its digest before
     * saving. This way the stored record passes the isDigestValid check that validateLicense
     * applies on later opens.
     */
    private void createLicense(EditingContext theContext)
        throws NoSuchAlgorithmException {
        Agenda agenda;
        License license;

        agenda = (Agenda) Application.getInstance();
        license = new License(theContext, agenda.getLicense());
        license.updateDigest();

        theContext.saveAllChanges();
    }

    protected void loadInitialData(ODMGEditingContext theContext)
        throws Exception {
        AppointmentBook apptBook;
        User user;

        try {
            // Loads the existing appointment books first; seeding happens only if nothing was
            // found.
            bookshelf.add(theContext);
            if (bookshelf.isEmpty()) {
                user = new User(theContext, "default", null);
                user.insert();

                apptBook = new AppointmentBook(theContext, user);
                apptBook.insert();

                bookshelf.add(apptBook);

                // Commits the default user and its appointment book in one save.
                theContext.saveAllChanges();
            }
        } catch (Throwable t) {
            // Any failure, including Errors, leaves as InvocationTargetException. The base run()
            // then wraps it a second time.
            throw new InvocationTargetException(t);
        }
    }

    protected void loadPostEditingContextData(boolean isCreatingDatabase,
                                              ODMGEditingContext theContext)
        throws Exception {
        super.loadPostEditingContextData(isCreatingDatabase, theContext);

        // Creation wins: a database created in this run is never validated, even when validate is
        // true.
        if (isCreatingDatabase) {
            createLicense(theContext);
        } else if (validate) {
            validateLicense(theContext);
        }
    }

    private void validateLicense(ODMGEditingContext theContext)
        throws QueryException {
        List licenses;
        License dbLicense;
        ILicenseData appLicense;

        // Loads the License class by name on first use and caches it in the static field. fetchAll
        // returns every stored License.
        licenses = theContext.fetchAll(s_class$agenda$model$dbo$License == null ?
                                           (s_class$agenda$model$dbo$License =
                                            classForName("agenda.model.dbo.License")) :
                                           s_class$agenda$model$dbo$License);
        // Exactly one license must exist; zero or several both abort the open with a
        // DatabaseException.
        if (licenses.size() == 0) {
            throw new DatabaseException("Database does not contain a license.");
        } else if (licenses.size() > 1) {
            throw new DatabaseException("Database contains more than one license.");
        }

        dbLicense = (License) licenses.get(0);

        appLicense = ((Agenda) Application.getInstance()).getLicense();

        // Tampering is checked first. Then a regular-trial application rejects a database whose
        // serial number differs (e.g. 5 vs 7). An extended-trial application rejects a database
        // whose license type is neither trial type. Any other application license type passes.
        if (!dbLicense.isDigestValid()) {
            throw new DatabaseException("Database license appears to have been altered.");
        } else if ((appLicense.getType() == LicenseType.RegularTrial &&
                        appLicense.getSerialNumber() !=
                            dbLicense.getSerialNumber()) ||
                           (appLicense.getType() == LicenseType.ExtendedTrial &&
                                dbLicense.getType() != LicenseType.RegularTrial &&
                                    dbLicense.getType() != LicenseType.ExtendedTrial)) {
            throw new DatabaseException("Database was not created during this evaluation period.");
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so callers need not declare a
     * checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Null until validateLicense first runs; after that it holds the License class.
     */
    static Class s_class$agenda$model$dbo$License;
}
