package com.pelnovio.util.calendar;

import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a YearDaySet as its comma list; null stays null.
 */
public class YearDaySetConversion implements FieldConversion {
	public Object javaToSql(Object source) {
		return source != null ? source.toString() : null;
	}

	public Object sqlToJava(Object source) {
		return source != null ? new YearDaySet((String) source) : null;
	}
}
