package agenda.model.dbo;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.ojb.DatabaseObject;
import com.pelnovio.ojb.EditingContext;

import java.util.Date;

/**
 * Base class for agenda database objects, tracking creation, modification
 * and (soft) deletion dates.
 */
public abstract class AgendaDatabaseObject extends DatabaseBean {
	private boolean autoRelationshipUpdateEnabled = true;
	private Date created;
	private Date deleted;
	private Date modified;
/**
 * Leaves created and modified unset.
 */
protected AgendaDatabaseObject() {
}
public AgendaDatabaseObject(EditingContext editingContext) {
	super(editingContext);
	this.created = new Date(System.currentTimeMillis());
	this.modified = new Date(System.currentTimeMillis());
}
/**
 * The copy starts undeleted, with a fresh modified date.
 */
public Object clone() {
	AgendaDatabaseObject result = (AgendaDatabaseObject)super.clone();
	result.deleted = null;
	result.modified = new Date();
	return result;
}
/**
 * This is a soft delete that only stamps the deletion date; deleteFromDatabase removes the row.
 */
public void delete() {
	setDeleted(true);
}
/**
 * Removes the receiver from the database instead of marking it deleted
 */
public void deleteFromDatabase() {
	super.delete();
}
public void endUpdate() {
	// Every bracketed update, including setDeleted, stamps modified with a new Date, so a Date
	// previously returned by getModified or given to setModified stays as it was.
	this.modified = new Date(System.currentTimeMillis());
	super.endUpdate();
}
public Date getCreated() {
	return this.created;
}
public Date getDeleted() {
	return this.deleted;
}
public Date getModified() {
	return this.modified;
}
public boolean isAutoRelationshipUpdateEnabled() {
	return autoRelationshipUpdateEnabled;
}
public boolean isDeleted() {
	return this.deleted != null;
}
public void setAutoRelationshipUpdateEnabled(boolean flag) {
	this.autoRelationshipUpdateEnabled = flag;
}
/**
 * Acts only when the state flips, so deleting twice keeps the first deletion date.
 */
public void setDeleted(boolean deleted) {
	if (isDeleted() != deleted)
		setDeleted(deleted ? new Date() : null);
}
public void setDeleted(Date deleted) {
	// Equal values are ignored, so no update or change event is raised.
	if (this.deleted == deleted || (this.deleted != null && this.deleted.equals(deleted)))
		return;
	Date oldDeleted = this.deleted;
	beginUpdate();
	this.deleted = deleted;
	endUpdate();
	postPropertyChange("deleted", oldDeleted, deleted);
}
public void setModified(Date modified) {
	if (this.modified == modified || (this.modified != null && this.modified.equals(modified)))
		return;
	Date oldModified = this.modified;
	beginUpdate();
	this.modified = modified;
	// The update ends without the stamp of this class's endUpdate, which would replace the date.
	super.endUpdate();
	postPropertyChange("modified", oldModified, modified);
}
public String toString() {
	// Uses the simple class name, giving labels such as "Appointment 42".
	String name = getClass().getName();
	int lastDot = name.lastIndexOf('.');
	if (lastDot != -1)
		name = name.substring(lastDot + 1);
	return (isDeleted() ? "***DELETED*** " : "") + name + " " + getId();
}
}
