/*
 * Holds one schedule entry: a title, a start date, a duration and a color. The three-argument
 * constructor stores clones of the start and the duration, and it falls back to one hour when no
 * duration is given. The color starts as the default goal color.
 */
package agenda.model;

import agenda.model.dbo.Goal;

import com.pelnovio.util.calendar.Duration;

import java.util.Date;

import org.eclipse.swt.graphics.Color;

/**
 * A single schedule entry with a title, start, duration and color.
 */
public class ScheduleOccurrence implements IScheduleOccurrence {
	private Color color;
	private Duration duration;
	private Date start;
	private String title = "";
	
	public ScheduleOccurrence() {
		// The start is the moment of construction, the title is empty and the duration is the
		// one-hour default.
		this(new Date());
	}
	public ScheduleOccurrence(Date start) {
		this("", start, null);
	}
	public ScheduleOccurrence(String title, Date start, Duration duration) {
		super();
		this.title = title;
		// A clone is stored, so later changes to the caller's Date do not move this entry; a null
		// start throws NullPointerException.
		this.start = (Date)start.clone();
		if (duration == null) {
			duration = new Duration();
			duration.setHours(1);
		}
		else
			duration = (Duration)duration.clone();
		this.duration = duration;
		this.color = Goal.getDefaultColor();
	}
	public Color getColor() {
		return color;
	}
	public Duration getDuration() {
		return duration;
	}
	public Date getStart() {
		return start;
	}
	public String getTitle() {
		return title;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public void setDuration(Duration duration) {
		// The duration is cloned here as in the constructor; a null argument throws
		// NullPointerException.
		this.duration = (Duration)duration.clone();
	}
	public void setStart(Date start) {
		// The given Date itself is kept, unlike the constructor's clone, and getStart returns that
		// same object.
		this.start = start;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String toString() {
		return "Schedule occurrence of " + title + " at " + start + " with duration " + duration;
	}
}
