package agenda.model.dbo;

import com.pelnovio.ojb.DatabaseBean;
import com.pelnovio.ojb.DatabaseObject;
import com.pelnovio.ojb.EditingContext;

import java.util.Date;
import java.util.List;

/** The RecurrenceException is a date on which an occurrence of a
 *  repeating recurrence is skipped.
 *  @see agenda.model.IAppointmentOccurrence
 *  @see agenda.model.Occurrence */
public class RecurrenceException extends AgendaDatabaseObject {
	private Date exceptionDate;
	Recurrence recurrence;
	private int recurrenceId;
	/** Default constructor; the date and recurrence are not initialized
	 *  in any way. */
	RecurrenceException() {}
	/** Creates a new recurrence exception in the editing context for the
	 *  given date, belonging to the given recurrence.
	 *  @param context The editing context in which this exception will reside
	 *  @param date A valid event date to be skipped in the recurrence
	 * 	@param recurrence The recurrence for which this exception belongs.
	 *  If not null, the recurrence will contain this exception.
	 *  @throws NullPointerException if the date is {@code null} */
	public RecurrenceException(EditingContext context, Date date, Recurrence recurrence) {
		super(context);
		// Kept as a copy, so later changes to the caller's Date do not move the exception. A null
		// date throws NullPointerException here.
		exceptionDate = (Date)date.clone();
		// With a non-null recurrence and automatic relationship updates on, this adds the
		// exception to that recurrence's list.
		setRecurrence(recurrence);
	}
	public Date getExceptionDate() {
		return exceptionDate;
	}
	/** Returns the recurrence to which this exception belongs, or {@code null}. */
	public Recurrence getRecurrence() {
		return recurrence;
	}
	/** Sets the date of this exception, which may be {@code null}. */
	public void setExceptionDate(Date date) {
		if (exceptionDate != date && (exceptionDate == null || !exceptionDate.equals(date))) {
			Date oldDate = exceptionDate;
			beginUpdate();
			exceptionDate = date != null ? (Date)date.clone() : null;
			endUpdate();
			// Unlike Recurrence's date setters, the event carries the stored copy, not the
			// caller's object.
			postPropertyChange("exceptionDate", oldDate, exceptionDate);
		}
	}
	/** The argument recurrence may be null.
	 *  @param recurrence The recurrence for which this exception belongs. */
	public void setRecurrence(Recurrence recurrence) {
		if (this.recurrence != recurrence) {
			// Leaves the old owner's list before the field changes and joins the new owner's
			// afterward. This is why splitRecurrence iterates over a copy. The contains check
			// prevents duplicates.
			if (isAutoRelationshipUpdateEnabled() && this.recurrence != null)
				this.recurrence.getExceptions().remove(this);
			Recurrence oldrecurrence = this.recurrence;
			beginUpdate();
			this.recurrence = recurrence;
			// The id is read from the recurrence at this moment and is 0 when detached.
			setRecurrenceId(recurrence != null ? recurrence.getId() : 0);
			endUpdate();
			if (isAutoRelationshipUpdateEnabled() && this.recurrence != null) {
				List exceptions = this.recurrence.getExceptions();
				if (!exceptions.contains(this)) exceptions.add(this);
			}
			postPropertyChange("recurrence", oldrecurrence, this.recurrence);
		}
	}

    /** The id of the owning recurrence, or 0 if there is none. */
    public int getRecurrenceId() {
        return recurrenceId;
    }
    private void setRecurrenceId(int recurrenceId) {
        this.recurrenceId = recurrenceId;
    }

}
