package com.pelnovio.util.calendar;

/**
 * An amount of time intervals, such as 5 minutes or -1 week. Every period whose interval is None
 * has amount 0, so all of them are equal and have the string form "None".
 */
public class TimePeriod implements Cloneable {
	public static final TimePeriod None = new TimePeriod(TimeInterval.None);

	private int amount;
	private TimeInterval interval;

	public TimePeriod(TimeInterval interval) {
		this(1, interval);
	}

	public TimePeriod(int amount, TimeInterval interval) {
		this.amount = amount;
		setInterval(interval);
	}

	/**
	 * Parses the form written by toString, "&lt;amount&gt; &lt;interval name&gt;" or "None". An empty
	 * or null string gives a None period.
	 */
	public TimePeriod(String s) {
		this(0, TimeInterval.None);
		if (s != null && s.trim().length() > 0 && !s.trim().equalsIgnoreCase("None")) {
			String[] parts = s.trim().split("\\s+", 2);
			if (parts.length != 2)
				throw new IllegalArgumentException("Invalid time period: " + s);
			this.amount = Integer.parseInt(parts[0]);
			setInterval(TimeInterval.getInstance(parts[1]));
		}
	}

	public int getAmount() {
		return amount;
	}

	public TimeInterval getInterval() {
		return interval;
	}

	public void setInterval(TimeInterval interval) {
		this.interval = interval;
		if (interval == TimeInterval.None)
			amount = 0;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		return o instanceof TimePeriod && ((TimePeriod) o).amount == amount
				&& ((TimePeriod) o).interval == interval;
	}

	public int hashCode() {
		return amount * 31 + interval.getValue();
	}

	public String toString() {
		if (interval == TimeInterval.None)
			return interval.getName();
		return amount + " " + interval.getPluralName();
	}
}
