package agenda.ui.swt.viewers;

import agenda.model.IScheduleOccurrence;

import java.text.DateFormat;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Labels schedule occurrences with their title, optionally after their start time, on the
 * background of their color.
 */
public class ScheduleItemLabelProvider extends LabelProvider implements IColorProvider {

	private boolean startTimeIncluded = false;
	private DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	
	public Color getBackground(Object element) {
		return ((IScheduleOccurrence)element).getColor();
	}
	
	/**
	 * Null keeps the default text color.
	 */
	public Color getForeground(Object element) {
		return null;
	}
	
	public String getText(Object element) {
		IScheduleOccurrence occurrence = (IScheduleOccurrence)element;
		if (this.startTimeIncluded) {
			return this.timeFormatter.format(occurrence.getStart()) + " " + occurrence.getTitle();
		} else {
			return occurrence.getTitle();
		}
	}
	
	public void setStartTimeIncluded(boolean included) {
		this.startTimeIncluded = included;
	}
}
