/*
 * Minimal view of an entry shown on a schedule: its color, start, duration and title.
 */
package agenda.model;

import com.pelnovio.util.calendar.Duration;

import java.util.Date;

import org.eclipse.swt.graphics.Color;

public interface IScheduleOccurrence {
	public Color getColor();
	public Duration getDuration();
	public Date getStart();
	public String getTitle();
}
