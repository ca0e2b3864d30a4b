/*
 * Goal is a persisted node in a tree of goals. Each goal has an optional parent, a list of child
 * goals, a list of appointments and the same appointment book as its parent. Color, note and
 * reminder period are inherited: a null field makes the getter ask the parent, and the root falls
 * back to a default. Setters store null when the value equals the inherited one, and each change
 * is wrapped in beginUpdate/endUpdate before postPropertyChange. After a database load, listeners
 * re-fire parent events on this goal and forward this goal's own events to its parent.
 */
package agenda.model.dbo;

import agenda.model.IAppointmentOccurrence;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.ojb.DatabaseObject;
import com.pelnovio.ojb.EditingContext;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimePeriod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class Goal extends AgendaDatabaseObject {
	private static Color defaultColor;
	
	/**
	 * The color is created once on the current SWT display and then cached for all later calls.
	 */
	public static Color getDefaultColor() {
		if (defaultColor == null)
			defaultColor = new Color(Display.getCurrent(), 255, 255, 128);
		return defaultColor;
	}
	
	private Color color;
	private String note;
	private String title;
	private Date due, completed, start;
	private int priority;
	private TimePeriod reminderPeriod;
	private AppointmentBook book;
	private List appointments;
	private Goal parent;
	private List children;
	/**
	 * These hold the ids of book and parent, or 0 when there is none. setBook and setParent keep
	 * them in step with the object references.
	 */
	private int bookId, parentId;
	
	
	
	/**
	 * These are only assigned in initPostDatabaseLoad. setParent adds and removes whatever these
	 * fields hold at the time it runs.
	 */
	private PropertyChangeListener parentColorChangeListener, parentReminderPeriodChangeListener;

	static private TimePeriod defaultReminderPeriod;
	static public TimePeriod getDefaultReminderPeriod() {
		if (defaultReminderPeriod == null)
			defaultReminderPeriod = TimePeriod.None;
		return defaultReminderPeriod;
	}
	
	/**
	 * Unlike the public constructors, this one creates no appointment or child list.
	 */
	Goal() {
		if (parent != null) {
			parent.addPropertyChangeListener(parentColorChangeListener);
			parent.addPropertyChangeListener(parentReminderPeriodChangeListener);
		}
	}

	public Goal(EditingContext context, Goal parent) {
		this(context, parent, "New Goal");
		priority = 0;
	}
	
	/**
	 * The lists must exist before setParent, because the new parent's children list gets this goal
	 * added and setBook copies the parent's book.
	 */
	public Goal(EditingContext context, Goal parent, String title) {
		super(context);
		appointments = new ArrayList();
		children = new ArrayList();
		this.title = title;
		setParent(parent);
	}
	
	/**
	 * The event is fired on this goal and then, through the recursion, on every ancestor, so the
	 * root sees appointment changes from the whole subtree.
	 */
	protected void appointmentPropertyChange(PropertyChangeEvent evt) {
		firePropertyChange(evt);
		Goal parent = getParent();
		if (parent != null)
			parent.appointmentPropertyChange(evt);
	}
	
	protected void childPropertyChange(PropertyChangeEvent evt) {
		firePropertyChange(evt);
	}
	
	/**
	 * This deep-copies the subtree. The copy is detached from any parent and has no appointments.
	 * Each child is cloned recursively and attached with setParent, which adds it to
	 * cloned.children when automatic relationship updates are on.
	 */
	public Object clone() {
		Goal cloned = (Goal)super.clone();
		cloned.parent = null;
		cloned.parentId = 0;
		cloned.appointments = new ArrayList();
		cloned.children = new ArrayList(children.size());
		for (Iterator i = children.iterator(); i.hasNext();)
			((Goal)((Goal)i.next()).clone()).setParent(cloned);
		
		return cloned;
	}
	
	public void delete() {
		delete(true);
	}
	
	/**
	 * internalDelete handles the whole subtree. Only this top goal is then detached from its
	 * parent; descendants keep their parent links.
	 */
	public void delete(boolean deleteAppointments) {
		internalDelete(deleteAppointments);
		setParent(null);
	}
	
	public List getAppointments() {
		return appointments;
	}
	
	public AppointmentBook getBook() {
		return book;
	}

	private int getBookId() {
		return bookId;
	}

	public int getChildCount() {
		return getChildren().size();
	}
	
	public List getChildren() {
		return children;
	}
	
	/**
	 * If neither this goal nor any ancestor has its own color, the walk ends at the root and
	 * returns getDefaultColor().
	 */
	public Color getColor() {
		if (color != null)
			return color;
		else
			return getParentColor();
	}
	
	public Date getCompleted() {
		return completed;
	}
	
	public Date getDue() {
		return due;
	}
	
	/**
	 * Since the root falls back to an empty string, this never returns null.
	 */
	public String getNote() {
		return note != null ? note : getParentNote();
	}
	
	public Goal getParent() {
		return parent;
	}

	protected Color getParentColor() {
		Goal parent = getParent();
		return parent != null ? parent.getColor() : getDefaultColor();
	}

	protected String getParentNote() {
		Goal parent = getParent();
		return parent != null ? parent.getNote() : "";
	}
	
	private int getParentId() {
		return parentId;
	}
	
	protected TimePeriod getParentReminderPeriod() {
		Goal parent = getParent();
		if (parent != null)
			return parent.getReminderPeriod();
		else
			return getDefaultReminderPeriod();
	}
	
	public int getPriority() {
		return priority;
	}
	
	public TimePeriod getReminderPeriod() {
		return reminderPeriod != null ? reminderPeriod : getParentReminderPeriod();
	}
	
	/**
	 * For a root goal the loop runs once and returns this.
	 */
	public Goal getRootGoal() {
		Goal parent = this, lastParent;
		do {
			lastParent = parent;
			parent = lastParent.getParent();
		}
		while (parent != null);
		
		return lastParent;
	}
	
	/**
	 * Every occurrence duration is summed in seconds. A book is required here, because getBook()
	 * is dereferenced directly.
	 */
	public Duration getScheduledTime(DateRange range) {
		Duration total = new Duration();
		for (Iterator i = getBook().getOccurrencesBetween(range.getStartDate(), range.getEndDate(), this).iterator(); i.hasNext();) {
			IAppointmentOccurrence occurrence = (IAppointmentOccurrence)i.next();
			total.setTotalSeconds(total.getTotalSeconds() + occurrence.getDuration().getTotalSeconds());
		}
		return total;
	}
	
	public Date getStart() {
		return start;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * The count includes the goal's own appointments plus those of all descendants.
	 */
	public int getTotalAppointmentCount() {
		int count = getAppointments().size();
		for (Iterator i = children.iterator(); i.hasNext();)
			count += ((Goal)i.next()).getTotalAppointmentCount();
		return count;
	}
	
	/**
	 * All descendants are counted. For example, a root with two children, one of which has three
	 * children, gives 2 + (3 + 0) = 5.
	 */
	public int getTotalChildCount() {
		int count = getChildCount();
		for (Iterator i = children.iterator(); i.hasNext();)
			count += ((Goal)i.next()).getTotalChildCount();
		return count;
	}
	
	public boolean hasChildren() {
		return getChildCount() > 0;
	}
	
	protected void initPostDatabaseLoad() {
		super.initPostDatabaseLoad();
		
		// forwards parent changes while the color is inherited
		parentColorChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// This reacts to any property of the parent, not only color, and only while this
				// goal's color is inherited. Events whose source is this goal are skipped.
				if (color == null && evt.getSource() != Goal.this)
					parentPropertyChange(evt);
			}
		};

		// forwards parent changes while the reminder period is inherited
		parentReminderPeriodChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Same rule as the color listener, keyed on an inherited reminder period, but it
				// re-posts through postPropertyChange.
				if (reminderPeriod == null && evt.getSource() != Goal.this)
					postPropertyChange(evt);
			}
		};
		
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The parent is looked up when each event arrives, so after reparenting, events go
				// to the new parent without re-registering.
				if (evt.getSource() == Goal.this) {
					Goal parent = getParent();
					if (parent != null)
						parent.childPropertyChange(evt);
				}
			}
		});
	}
	
	protected void parentPropertyChange(PropertyChangeEvent evt) {
		firePropertyChange(evt);
	}
	
	private void internalDelete(boolean deleteAppointments) {
		// Children are deleted first, depth-first, before this goal's own appointments.
		for (Iterator i = children.iterator(); i.hasNext();)
			((Goal)i.next()).internalDelete(deleteAppointments);
		for (Iterator i = getAppointments().iterator(); i.hasNext();) {
			Appointment a = (Appointment)i.next();
			if (deleteAppointments)
				a.delete();
			else {
				// Relationship updates are off around setGoal(null) while this list is being
				// iterated. The list is then replaced as a whole after the loop.
				a.setAutoRelationshipUpdateEnabled(false);
				a.setGoal(null);
				a.setAutoRelationshipUpdateEnabled(true);
				// Recurrences that showed the goal's title keep it as their own. This follows the
				// detach, since setTitle stores null for a title equal to the goal's.
				for (Iterator j = a.getRecurrences().iterator(); j.hasNext();) {
					Recurrence r = (Recurrence)j.next();
					if (r.getTitle().length() == 0)
						r.setTitle(getTitle());
				}
			}
		}
		
		// When appointments are kept, setGoal ran with relationship updates off, so they are still
		// in the list. Replacing the list empties it.
		if (!deleteAppointments)
			appointments = new ArrayList();
		// The goal itself is deleted last, after its children and appointments are handled.
		super.delete();
	}
	
	/**
	 * The chain walk starts at this goal, so goal.isAncestor(goal) is true. setParent relies on
	 * this to reject both self-parenting and cycles.
	 */
	public boolean isAncestor(Goal ancestor) {
		if (ancestor == null)
			return false;
		
		Goal parent = this;
		do {
			if (parent == ancestor)
				return true;
		}
		while ((parent = parent.getParent()) != null);
		
		return false;
	}
	
	public boolean isLeaf() {
		return getChildCount() == 0;
	}
	
	public boolean isRoot() {
		return getParent() == null;
	}
	
	public void setBook(AppointmentBook book) {
		if (this.book != book) {
			// The new book must match the parent's book, so setBook(null) on a goal whose parent
			// has a book throws.
			if (getParent() != null && getParent().getBook() != book)
				throw new IllegalArgumentException("new book must equal the parnet goal's book");

			AppointmentBook oldValue = this.book;
			beginUpdate();
			this.book = book;
			setBookId(book != null ? book.getId() : 0);
			endUpdate();
			postPropertyChange("book", oldValue, this.book);
		}
	}
	
	private void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	public void setColor(Color color) {
		// An explicit value equal to the inherited one is stored as null, so the goal keeps
		// following its parent. For example, if a child is set to the parent's color, it shows the
		// parent's new color after the parent changes.
		if (color != null && color.equals(getParentColor()))
			color = null;
		
		if (this.color != color && (this.color == null || !this.color.equals(color))) {
			Color oldValue = this.color;
			beginUpdate();
			this.color = color;
			endUpdate();
			postPropertyChange("color", oldValue, color);
		}
	}
	
	public void setCompleted(Date completed) {
		if (this.completed != completed && (this.completed == null || !this.completed.equals(completed))) {
			Date oldValue = this.completed;
			beginUpdate();
			// The stored Date is a copy, so later changes to the caller's object leave the goal
			// unchanged. The event still carries the caller's object as the new value.
			this.completed = completed != null ? (Date)completed.clone() : null;
			endUpdate();
			postPropertyChange("completed", oldValue, completed);
		}
	}
	
	public void setDue(Date due) {
		if (this.due != due && (this.due == null || !this.due.equals(due))) {
			Date oldValue = this.due;
			beginUpdate();
			this.due = due != null ? (Date)due.clone() : null;
			endUpdate();
			postPropertyChange("due", oldValue, due);
		}
	}
	
	public void setNote(String note) {
		if (note != null && note.equals(getParentNote()))
			note = null;
		
		if (this.note != note && (this.note == null || !this.note.equals(note))) {
			String oldValue = this.note;
			beginUpdate();
			this.note = note;
			endUpdate();
			postPropertyChange("note", oldValue, note);
		}
	}
	
	public void setParent(Goal parent) {
		if (this.parent != parent) {
			// The check throws when the new parent is this goal or one of its descendants.
			if (parent != null && parent.isAncestor(this))
				throw new IllegalArgumentException("newParent is a decendent of the receiver");

			// Children lists are only maintained when automatic relationship updates are enabled;
			// internalDelete switches these off on appointments.
			if (isAutoRelationshipUpdateEnabled() && this.parent != null)
				this.parent.getChildren().remove(this);
			Goal oldValue = this.parent;
			beginUpdate();
			this.parent = parent;
			setParentId(parent != null ? parent.getId() : 0);
			endUpdate();
			postPropertyChange("parent", oldValue, parent);
			if (isAutoRelationshipUpdateEnabled() && this.parent != null) {
				List children = this.parent.getChildren();
				// The contains check keeps the children list free of duplicates.
				if (!children.contains(this))
					children.add(this);
			}
			
			if (oldValue != null) {
				oldValue.removePropertyChangeListener(parentColorChangeListener);
				oldValue.removePropertyChangeListener(parentReminderPeriodChangeListener);
			}
			if (parent != null) {
				// The goal takes the parent's book before listening to it. This always satisfies
				// setBook's check, because the parent's book is passed in. Setting the parent to
				// null keeps the current book.
				setBook(parent.getBook());
				parent.addPropertyChangeListener(parentColorChangeListener);
				parent.addPropertyChangeListener(parentReminderPeriodChangeListener);
			}
			
		}
	}
	
	private void setParentId(int parentId) {
		this.parentId = parentId;
	}
	
	public void setPriority(int priority) {
		if (this.priority != priority) {
			int oldValue = this.priority;
			beginUpdate();
			this.priority = priority;
			endUpdate();
			postPropertyChange("priority", oldValue, priority);
		}
	}
	
	public void setReminderPeriod(TimePeriod reminderPeriod) {
		// The reminder period is normalised like color. A copy is stored, and the event reports
		// that copy.
		if (reminderPeriod != null && reminderPeriod.equals(getParentReminderPeriod()))
			reminderPeriod = null;
		
		if (this.reminderPeriod != reminderPeriod && (this.reminderPeriod == null || !this.reminderPeriod.equals(reminderPeriod))) {
			TimePeriod oldValue = this.reminderPeriod;
			beginUpdate();
			this.reminderPeriod = reminderPeriod != null ? (TimePeriod)reminderPeriod.clone() : null;
			endUpdate();
			postPropertyChange("reminderPeriod", oldValue, this.reminderPeriod);
			// The reminder refresh runs after the change event and needs a book.
			updateReminders();
		}
	}

	private void updateReminders() {
		// A null end date is passed, asking the book for this goal's recurrences from the current
		// time on. Each one then refreshes its reminders.
		List recurrences = getBook().getRecurrencesBetween(new Date(), null, this);
		for (Iterator i = recurrences.iterator(); i.hasNext();)
			((Recurrence)i.next()).updateRemindersForGoal();
	}
	
	public void setStart(Date start) {
		if (this.start != start && (this.start == null || !this.start.equals(start))) {
			Date oldValue = this.start;
			beginUpdate();
			this.start = start != null ? (Date)start.clone() : null;
			endUpdate();
			postPropertyChange("start", oldValue, start);
		}
	}
	
	public void setTitle(String title) {
		// Titles are compared with equals, so setting an equal string posts no event.
		if (this.title.equals(title) == false) {
			String oldValue = this.title;
			beginUpdate();
			this.title = title;
			endUpdate();
			postPropertyChange("title", oldValue, title);
		}
	}

	public String toString() {
		return super.toString() + " (" + getTitle() + ")";
	}
}
