package com.pelnovio.ojb;

import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;
import org.eclipse.swt.graphics.Color;

/**
 * Stores an SWT color as the integer 0xRRGGBB; null stays null. Loaded colors
 * have no device, since they may be loaded outside the user interface thread.
 */
public class ColorConversion implements FieldConversion {
	public Object javaToSql(Object source) {
		if (source == null)
			return null;
		Color color = (Color) source;
		return Integer.valueOf(color.getRed() << 16 | color.getGreen() << 8 | color.getBlue());
	}

	public Object sqlToJava(Object source) {
		if (source == null)
			return null;
		int rgb = ((Number) source).intValue();
		return new Color(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF);
	}
}
