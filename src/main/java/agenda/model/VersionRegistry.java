package agenda.model;

import agenda.model.dbo.Version;

import com.pelnovio.ojb.EditingContext;
import com.pelnovio.ojb.ODMGEditingContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.odmg.QueryException;

/**
 * Keeps track of versions of files which store agendaJ formats (i.e. registers schema)
 */
public class VersionRegistry {
	private Map versionMap;
	private EditingContext editingContext;

	/**
	 * Loads every Version once, keyed by name, and later lookups use only this map. With duplicate
	 * names, the last one fetched wins.
	 */
	public VersionRegistry(ODMGEditingContext context) throws QueryException {
		super();
		this.editingContext = context;
		versionMap = new HashMap();
		List versions = context.fetchAll(Version.class);
		for (Iterator i = versions.iterator(); i.hasNext();) {
			Version version = (Version)i.next();
			versionMap.put(version.getName(), version);
		}
	}
	
	/**
	 * Returns true if a version is registered for the specified formatID
	 */
	public boolean isRegistered(String formatID) {
		return versionMap.containsKey(formatID);
	}
	
	/**
	 * Returns the version for the specified format
	 * @return null if none is registered
	 */
	public String getVersion(String formatID) {
		Version result = (Version)versionMap.get(formatID);
		return result == null ? null : result.getVersion();
	}
	
	/**
	 * agenda internal: Sets the specified format to the specified version.
	 */
	 public void setVersion(String formatID, String version) {
	 	// A new format gets a fresh Version that is put into the map immediately.
	 	EditingContext context = getEditingContext();
	 	Version versionObj;
	 	if (isRegistered(formatID))
	 		versionObj = (Version)versionMap.get(formatID);
	 	else {
	 		versionObj = new Version(context);
	 		versionObj.setName(formatID);
	 		versionMap.put(formatID, versionObj);
	 	}
	 	versionObj.setVersion(version);
	 	// saveAllChanges commits every pending change in the shared editing context, not only this
	 	// version.
	 	context.saveAllChanges();
	 }
	 
	 public EditingContext getEditingContext() {
	 	return editingContext;
	 }
}
