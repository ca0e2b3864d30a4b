/*
 * Supplies a viewer's elements as the bookshelf occurrences that fall inside a date range held by
 * this provider. The viewer's input is a Date, and each new non-null input moves the range through
 * adjustRange, so the next getElements call asks the bookshelf for that period.
 */
package agenda.ui.swt.viewers;

import agenda.model.Bookshelf;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.DateRange;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;

public class ScheduleContentProvider implements IScheduleContentProvider {

	private Bookshelf bookshelf;
	private Calendar calendar;
	/**
	 * scheduleDateRange indicates the current date range viewed on the Schedule.
	 */
	private DateRange scheduleDateRange;
	
	
	/**
	 * The range given here is cloned, but setScheduleDateRange stores its argument as is.
	 */
	public ScheduleContentProvider(Bookshelf bookshelf, DateRange scheduleDateRange) {
		super();
		this.bookshelf = bookshelf;
		// Keep a private copy; setScheduleDate adjusts this range in place.
		this.scheduleDateRange = (DateRange)scheduleDateRange.clone();
	}

	public void dispose() {
	}

	public Bookshelf getBookshelf() {
		return this.bookshelf;
	}
	
	public Calendar getCalendar() {
		return this.calendar;
	}

	public Object[] getElements(Object input) {
		// An unset range yields an empty array without querying the bookshelf.
		if (this.scheduleDateRange.isDateRangeSet()) {
			Set occurrences;
			try {
				occurrences = this.bookshelf.getOccurrencesBetween(
					this.scheduleDateRange.getStartDate(), 
					this.scheduleDateRange.getEndDate());
			} catch (Throwable e) {
				// Notify user.
				Application.getInstance().reportError(e);
				// On failure the error goes to the application's error report and null is returned
				// instead of an array.
				return null;
			}
			return occurrences.toArray();
		} else {
			return new Object[0];
		}
	}
	
	
	public DateRange getScheduleDateRange() {
		return this.scheduleDateRange;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput != null) {
			// A null input leaves the range unchanged; an input that is not a Date throws
			// ClassCastException.
			setScheduleDate((Date)newInput);
		}
	}
	
	
	public boolean isInSchedulePeriod(Date date) {
		return getScheduleDateRange().isInRange(date);
	}
	
	public void setBookshelf(Bookshelf bookshelf) {
		this.bookshelf = bookshelf;
	}
	
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setScheduleDate(Date date) {
		getScheduleDateRange().adjustRange(date);
	}
	
	
	public void setScheduleDateRange(DateRange dateRange) {
		this.scheduleDateRange = dateRange;
	}
}
