package com.pelnovio.ojb;

import java.util.EventObject;

/**
 * Event of an editing context, which is its source.
 */
public class EditingContextEvent extends EventObject {
	public EditingContextEvent(EditingContext source) {
		super(source);
	}
}
