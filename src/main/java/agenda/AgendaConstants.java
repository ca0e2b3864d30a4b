/*
 * Holds compile-time settings: the application name, version and build strings, vendor and web
 * addresses, and boolean flags that choose build variants and enable features.
 */
package agenda;

public class AgendaConstants {

	public static final String appName = "Agenda";	
	public static final String appVersion = "1.0.5";
	public static final String buildNumber = "252";
	public static final String buildDate = "December 11, 2003 17:55:26";
	public static final String companyName = "Example Software";

	/**
	 * Both web addresses embed the lowercased appName, so renaming the application changes them
	 * too.
	 */
	public static final String orderURL =
		"http://www.vendor.example/" + appName.toLowerCase() + "/order";
	public static final String supportURL =
		"http://www.vendor.example/" + appName.toLowerCase() + "/support";

	public static final boolean betaBuild =
		false;
	public static final boolean productionBuild =
		true;
	public static final boolean singleDatabase =
		true;
	public static final boolean singleDatabasePlatform =
		true;
	public static final boolean goalsEnabled =
		true;
	public static final boolean summaryEnabled =
		true;
	
}
