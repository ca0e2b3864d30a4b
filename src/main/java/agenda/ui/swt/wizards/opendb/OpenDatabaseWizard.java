package agenda.ui.swt.wizards.opendb;

import agenda.model.AgendaDatabase;
import agenda.ui.swt.windows.ScheduleWindow;

import com.pelnovio.ojb.Database;
import com.pelnovio.ojb.DatabaseServer;
import com.pelnovio.ojb.platforms.HSQLFilePlatform;
import com.pelnovio.ojb.platforms.Platform;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.wizards.ExtendedWizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * This wizard contains all the pages necessary for opening or creating a
 * Database.
 */

public class OpenDatabaseWizard extends ExtendedWizard {
    /**
     * Built once from getPlatforms, so platforms added to that list later never appear here.
     */
    private static String[] platformNames = null;

    private static List platforms = null;

    /**
     * An instance of the platform for the default database
     * 
     * @return the platform for com.pelnovio.ojb.platforms.HSQLFilePlatform
     */
    public static Platform getDefaultPlatform() {
        return Platform.getPlatform(HSQLFilePlatform.class);
    }

    public static String[] getPlatformNames() {
        if (platformNames == null) {
            List p = getPlatforms();
            List names = new ArrayList(p.size());
            for (Iterator iter = p.iterator(); iter.hasNext();) {
                Platform plat = (Platform) iter.next();
                names.add(plat.getPrettyName());
            }
            platformNames = (String[]) names.toArray(new String[names.size()]);
        }
        return platformNames;
    }

    /**
     * As built here the list holds just the default platform, so addPages takes its
     * single-platform branch unless callers add more to this mutable list.
     */
    public static List getPlatforms() {
        if (platforms == null) {
            platforms = new ArrayList();
            platforms.add(getDefaultPlatform());
        }
        return platforms;
    }

    /**
     * Set by the create checkbox, or forced on when an auto-creating platform is chosen.
     */
    private boolean create = false;

    private AgendaDatabase database;

    private DatabasePage databaseOnFilePage;

    private DatabasePage databaseOnServerPage;
    private PlatformPage platformPage;

    private ServerPage serverPage;

    /**
     * Creates an Open Database Wizard for the default database type.
     */
    public OpenDatabaseWizard() {
        this(getDefaultPlatform());
    }

    /**
     * Creates an Open Database Wizard that will open and create connections to
     * an existing database.
     *
     * @param database
     *            the database to open
     */
    public OpenDatabaseWizard(AgendaDatabase database) {
        this.database = database;
        setWindowTitle("Open Database Wizard");
    }

    /**
     * Creates an Open Database Wizard that will create a database of the
     * specified type.
     *
     * @param type
     *            Platform type
     */
    public OpenDatabaseWizard(Platform type) {
        this(new AgendaDatabase(new DatabaseServer(type)));
        setPlatform(type);
    }

    /**
     * With one platform, pages are added only as that platform needs them, and a file platform
     * that needs no name adds no page at all. With several platforms all four pages are added, and
     * each page's getNextPage chooses the route.
     */
    public void addPages() {
        if (getPlatforms().size() == 1) {
            /* Skip platform page if there is only one platform. */
            Platform platform = (Platform) getPlatforms().get(0);

            if (platform.usesServer()) {
                addPage(getServerPage());

                if (platform.requiresDatabaseName())
                    addPage(getDatabaseOnServerPage());
            } else {
                if (platform.requiresDatabaseName())
                    addPage(getDatabaseOnFilePage());
            }
        } else {
            /* Multiple platforms. */
            addPage(getPlatformPage());
            addPage(getServerPage());
            addPage(getDatabaseOnFilePage());
            addPage(getDatabaseOnServerPage());
        }
    }

    /**
     * Tests whether the database can be opened. The data is checked only to the
     * extent required to determine if a connection to the database can be
     * established. In particular, choices like "create db on startup?" are not
     * checked.
     */
    public boolean canFinish() {
        // Each field the platform requires must be non-empty; the port must be above zero. For
        // example, a blank or non-numeric port is stored as 0 and blocks Finish.
        Database db = getDatabase();
        DatabaseServer server = db.getServer();
        Platform platform = server.getPlatform();

        return (super.canFinish()
                && ((!platform.requiresHostname()) || (!server.getHostName()
                        .equals("")))
                && ((!platform.requiresPortNumber()) || (server
                        .getPortNumber() > 0))
                && ((!platform.requiresUsername()) || (!server.getUsername()
                        .equals(""))) && ((!platform.requiresPassword()) || (!server
                .getPassword().equals(""))) && ((!platform
                .requiresDatabaseName()) || (!db.getDatabaseName().equals(""))));
    }

    public AgendaDatabase getDatabase() {
        return database;
    }

    public DatabasePage getDatabaseOnFilePage() {
        if (databaseOnFilePage == null)
            databaseOnFilePage = new DatabasePage(true);
        return databaseOnFilePage;
    }

    public DatabasePage getDatabaseOnServerPage() {
        if (databaseOnServerPage == null)
            databaseOnServerPage = new DatabasePage(false);
        return databaseOnServerPage;
    }

    public Platform getPlatform() {
        return getServer().getPlatform();
    }

    public PlatformPage getPlatformPage() {
        if (platformPage == null)
            platformPage = new PlatformPage();
        return platformPage;
    }

    public DatabaseServer getServer() {
        return getDatabase().getServer();
    }

    public ServerPage getServerPage() {
        if (serverPage == null)
            serverPage = new ServerPage();
        return serverPage;
    }

    /**
     * Returns the first page of the wizard.
     */
    public IWizardPage getStartingPage() {
        return super.getStartingPage();
    }

    /**
     * Gets the window title for this wizard.
     * 
     * @return the window title
     * @category IWizard
     */
    public String getWindowTitle() {
        return "Open Database Wizard";
    }

    /**
     * Tests whether a database should be created if a connection cannot be
     * established to the desired database.
     * 
     * @return Returns true if the database should be created; false otherwise
     */
    public boolean isCreate() {
        return create;
    }

    public boolean needsProgressMonitor() {
        return true;
    }

    /**
     * Tells the wizard to display a new window with the database information
     * entered. The new database window has responsibility for further
     * modification of the context Model for this wizard; control of this
     * instance need never be returned from new database window.
     */
    public boolean performFinish() {
        // Returning false keeps the wizard open. Any Throwable is reported rather than passed on
        // to the dialog.
        try {
            ScheduleWindow w = new ScheduleWindow(null);

            if (w.openWithDatabase(getDatabase(), this.isCreate(),
                    getContainer())) {
                return true;
            } else {
                w.close();
                /*
                 * Replace the previous database with a copy so that the data
                 * filled out in the Wizard is kept.
                 */
                setDatabase(new AgendaDatabase(getDatabase()));
                return false;
            }
        } catch (Throwable e) {
            Application.getInstance().reportError(e);
            return false;
        }
    }

    /**
     * Specifies whether a database should be created if a connection cannot be
     * established to the desired database.
     * 
     * @param create
     *            Whether the database should be created.
     */
    public void setCreate(boolean create) {
        this.create = create;
    }

    public void setDatabase(AgendaDatabase database) {
        this.database = database;
    }

    /**
     * Choosing an auto-creating platform turns create on, but choosing another platform afterwards
     * does not turn it off again.
     */
    public void setPlatform(Platform platform) {
        getServer().setPlatform(platform);
        if (platform.isAutoCreate())
            setCreate(true);
    }

    public void setServer(DatabaseServer server) {
        getDatabase().setServer(server);
    }
}
