package com.pelnovio.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Ruled paper: horizontal lines every row, vertical column lines, and a margin line at x =
 * marginWidth. Each axis either fixes the count and derives the size or fixes the size and derives
 * the count.
 */
public class NotebookPaper extends CustomComposite {

	private Color f_columnLineColor;

	private int f_columnWidth;

	private int f_numberOfColumns = 1;

	private int f_numberOfRows;

	private int f_rowHeight = 18;

	private int f_marginWidth = 50;

	private Color f_marginLineColor;

	private boolean f_numberOfColumnsFixed = true;

	private boolean f_numberOfRowsFixed = false;

	private boolean f_calculatingColumns = false;

	private boolean f_calculatingRows = false;

	private Color f_rowLineColor;

	public NotebookPaper(Composite parent, int style) {
		super(parent, style);

		Display display = parent.getDisplay();

		// System colors belong to the Display and must not be disposed. Colors passed to the
		// setters are only referenced, never disposed here.
		f_rowLineColor = display.getSystemColor(SWT.COLOR_GRAY);
		f_columnLineColor = display
				.getSystemColor(SWT.COLOR_GRAY);
		f_marginLineColor = display.getSystemColor(SWT.COLOR_RED);

		setBackground(display.getSystemColor(SWT.COLOR_WHITE));

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				NotebookPaper.this.paintControl(event);
			}
		});

		addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent event) {
				// Don't care
			}

			public void controlResized(ControlEvent event) {
				NotebookPaper.this.controlResized(event);
			}

		});
	}

	/**
	 * Fits the columns into the width to the right of the margin. A fixed count derives the width;
	 * otherwise the width derives the count.
	 */
	protected void calculateColumns() {
		// If the number of columns is calculated, only do so if the number of
		// columns is not fixed
		Rectangle bounds = getBounds();

		int width = bounds.width;

		// Example: bounds width 450, margin 50, leaves 400 for the columns.
		width -= getMarginWidth();

		try {
			// Track we are calculating columns
			setCalculatingColumns(true);

			// With 4 fixed columns the width becomes 100. When not fixed, a column width of 60
			// gives 6 columns and the 40 px left over stay unruled. The divisor must be nonzero or
			// the division throws ArithmeticException.
			if (isNumberOfColumnsFixed()) {
				// Calculate column width
				int columnWidth = width / getNumberOfColumns();

				f_setColumnWidth(columnWidth);
			} else {
				// Calculate column number
				int columns = width / getColumnWidth();

				f_setNumberOfColumns(columns);
			}
		} finally {
			setCalculatingColumns(false);
		}
	}

	/**
	 * Same as calculateColumns but with no margin, so rows use the full height. Example: height
	 * 360 with rowHeight 18 gives 20 rows.
	 */
	protected void calculateRows() {
		// If the number of rows is calculated, only do so if the number of rows
		// is not fixed
		Rectangle bounds = getBounds();

		int height = bounds.height;

		try {
			// Track we are calculating rows
			setCalculatingRows(true);

			// A fixed row count must be nonzero here. In the other mode the row height must be
			// nonzero.
			if (isNumberOfRowsFixed()) {
				// Calculate the row height
				int rowHeight = height / getNumberOfRows();

				f_setRowHeight(rowHeight);
			} else {
				// Calculate the number of rows
				int rows = height / getRowHeight();

				f_setNumberOfRows(rows);
			}
		} finally {
			setCalculatingRows(false);
		}
	}

	/**
	 * Derived sizes and counts are only refreshed here and by the setters below.
	 */
	protected void controlResized(ControlEvent event) {
		calculateColumns();
		calculateRows();
	}

	protected void f_setColumnWidth(int columnWidth) {
		f_columnWidth = columnWidth;
	}

	protected void f_setNumberOfColumns(int columns) {
		f_numberOfColumns = columns;
	}

	protected void f_setNumberOfRows(int rows) {
		f_numberOfRows = rows;
	}

	protected void f_setRowHeight(int rowHeight) {
		f_rowHeight = rowHeight;
	}

	public Color getColumnLineColor() {
		return f_columnLineColor;
	}

	public int getColumnWidth() {
		return f_columnWidth;
	}

	/**
	 * The first line is one column width past the margin, so it marks the right edge of column 0.
	 * Example: margin 50, width 100 gives column 0 at x=150 and column 1 at x=250.
	 */
	public int getColumnX(int columnNumber) {
		int margin = getMarginWidth();

		int columnWidth = getColumnWidth();

		int startPoint = margin + columnWidth;

		int xPosition = startPoint + (columnNumber * columnWidth);

		Rectangle bounds = getBounds();

		// Returns -1 for lines at or beyond the last pixel, and the paint loop skips those.
		if (xPosition < bounds.width - 1) {
			return xPosition;
		}

		return -1;
	}

	public Color getMarginLineColor() {
		return f_marginLineColor;
	}

	/**
	 * @return Returns the marginWidth.
	 */
	public int getMarginWidth() {
		return f_marginWidth;
	}

	/**
	 * @return Returns the columns.
	 */
	public int getNumberOfColumns() {
		return f_numberOfColumns;
	}

	/**
	 * @return Returns the rows.
	 */
	public int getNumberOfRows() {
		return f_numberOfRows;
	}

	/**
	 * @return Returns the rowHeight.
	 */
	public int getRowHeight() {
		return f_rowHeight;
	}

	/**
	 * @return Returns the rowLineColor.
	 */
	public Color getRowLineColor() {
		return f_rowLineColor;
	}

	/**
	 * Row 0 sits at y=0 and row i at i * rowHeight. Rows reaching the last pixel give -1.
	 */
	public int getRowY(int row) {
		int position = row * getRowHeight();

		Rectangle bounds = getBounds();

		if (position < bounds.height - 1) {
			return position;
		}

		return -1;
	}

	/**
	 * @return Returns the calculatingColumns.
	 */
	protected boolean isCalculatingColumns() {
		return f_calculatingColumns;
	}

	/**
	 * @return Returns the calculatingRows.
	 */
	protected boolean isCalculatingRows() {
		return f_calculatingRows;
	}

	/**
	 * @return Returns the numberOfColumnsFixed.
	 */
	public boolean isNumberOfColumnsFixed() {
		return f_numberOfColumnsFixed;
	}

	/**
	 * @return Returns the numberOfRowsFixed.
	 */
	public boolean isNumberOfRowsFixed() {
		return f_numberOfRowsFixed;
	}

	private void paintColumnLines(GC painter) {
		Rectangle bounds = getBounds();

		int marginWidth = getMarginWidth();

		int columns = getNumberOfColumns();

		// Set the color to paint column lines
		painter.setForeground(getColumnLineColor());

		for (int i = 0; i < columns; i++) {
			int position = getColumnX(i);

			if (position >= 0) {
				painter.drawLine(position, 0, position, bounds.height);
			}
		}

		// The margin line is drawn last, over any column line at the same x. A margin of 0 or less
		// draws nothing.
		if (marginWidth > 0) {
			// Set the color to paint the margin line
			painter.setForeground(getMarginLineColor());

			painter.drawLine(marginWidth, 0, marginWidth, bounds.height);
		}
	}

	/**
	 * Rows are painted first so column and margin lines cover them where they cross.
	 */
	protected void paintControl(PaintEvent event) {
		paintRowLines(event.gc);
		paintColumnLines(event.gc);
	}

	private void paintRowLines(GC painter) {
		Rectangle bounds = getBounds();

		int rows = getNumberOfRows();

		// Set the color to paint row lines
		painter.setForeground(getRowLineColor());

		for (int i = 0; i < rows; i++) {
			int position = getRowY(i);

			if (position >= 0) {
				painter.drawLine(0, position, bounds.width, position);
			}
		}
	}

	/**
	 * @param calculatingColumns
	 *            The calculatingColumns to set.
	 */
	protected void setCalculatingColumns(boolean calculatingColumns) {
		f_calculatingColumns = calculatingColumns;
	}

	/**
	 * @param calculatingRows
	 *            The calculatingRows to set.
	 */
	protected void setCalculatingRows(boolean calculatingRows) {
		f_calculatingRows = calculatingRows;
	}

	/**
	 * @param columnLineColor
	 *            The columnLineColor to set.
	 */
	public void setColumnLineColor(Color columnLineColor) {
		f_columnLineColor = columnLineColor;
	}

	/**
	 * @param columnWidth
	 *            The columnWidth to set.
	 */
	public void setColumnWidth(int columnWidth) {
		// Allowed only when the count is derived. The count is recalculated at once from the new
		// width.
		if (isNumberOfColumnsFixed()) {
			throw new IllegalStateException(
					"Cannot set column width when the number of columns is fixed");
		}

		f_setColumnWidth(columnWidth);

		calculateColumns();
	}

	public void setMarginLineColor(Color marginLineColor) {
		f_marginLineColor = marginLineColor;
	}

	/**
	 * @param marginWidth
	 *            The marginWidth to set.
	 */
	public void setMarginWidth(int marginWidth) {
		f_marginWidth = marginWidth;

		calculateColumns();
	}

	/**
	 * @param columns
	 *            The columns to set.
	 */
	public void setNumberOfColumns(int columns) {
		if (!isNumberOfColumnsFixed()) {
			throw new IllegalStateException(
					"Cannot set the number of columns when the number of columns is not fixed");
		}

		f_setNumberOfColumns(columns);

		calculateColumns();
	}

	/**
	 * @param numberOfColumnsFixed
	 *            The numberOfColumnsFixed to set.
	 */
	public void setNumberOfColumnsFixed(boolean numberOfColumnsFixed) {
		// Switching modes recalculates nothing, so the old derived value stays until the next
		// setter or resize.
		f_numberOfColumnsFixed = numberOfColumnsFixed;
	}

	/**
	 * @param rows
	 *            The rows to set.
	 */
	public void setNumberOfRows(int rows) {
		if (!isNumberOfRowsFixed()) {
			throw new IllegalStateException(
					"Cannot set number of rows when number of rows is not fixed");
		}

		f_setNumberOfRows(rows);

		calculateRows();
	}

	/**
	 * @param numberOfRowsFixed
	 *            The numberOfRowsFixed to set.
	 */
	public void setNumberOfRowsFixed(boolean numberOfRowsFixed) {
		f_numberOfRowsFixed = numberOfRowsFixed;
	}

	/**
	 * @param rowHeight
	 *            The rowHeight to set.
	 */
	public void setRowHeight(int rowHeight) {
		if (isNumberOfRowsFixed()) {
			throw new IllegalStateException(
					"Cannot set row height when the number of rows is fixed");
		}

		f_setRowHeight(rowHeight);

		calculateRows();
	}

	/**
	 * @param rowLineColor
	 *            The rowLineColor to set.
	 */
	public void setRowLineColor(Color rowLineColor) {
		f_rowLineColor = rowLineColor;
	}
}
