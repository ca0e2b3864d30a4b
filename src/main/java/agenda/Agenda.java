/*
 * Agenda is the application's entry point and startup controller. On initialize it creates the app
 * and user data directories, then picks a license from two license files or writes a new trial
 * one. It then checks the license's digest and expiry, showing reminders or exiting, and finally
 * opens the default database behind a splash window. The chosen license is held in one field that
 * later checks read. Errors from the database layer come back through the error-handler methods
 * and are shown as dialogs.
 */
package agenda;

import agenda.model.AgendaDatabase;
import agenda.model.LicenseProperties;
import agenda.model.LicenseType;
import agenda.ui.swt.windows.OpenDatabaseProgressWindow;
import agenda.ui.swt.windows.OpenDatabaseSplashWindow;
import agenda.ui.swt.windows.RegistrationMessageDialog;
import agenda.ui.swt.wizards.opendb.OpenDatabaseWizard;

import com.pelnovio.ojb.DatabaseErrorHandler;
import com.pelnovio.ojb.DatabaseServer;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.util.ImageCache;
import com.pelnovio.swt.windows.ExceptionErrorDialog;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.resources.ResourceCollection;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.WindowManager;
import org.eclipse.swt.widgets.Display;

public class Agenda extends Application
	implements DatabaseErrorHandler {

	/**
	 * Reminder thresholds in days left, kept in descending order because the reminder loop stops
	 * at the first entry below the current days left.
	 */
	private static int[] expirationReminderPoints =
		new int[] {21, 14, 7, 5, 3, 2, 1};
	
	private Class f_defaultCalendarClass;
	/**
	 * Created empty on first access and replaced by the license that loadLicense picks.
	 */
	private LicenseProperties f_license;
	private WindowManager f_scheduleWindowManager;
	private ResourceCollection f_schemaResources;

	public static void main(String[] args) {
		Display display = new Display();
		Agenda agenda = new Agenda(display);
		// The display is disposed only after run returns, then the process exits with status 0.
		agenda.run(args);
		display.dispose();
		System.exit(0);
	}

	public Agenda(Display display) {
		super(display);
		setAppName("Agenda");
		// Every calendar built by createCalendarInstance is a GregorianCalendar unless a caller
		// sets another class.
		setDefaultCalendarClass(GregorianCalendar.class);
	}

	
	/**
	 * Treats the build as expiring 30 days after the parsed build date. Before that it shows the
	 * days left; after it, it shows an error and exits.
	 */
	private void checkBetaExpiration() {
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		Date today = new Date();
		Date builtAt;
		
		try {
			/* Date of the last build */
			builtAt =
				dateFormat.parse("December 11, 2003 17:55:26");
		}
		catch (ParseException e) {
			e.printStackTrace();
			System.exit(0);
			builtAt = null;
		}
		
		Calendar cal = createCalendarInstance();
		cal.setTime(builtAt);
		cal.add(Calendar.DAY_OF_MONTH, 30);
		Date expires = cal.getTime();
		
		if (today.before(expires)) {
			int daysLeft = new DateCalculator(cal).daysBetween(today, expires);
			MessageDialog.openInformation(
				getDisplay().getActiveShell(),
				"Beta Version 1.0.5",
				"This is a beta version of Agenda.  "
					+ "It will expire in "
					+ daysLeft
					+ " days, on "
					+ dateFormat.format(expires)
					+ ".  Also, all of your work "
					+ "will be lost when you upgrade."
			);
		}
		else {
			MessageDialog.openError(
				getDisplay().getActiveShell(),
				"Beta Version 1.0.5 Expired",
				"This is a beta version of Agenda.  "
					+ "It expired on "
					+ dateFormat.format(expires)
					+ ".  Please download a more recent version.  Thank you."
			);
			System.exit(0);
		}
	}
	
	/**
	 * Order matters: the license must be loaded before its digest is checked, and the digest
	 * before the expiry is trusted.
	 */
	private void checkLicense() {
		loadLicense();
		checkLicenseValidity();
		checkLicenseExpiration();
	}
	
	/**
	 * A license with no expiry date skips every check. The LastExpirationReminder preference
	 * stores the days left at the last reminder, so each threshold is shown once.
	 */
	private void checkLicenseExpiration() {
		Date expires = getLicense().getExpires();
		
		if (expires != null) {
			DateFormat dateFormat =
				DateFormat.getDateInstance(DateFormat.LONG);
			Calendar cal = createCalendarInstance();
			DateCalculator calculator = new DateCalculator(cal);
			Date today = new Date();
			if (expires.after(today)) {
				int daysLeft = calculator.daysBetween(today, expires);
				String strDaysLeft = Integer.toString(daysLeft);
				String lastExpirationReminderStr =
					getPreference("LastExpirationReminder");
				
				// An empty or absent preference means a fresh trial, since createTrialLicense
				// clears it, so the welcome message is shown instead.
				if ((lastExpirationReminderStr == null)
					|| (lastExpirationReminderStr.equals(""))) {
					MessageDialog.openInformation(
						getDisplay().getActiveShell(),
						"Welcome to Agenda",
						"Welcome to Agenda!  Agenda is commercial "
							+ "software, but you are welcome to try it "
							+ "for free for "
							+ strDaysLeft
							+ " days, "
							+ "until "
							+ dateFormat.format(expires)
							+ ".  If you want to continue using Agenda "
							+ "after that date, you will need to purchase "
							+ "a license.  Until then, it will be "
							+ "fully functional.  Thank you for trying "
							+ "Agenda."
					);
					setPreference("LastExpirationReminder", strDaysLeft);
				}
				else {
					int lastExpirationReminder =
						Integer.parseInt(lastExpirationReminderStr);
					boolean openDialog = false;
					int i = 0;
					int length = expirationReminderPoints.length;
					
					/* Remind once for each reminder point passed since the last reminder */
					while ((i < length)
						&& (expirationReminderPoints[i] >= daysLeft)) {
						if (expirationReminderPoints[i]
							< lastExpirationReminder) {
							openDialog = true;
						}
						i++;
					}
					
					if (openDialog) {
						if (daysLeft > 3) {
							RegistrationMessageDialog.openRegistrationInformation(
								getDisplay().getActiveShell(),
								"Evaluation Period",
								"We hope you are enjoying this "
									+ "evaluation version of Agenda.  It "
									+ "will continue to work for "
									+ daysLeft
									+ " days, "
									+ "until "
									+ dateFormat.format(expires)
									+ ", at which time you will need to "
									+ "purchase a license to continue using "
									+ "it.  Thank you for trying Agenda."
							);
						}
						else {
							RegistrationMessageDialog.openRegistrationInformation(
								getDisplay().getActiveShell(),
								"Evaluation Period",
								"Your evaluation period for "
									+ "Agenda expires in only "
									+ ((daysLeft == 1)
										? "one day!"
										: (daysLeft + " days!"))
									+ "  On "
									+ dateFormat.format(expires)
									+ " you will no longer be able to use "
									+ "it.  If you would like to continue "
									+ "using Agenda, please purchase a "
									+ "license.  Thank you."
							);
						}
						setPreference(
							"LastExpirationReminder",
							Integer.toString(daysLeft)
						);
					}
				}
			}
			else {
				// An expiry equal to today floored to the day means it ended today; any other past
				// date is shown in full.
				if (expires.equals(
					calculator.floor(today, TimeInterval.Day))) {
					RegistrationMessageDialog.openRegistrationError(
						getDisplay().getActiveShell(),
						"Evaluation Ended",
						"Your evaluation period for Agenda "
							+ "ended today.  "
							+ "If you would like to continue using Agenda, "
							+ "please purchase a license or contact technical "
							+ "support to extend your evaluation period.  "
							+ "Thank you."
					);
				}
				else {
					RegistrationMessageDialog.openRegistrationError(
						getDisplay().getActiveShell(),
						"Evaluation Ended",
						"Your evaluation period for Agenda "
							+ "ended on "
							+ dateFormat.format(expires)
							+ ".  "
							+ "If you would like to continue using Agenda, "
							+ "please purchase a license or contact technical "
							+ "support to extend your evaluation period.  "
							+ "Thank you."
					);
				}

				// Rechecks the license after the dialog and exits if it is still not good.
				if (!licenseIsGood()) {
					System.exit(0);
				}
			}
		}
	}
	
	/**
	 * The loop repeats the error dialog while the digest stays invalid and the dialog returns 2.
	 * Any other answer ends the loop, and an invalid digest then exits with status 1.
	 */
	private void checkLicenseValidity() {
		/* Keep asking as long as the dialog answers 2 */
		int result = 2;
		while (
			(!getLicense().isDigestValid())
				&& (result == 2)) {
			result =
				RegistrationMessageDialog.openRegistrationError(
					null,
					"License Error",
					"Your license file appears to have been altered.  "
						+ "Please contact technical support.  Thank you."
				);
		}
		
		if (!getLicense().isDigestValid()) {
			System.exit(1);
		}
	}

	public Calendar createCalendarInstance() {
		return DateCalculator.createCalendarInstance(getDefaultCalendarClass());
	}
	
	protected ImageCache createImageCache() {
		ImageCache cache = super.createImageCache();
		cache.addFolder(getClass(), "Images");
		return cache;
	}
	
	/**
	 * Builds a 30-day single-user trial and writes it to both license files. Startup fails only if
	 * both writes fail or the digest update throws.
	 */
	private void createTrialLicense() {
		boolean saved = false;
		Throwable exception = null;
		LicenseProperties license = getLicense();
		
		license.setType(LicenseType.RegularTrial);
		// Math.random is in [0, 1), so the serial is zero or negative. For example, 0.5 gives
		// about -1073741823.
		license.setSerialNumber((int)
			((double) -Integer.MAX_VALUE * Math.random()));
		license.setOwnerFirstName("Evaluation");
		license.setOwnerLastName("Customer");
		license.setMaxUsers(1);

		Calendar calendar = createCalendarInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, 30);
		
		license.setExpires(calendar.getTime());
		// Clearing the reminder makes checkLicenseExpiration show the welcome dialog for this new
		// trial.
		setPreference("LastExpirationReminder", "");
		
		try {
			license.updateDigest();
			try {
				license.store(getAppLicenseFilename());
				saved = true;
			}
			catch (Throwable th) {
				exception = th;
			}
			
			try {
				license.store(getUserLicenseFilename());
				saved = true;
			}
			catch (Throwable th) {
				exception = th;
			}
		}
		catch (Throwable th) {
			exception = th;
		}
		
		if (!saved) {
			exception.printStackTrace();
			MessageDialog.openError(
				null,
				"License Error",
				"Could not save trial license: "
					+ exception.getLocalizedMessage()
					+ ".  Please contact technical support."
			);
			System.exit(1);
		}
	}

	/**
	 * With appName "Agenda" this yields "license.agendalicense" inside the app data directory.
	 */
	public String getAppLicenseFilename() {
		return getAppDataDirectory()
			+ File.separator
			+ "license." + AgendaConstants.appName.toLowerCase() + "license";
	}

	/**
	 * The app.database.directory property overrides the default. Otherwise a user data directory
	 * of "/home/u" gives "/home/u/AppointmentBook", with a separator added only if missing.
	 */
	public String getDatabaseDirectory() {
		String fileSeparator = System.getProperty("file.separator", "/");
		String dirName =
			System.getProperty("app.database.directory");

		if (dirName == null) {
			String userDataDirectory = getUserDataDirectory();
			if (!userDataDirectory.endsWith(fileSeparator)) {
				userDataDirectory += fileSeparator;
			}

			dirName =
				userDataDirectory
					+ "AppointmentBook";
		}
		
		return dirName;
	}

	public Class getDefaultCalendarClass() {
		return f_defaultCalendarClass;
	}

	/**
	 * Lazily creates an empty license so callers never receive null.
	 */
	public LicenseProperties getLicense() {
		if (f_license == null) {
			f_license = new LicenseProperties();
		}
		
		return f_license;
	}

	public WindowManager getScheduleWindowManager() {
		if (f_scheduleWindowManager == null) {
			f_scheduleWindowManager = new WindowManager();
		}
		
		return f_scheduleWindowManager;
	}
	
	public ResourceCollection getSchemaResources() {
		if (f_schemaResources == null) {
			f_schemaResources = new ResourceCollection();
			f_schemaResources.addFolder(Agenda.class, "Schema");
		}

		return f_schemaResources;
	}

	public String getUserDataDirectory() {
		return super.getUserDataDirectory();
	}

	public String getUserLicenseFilename() {
		return getUserDataDirectory()
			+ File.separator
			+ "license." + AgendaConstants.appName.toLowerCase() + "license";
	}
	
	/**
	 * Both directories are created before checkLicense because createTrialLicense stores license
	 * files in them. The license is checked before the database opens, so a rejected license exits
	 * first.
	 */
	protected void initialize() {
		super.initialize();
		new File(getAppDataDirectory()).mkdirs();
		new File(getUserDataDirectory()).mkdirs();
		checkLicense();
		openDefaultDatabase();
	}
	
	/**
	 * Good means the digest is valid and the license either has no expiry or expires after the
	 * current moment.
	 */
	public boolean licenseIsGood() {
		LicenseProperties l = getLicense();
		Date expires = l.getExpires();
		
		return l.isDigestValid()
			&& ((expires == null)
				|| (expires.after(new Date())));
	}
	
	/**
	 * If neither file exists, a trial is created. If only one exists, it is used. If both exist, a
	 * non-trial wins over a trial; otherwise the later creation date wins, and equal dates favour
	 * the app license.
	 */
	private void loadLicense() {
		LicenseProperties appLicense = loadLicense(getAppLicenseFilename());
		LicenseProperties userLicense = loadLicense(getUserLicenseFilename());
		LicenseProperties license;
		
		if (appLicense == null) {
			if (userLicense == null) {
				createTrialLicense();
				license = getLicense();
			}
			else {
				license = userLicense;
			}
		}
		else if (userLicense == null) {
			license = appLicense;
		}
		else {
			if (appLicense.isTrial() && !userLicense.isTrial()) {
				license = userLicense;
			}
			else if (userLicense.isTrial() && !appLicense.isTrial()) {
				license = appLicense;
			}
			else {
				if (!appLicense.getCreated().before(userLicense.getCreated())) {
					license = appLicense;
				}
				else {
					license = userLicense;
				}
			}
		}
		
		f_license = license;
	}
	
	/**
	 * Returns null only when the file is absent. A path that is a directory, or a load
	 * IOException, shows an error and exits with status 1.
	 */
	private LicenseProperties loadLicense(String licenseFilename) {
		File licenseFile = new File(licenseFilename);
		LicenseProperties license;
		
		if (!licenseFile.exists()) {
			license = null;
		}
		else {
			if (licenseFile.isDirectory()) {
				MessageDialog.openError(
					null,
					"License Error",
					"License file '"
						+ licenseFile.getAbsolutePath()
						+ "' exists but is a directory"
				);
				System.exit(1);
			}
			
			license = new LicenseProperties();
			try {
				license.load(licenseFile.getAbsolutePath());
			}
			catch (IOException e) {
				e.printStackTrace();
				MessageDialog.openError(
					null,
					"License Error",
					"Could not load license file '"
						+ licenseFile.getAbsolutePath()
						+ "': "
						+ e.getLocalizedMessage()
				);
				System.exit(1);
			}
		}
		
		return license;
	}

	/**
	 * Resolves the database path as directory, separator, then app.database.name (default
	 * "AppointmentBook"), creating the directory if needed. Exits if the path is a file or the
	 * splash window fails to open the database.
	 */
	protected void openDefaultDatabase() {
		AgendaDatabase db =
			new AgendaDatabase(
				new DatabaseServer(
					OpenDatabaseWizard.getDefaultPlatform()
				)
			);
			
		String dirName = getDatabaseDirectory();
		
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		else if (!dir.isDirectory()) {
			reportError(
				"Database directory exists but is a file ("
					+ dirName
					+ ").  Please move, rename, or delete this file, or set "
					+ "the property app.database.directory to a different "
					+ "location."
			);
			System.exit(0);
		}

		String fileSeparator = System.getProperty("file.separator", "/");
		String databaseName =
			System.getProperty("app.database.name", "AppointmentBook");
		
		db.setDatabaseName(dirName + fileSeparator + databaseName);

		OpenDatabaseProgressWindow pw =
			new OpenDatabaseSplashWindow(null);

		boolean opened =
			pw.run(db, true);
		if (!opened) {
			pw.close();
			System.exit(0);
		}
	}
	
	public void reportDatabaseError(Throwable cause) {
		// Assumes the cause was already logged.
		reportDatabaseError(cause, true);
	}
	
	public void reportDatabaseError(Throwable cause, boolean causeWasLogged) {
		reportError(cause, causeWasLogged);
	}
	
	public void reportError(String message) {
		MessageDialog.openError(null, "Error", message);
	}
	
	/**
	 * Passes the error to the base class first, then shows it in an exception dialog.
	 */
	public void reportError(Throwable cause, boolean causeWasLogged) {
		super.reportError(cause, causeWasLogged);
		ExceptionErrorDialog.openError(cause, causeWasLogged);
	}

	public void setDefaultCalendarClass(Class calendarClass) {
		f_defaultCalendarClass = calendarClass;
	}

	public void stop() {
		// Schedule windows are closed before the base application stops.
		getScheduleWindowManager().close();
		super.stop();
	}

}
