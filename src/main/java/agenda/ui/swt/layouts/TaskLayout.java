package agenda.ui.swt.layouts;

import com.pelnovio.swt.layouts.SpreadsheetLayout;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Custom layout with a margin column, used by task viewers.
 *
 */
public class TaskLayout extends SpreadsheetLayout {

    /** Column used for margin */
    public static final int MARGIN_COLUMN = -1;

    /** Flag if the layout constants have been calculated */
    private boolean f_layoutConstantsCalculated = false;

    /**
     * Sets up an empty layout with one column and a margin.
     */
    public TaskLayout() {

        // Goes through the overridden setNumberOfColumns, so the superclass holds two columns, the
        // margin plus one task column, while getNumberOfColumns reports 1.
        setNumberOfColumns(1);
        setMarginWidth(50);
    }

    /**
     * Creates a TaskLayout based on the inputted layout.
     */
    public TaskLayout(TaskLayout layout) {

        // Copies only superclass state; f_layoutConstantsCalculated keeps its false initializer.
        super(layout);
    }

    /**
     * @return the Rectangle that represents the bounds of the given column
     *         and row.
     */
    public Rectangle getCellBounds(int column, int row) {
        return new Rectangle(
            getColumnStart(column),
            getRowStart(row),
            getColumnWidth(column),
            getRowHeight());
    }

    /**
     * @return the width of the left side margin
     */
    public int getMarginWidth() {

        return getColumnWidth(MARGIN_COLUMN);
    }

    /**
     * @return the number of columns (without the hidden New Column)
     */
    public int getNumberOfColumns() {

        return super.getNumberOfColumns() - 1;
    }

    /**
     *
     * @param columnNumber the zero-based index of the column that is displayed to the user
     * @return the zero-based index of the column in the layout, corresponding to the given column in the associated Table
     */
    public int mapColumnNumber(int columnNumber) {

        // Same mapping as ScheduleLayout: -1 is layout column 0, n is n + 1, and Integer.MAX_VALUE
        // is left to the superclass.
        switch (columnNumber) {

            case MARGIN_COLUMN:
                return 0;

            case Integer.MAX_VALUE:
                return super.mapColumnNumber(columnNumber);

            default:
                return columnNumber + 1;
        }
    }

    /**
     * Sets the width of the margin column in the layout.
     */
    public void setMarginWidth(int width) {

        setColumnWidth(MARGIN_COLUMN, width);
    }

    /**
     * Initializes the number of columns for the layout.  Always add one to
     * the inputted column count for the margin column.
     */
    public void setNumberOfColumns(int columns) {

        // getNumberOfColumns subtracts this extra column again.
        super.setNumberOfColumns(columns + 1);
    }

    /**
     * Maps the layout's column index back to the visual column.
     */
    public int unmapColumnNumber(int visualIndex) {
        int columnIndex = super.unmapColumnNumber(visualIndex);

        // if the new column, simply return
        if (columnIndex == Integer.MAX_VALUE) return columnIndex;

        else if (columnIndex == 0) return MARGIN_COLUMN;

        // if not the new or first column subtract one
        else return columnIndex - 1;
    }
}
