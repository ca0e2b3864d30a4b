/*
 * Builds a panel with an optional header above a two-column table of goals and times. When asked
 * for, the header holds a toolbar that steps the shown period back and forward through a
 * SummaryTableComponent's container and interval, plus a bold label for the period's summary text.
 * The header colors are read from the fields when the label is created, and the table is filled by
 * callers through getTable.
 */
package agenda.ui.swt.widgets;

import agenda.ui.swt.actions.DecrementDateAction;
import agenda.ui.swt.actions.IncrementDateAction;
import agenda.ui.swt.viewers.SummaryTableComponent;

import com.pelnovio.swt.widgets.CompositeWrapper;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class Summary extends Composite {

  private Table f_table;
  private Label summaryLabel;
  private Color f_headerBackground;
  private Color f_headerForeground;

  public Summary(
    Composite parent,
    int style,
    boolean showDateHeader,
    SummaryTableComponent component
  ) {
    super(parent, style);

    Display display = getDisplay();
    f_headerBackground = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
    f_headerForeground = display.getSystemColor(SWT.COLOR_YELLOW);

    // Without the date header summaryLabel stays null, setDateSummary then ignores its argument
    // and getDateSummary returns null.
    setLayout(new GridLayout());
    if (showDateHeader) {
      Control header = createDateHeader(this, component);
      header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    Control table = createTable(this);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
  }

  public Control createDateHeader(Composite parent, SummaryTableComponent component) {

    // Two columns: the toolbar goes in the first and the summary label fills the second; zero
    // margins keep the header flush with the panel edges.
    GridLayout headerLayout = new GridLayout(2, false);
    headerLayout.marginWidth = 0;
    headerLayout.marginHeight = 0;

    Composite result = new Composite(parent, SWT.NONE);
    result.setLayout(headerLayout);

    // Create buttons for increasing/decreasing the period visible
    ToolBarManager manager = new ToolBarManager(SWT.FLAT | SWT.HORIZONTAL);

    // Both actions share the component's container and interval.
    manager.add(new DecrementDateAction(component.getContainer(), component.getInterval()));
    manager.add(new IncrementDateAction(component.getContainer(), component.getInterval()));

    // Create control
    manager.createControl(new CompositeWrapper(result, SWT.NONE));

    // Set up the header font and label
    FontData[] fontData = getDisplay().getSystemFont().getFontData();
    // Only the first FontData entry is used, set to 12 pt bold. The label gives it back when
    // disposed.
    fontData[0].setHeight(12);
    fontData[0].setStyle(SWT.BOLD);
    final Font summaryFont = new Font(getDisplay(), fontData[0]);

    summaryLabel = new Label(result, SWT.CENTER);
    summaryLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The colors are copied into the label here, so setHeaderBackground and setHeaderForeground
    // only affect a header created after they are called.
    summaryLabel.setBackground(f_headerBackground);
    summaryLabel.setForeground(f_headerForeground);
    summaryLabel.setFont(summaryFont);
    summaryLabel.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        summaryFont.dispose();
      }
    });

    return result;
  }

  public Control createTable(Composite parent) {
    // Full-row selection, with a left-aligned Goal column 200 pixels wide and a right-aligned Time
    // column 100 pixels wide.
    f_table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER);

    TableColumn column = new TableColumn(f_table, SWT.LEFT);
    column.setText("Goal");
    column.setWidth(200);

    column = new TableColumn(f_table, SWT.RIGHT);
    column.setText("Time");
    column.setWidth(100);
    return f_table;
  }

  public String getDateSummary() {
    return summaryLabel != null ? summaryLabel.getText() : null;
  }

  public Color getHeaderBackground() {
    return f_headerBackground;
  }

  public Color getHeaderForeground() {
    return f_headerForeground;
  }

  public Table getTable() {
    return f_table;
  }

  public void setDateSummary(String dateSummary) {
    if (summaryLabel != null) {
      summaryLabel.setText(dateSummary);
    }
  }

  public void setHeaderBackground(Color c) {
    f_headerBackground = c;
  }

  public void setHeaderForeground(Color c) {
    f_headerForeground = c;
  }
}
