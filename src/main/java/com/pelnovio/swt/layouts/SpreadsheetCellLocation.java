package com.pelnovio.swt.layouts;

/**
 * The column and row of a cell in a SpreadsheetLayout.
 */
public class SpreadsheetCellLocation {

	/** Column of the cell */
	public int column;

	/** Row of the cell */
	public int row;
}
