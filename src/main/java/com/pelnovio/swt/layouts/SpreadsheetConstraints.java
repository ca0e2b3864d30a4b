package com.pelnovio.swt.layouts;

/**
 * Layout data of a control in a SpreadsheetLayout: the cell of its top-left
 * corner and how many columns and rows it spans. A hidden control is not
 * placed by the layout.
 */
public class SpreadsheetConstraints {

	/** Column of the control's top-left cell */
	public int column;

	/** Row of the control's top-left cell */
	public int row;

	/** Number of columns the control spans */
	public int width = 1;

	/** Number of rows the control spans */
	public int height = 1;

	/** Flag if the control is left out of the layout */
	public boolean hidden;
}
