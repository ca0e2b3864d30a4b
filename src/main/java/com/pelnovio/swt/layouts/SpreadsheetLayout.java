package com.pelnovio.swt.layouts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout that places controls in a grid of columns and rows, like the cells
 * of a spreadsheet. A child's layout data is a SpreadsheetConstraints that
 * gives the cell of its top-left corner and the number of columns and rows it
 * spans; children without layout data are listed one per row in the first
 * column. Columns with a set width keep it and the other columns share the
 * rest of the width equally. All rows have the same height.
 * <p>
 * Column numbers given to the methods go through mapColumnNumber, so
 * subclasses may number the columns their own way. Integer.MAX_VALUE stands
 * for the extra column right of the last one, which takes the width left over.
 */
public class SpreadsheetLayout extends Layout {

	/** Width of a column without a set width when the size is computed freely */
	private static final int DEFAULT_COLUMN_WIDTH = 100;

	/** Set widths by layout column, -1 where the column shares the free width */
	private int[] f_columnWidths = new int[0];

	/** Composite laid out last; the header row follows its position */
	private Composite f_composite;

	/** Header layout registered with this layout */
	private SpreadsheetHeaderLayout f_headerLayout;

	/** Composite holding the column headers */
	private Composite f_headerRow;

	/** Next row for the children that are listed without layout data */
	private int f_listRow;

	/** Number of rows */
	private int f_numberOfRows;

	/** Height of each row, the same default as the ruled NotebookPaper */
	private int f_rowHeight = 18;

	/** Width the columns are spread over, taken from the last layout */
	private int f_width;

	/**
	 * Creates a layout without columns or rows.
	 */
	public SpreadsheetLayout() {
	}

	/**
	 * Creates a layout with the columns, rows and row height of the given one.
	 */
	public SpreadsheetLayout(SpreadsheetLayout layout) {
		f_columnWidths = layout.f_columnWidths.clone();
		f_numberOfRows = layout.f_numberOfRows;
		f_rowHeight = layout.f_rowHeight;
		f_width = layout.f_width;
	}

	/**
	 * Places the control on the cells its constraints cover. A hidden control
	 * is left where it is.
	 */
	protected void addControl(Control control) {
		Object data = control.getLayoutData();
		Rectangle bounds;

		if (data instanceof SpreadsheetConstraints) {
			SpreadsheetConstraints cons = (SpreadsheetConstraints) data;
			if (cons.hidden) {
				return;
			}

			// from the top-left cell to the bottom-right cell of the span
			bounds = getCellBounds(cons.column, cons.row);
			bounds.add(getCellBounds(cons.column + Math.max(cons.width, 1) - 1,
					cons.row + Math.max(cons.height, 1) - 1));
		} else if (data == null) {
			bounds = getCellBounds(0, f_listRow++);
		} else {
			return;
		}

		control.setBounds(bounds);
	}

	/**
	 * The width is the hint, or the set column widths plus a default width
	 * for each other column; the height is the height of all rows.
	 */
	public Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = wHint;
		if (width == SWT.DEFAULT) {
			width = 0;
			for (int i = 0; i < f_columnWidths.length; i++) {
				width += f_columnWidths[i] >= 0 ? f_columnWidths[i] : DEFAULT_COLUMN_WIDTH;
			}
		}

		// children without layout data take a row each
		int rows = getNumberOfRows();
		int listed = 0;
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i].getLayoutData() == null) {
				listed++;
			}
		}

		return new Point(width, Math.max(rows, listed) * getRowHeight());
	}

	/**
	 * @return the bounds of the cell at the given column and row
	 */
	public Rectangle getCellBounds(int column, int row) {
		return new Rectangle(getColumnStart(column), getRowStart(row),
				getColumnWidth(column), getRowHeight());
	}

	/**
	 * @return the x position where the given column ends
	 */
	public int getColumnEnd(int column) {
		return getColumnStart(column) + getColumnWidth(column);
	}

	/**
	 * @return the column that contains the x position, or -1 if the position
	 *         is outside of the columns
	 */
	public int getColumnForX(int x) {
		int start = 0;
		for (int i = 0; x >= 0 && i < f_columnWidths.length; i++) {
			start += getLayoutColumnWidth(i);
			if (x < start) {
				return unmapColumnNumber(i);
			}
		}
		return -1;
	}

	/**
	 * @return the x position where the given column starts
	 */
	protected int getColumnStart(int column) {
		return getLayoutColumnStart(mapColumnNumber(column));
	}

	/**
	 * @return the width of the given column
	 */
	protected int getColumnWidth(int column) {
		return getLayoutColumnWidth(mapColumnNumber(column));
	}

	/**
	 * @return the composite that was laid out last
	 */
	Composite getComposite() {
		return f_composite;
	}

	/**
	 * @return the number of columns in the layout
	 */
	int getLayoutColumnCount() {
		return f_columnWidths.length;
	}

	/**
	 * @return the x position where the column at the layout index starts
	 */
	int getLayoutColumnStart(int index) {
		int x = 0;
		for (int i = 0; i < index && i < f_columnWidths.length; i++) {
			x += getLayoutColumnWidth(i);
		}
		return x;
	}

	/**
	 * @return the width of the column at the layout index; the extra column
	 *         past the last one gets what is left of the width
	 */
	int getLayoutColumnWidth(int index) {
		if (index >= f_columnWidths.length) {
			return Math.max(f_width - getLayoutColumnStart(index), 0);
		}
		if (f_columnWidths[index] >= 0) {
			return f_columnWidths[index];
		}

		// columns without a set width share the free width
		int free = f_width;
		int shared = 0;
		for (int i = 0; i < f_columnWidths.length; i++) {
			if (f_columnWidths[i] >= 0) {
				free -= f_columnWidths[i];
			} else {
				shared++;
			}
		}
		return Math.max(free / shared, 0);
	}

	/**
	 * @return the number of columns
	 */
	protected int getNumberOfColumns() {
		return f_columnWidths.length;
	}

	/**
	 * @return the number of rows
	 */
	protected int getNumberOfRows() {
		return f_numberOfRows;
	}

	/**
	 * @return the row that contains the y position, or -1 if the position is
	 *         outside of the rows
	 */
	public int getRowForY(int y) {
		if (y < 0 || getRowHeight() <= 0) {
			return -1;
		}
		int row = y / getRowHeight();
		return row < getNumberOfRows() ? row : -1;
	}

	/**
	 * @return the height of each row
	 */
	public int getRowHeight() {
		return f_rowHeight;
	}

	/**
	 * @return the y position where the given row starts
	 */
	protected int getRowStart(int row) {
		return row * getRowHeight();
	}

	/**
	 * Places every child of the composite through addControl, then lays out
	 * the header row so that it follows the columns.
	 */
	protected void layout(Composite composite, boolean flushCache) {
		f_composite = composite;
		f_width = composite.getClientArea().width;
		f_listRow = 0;

		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			addControl(children[i]);
		}

		if (f_headerLayout != null && f_headerRow != null && !f_headerRow.isDisposed()) {
			f_headerRow.layout(true);
		}
	}

	/**
	 * @return the layout index of the given column; Integer.MAX_VALUE is the
	 *         extra column past the last one
	 */
	protected int mapColumnNumber(int column) {
		return column == Integer.MAX_VALUE ? f_columnWidths.length : column;
	}

	/**
	 * Sets the width of the given column. A negative width lets the column
	 * share the free width with the others.
	 */
	protected void setColumnWidth(int column, int width) {
		f_columnWidths[mapColumnNumber(column)] = width;
	}

	/**
	 * Registers the layout of the header row.
	 */
	public void setHeaderLayout(SpreadsheetHeaderLayout headerLayout) {
		f_headerLayout = headerLayout;
	}

	/**
	 * Sets the composite holding the column headers, laid out after this
	 * layout.
	 */
	public void setHeaderRow(Composite headerRow) {
		f_headerRow = headerRow;
	}

	/**
	 * Sets the number of columns; the set widths of the remaining columns are
	 * kept and new columns share the free width.
	 */
	protected void setNumberOfColumns(int columns) {
		int[] widths = new int[columns];
		for (int i = 0; i < columns; i++) {
			widths[i] = i < f_columnWidths.length ? f_columnWidths[i] : -1;
		}
		f_columnWidths = widths;
	}

	/**
	 * Sets the number of rows.
	 */
	protected void setNumberOfRows(int rows) {
		f_numberOfRows = rows;
	}

	/**
	 * Sets the height of each row.
	 */
	public void setRowHeight(int rowHeight) {
		f_rowHeight = rowHeight;
	}

	/**
	 * @return the column of the given layout index, the reverse of
	 *         mapColumnNumber
	 */
	protected int unmapColumnNumber(int index) {
		return index == f_columnWidths.length ? Integer.MAX_VALUE : index;
	}
}
