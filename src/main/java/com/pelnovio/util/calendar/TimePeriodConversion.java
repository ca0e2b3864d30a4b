package com.pelnovio.util.calendar;

import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a time period as its text, for example "15 Minutes" or "None";
 * null stays null.
 */
public class TimePeriodConversion implements FieldConversion {
	public Object javaToSql(Object source) {
		return source != null ? source.toString() : null;
	}

	public Object sqlToJava(Object source) {
		return source != null ? new TimePeriod((String) source) : null;
	}
}
