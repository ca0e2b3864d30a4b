/*
 * Labels goal rows of a two-column table. Column 0 shows the goal's title with a shared image, and
 * column 1 shows the goal's scheduled time within the current range, formatted as a duration.
 */
package agenda.ui.swt.viewers;

import agenda.model.dbo.Goal;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.DurationFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SummaryTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	/**
	 * Shared by every instance and loaded lazily on the first request from the application's image
	 * cache.
	 */
	private static Image targetImage = null;
	
	private DurationFormat durationFormatter;
	private DateRange range;
	
	
	public SummaryTableLabelProvider() {
		super();
		this.durationFormatter = DurationFormat.getInstance();
	}
	
	
	protected static Image getTargetImage() {
		if (targetImage == null) {
			Application app = Application.getInstance();
			targetImage = app.getImageCache().get("Target.jpg");
		}
		
		return targetImage;
	}
	
	/**
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return getTargetImage();
		} else {
			return null;
		}
	}
	
	
	/**
	 * @see ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Every element must be a Goal; anything else throws ClassCastException.
		Goal goal = (Goal)element;
		
		switch(columnIndex) {
			case 0:
				return goal.getTitle();
			case 1:
				// Uses the range most recently passed to setRange. Until setRange is called the
				// range is null.
				return this.durationFormatter.format(goal.getScheduledTime(this.range));
		}
		
		// Reached for any index other than 0 or 1, because only those two cases return.
		throw new IndexOutOfBoundsException("Summary table column index (" + columnIndex + ") must be between 0 and 1");
	}
	
	
	public DateRange getRange() {
		return this.range;
	}

	
	public void setRange(DateRange dateRange) {
		this.range = dateRange;
	}
	
}
