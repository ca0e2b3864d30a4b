package com.pelnovio.util.calendar;

import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a duration as its number of seconds; null stays null.
 */
public class DurationConversion implements FieldConversion {
	public Object javaToSql(Object source) {
		return source != null ? Integer.valueOf((int) ((Duration) source).getTotalSeconds()) : null;
	}

	public Object sqlToJava(Object source) {
		return source != null ? new Duration(((Number) source).longValue()) : null;
	}
}
