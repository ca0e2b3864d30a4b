/*
 * Shows a day or week schedule as a grid of time rows and date columns, with schedule items placed
 * on it by a ScheduleLayout. The layout is created and installed on first use, and every row,
 * column and margin setting is written to both the paper and that layout so they stay in step.
 * Mouse events with button 1 go to lazily created mouse listeners, and releasing the button on the
 * grid sets the selected date, which is then announced as a property change. Clicking an item
 * replaces the current selection and turns the pointer into an arrow. Items and both cursors are
 * disposed with the widget.
 */
package agenda.ui.swt.widgets;

import agenda.ui.swt.layouts.ScheduleLayout;

import com.pelnovio.swt.events.MouseAnnouncer;
import com.pelnovio.swt.events.SelectionAnnouncer;
import com.pelnovio.swt.layouts.SpreadsheetConstraints;
import com.pelnovio.swt.widgets.NotebookPaper;
import com.pelnovio.util.PropertyChangeAnnouncer;
import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.Duration;

import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

public class SchedulePaper extends NotebookPaper {

  /**
   * Ordered list of ScheduleItems; the positions in this list are the indices used by remove(int),
   * getSelectionIndex and getSelectionIndices.
   */
  private ArrayList items = new ArrayList();
  /**
   * Filled only by itemSelected, which first calls unselectAll, so it holds at most the one item
   * from the latest item event.
   */
  private ArrayList selectedItems = new ArrayList();
  private Cursor arrowCursor;
  private Cursor iBeamCursor;
  private PropertyChangeAnnouncer changeAnnouncer;
  private SelectionAnnouncer selectionAnnouncer;
  /**
   * Starts as the moment of construction; setSelectedDate uses it as the old value in the change
   * event.
   */
  private Date f_selectedDate = new Date();
  private DateFormat f_rowTimeFormat;
  private Color f_textColor;
  private MouseAnnouncer mouseAnnouncer;
  /**
   * Both kinds of item selection are handled the same way, so a default selection (such as a
   * double click on an item) also selects it.
   */
  private SelectionListener itemSelectionListener = new SelectionListener() {
    public void widgetSelected(SelectionEvent e) {
      itemSelected(e);
    }
    public void widgetDefaultSelected(SelectionEvent e) {
      itemSelected(e);
    }
  };

  /**
   * Pixels added after the widest row label, half of which is left as a gap to the right of the
   * right-aligned labels in paintRowTimes.
   */
  private int f_marginPadding = 8;
  private boolean taskMode = false;

  public SchedulePaper(Composite parent, int style) {
    super(parent, style);

    changeAnnouncer = new PropertyChangeAnnouncer(this);
    selectionAnnouncer = new SelectionAnnouncer();

    arrowCursor =
      new Cursor(getDisplay(), SWT.CURSOR_ARROW);

    iBeamCursor =
      new Cursor(getDisplay(), SWT.CURSOR_IBEAM);

    // Default behavior: mouse pointer should be a text cursor
    setCursor(iBeamCursor);

    // Set the default text color to be black
    setTextColor(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));

    // Show times in the row headers by default
    setRowTimeFormat(DateFormat.getTimeInstance(DateFormat.SHORT));

    // Raw SWT listeners feed mouseDown, mouseUp and mouseDoubleClick, which filter for button 1
    // before notifying MouseListeners through the announcer.
    addListener(SWT.MouseDown, new Listener() {
      public void handleEvent(Event e) {
        mouseDown(e);
      }
    });

    addListener(SWT.MouseUp, new Listener() {
      public void handleEvent(Event e) {
        mouseUp(e);
      }
    });

    addListener(SWT.MouseDoubleClick, new Listener() {
      public void handleEvent(Event e) {
        mouseDoubleClick(e);
      }
    });

    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        SchedulePaper.this.widgetDisposed(e);
      }
    });
  }

  public void add(ScheduleItem item) {
    Control control = item.getControl();
    Object layoutData = control.getLayoutData();
    // Clearing the hidden flag lets a SpreadsheetConstraints-based layout place the control again
    // after remove hid it.
    if (layoutData instanceof SpreadsheetConstraints) {
      ((SpreadsheetConstraints) layoutData).hidden = false;
    }
    // The item keeps this one listener once, so an item added back is not listened to twice.
    item.addSelectionListener(itemSelectionListener);
    control.setVisible(true);
    items.add(item);
  }

  public void addMouseListener(MouseListener l) {
    getMouseAnnouncer().addMouseListener(l);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    changeAnnouncer.addPropertyChangeListener(l);
  }

  public void addSelectionListener(SelectionListener l) {
    selectionAnnouncer.addSelectionListener(l);
  }

  /**
   * In task mode the margin is a fixed 50 pixels. Otherwise every row label from the range start
   * up to, but not including, the range end is formatted and measured. For example, 8:00 to 10:00
   * with 30-minute rows measures four labels; if the widest is 40 pixels and the padding is 8, the
   * result is 48. With no start date the margin is 0.
   */
  protected int calculateMarginWidth(GC gc) {
    if (taskMode) {
      return 50;

    } else if (getScheduleLayout().getDateRange().getStartDate() == null) {
      return 0;
    }

    ScheduleLayout layout = getScheduleLayout();
    // The start date is cloned because the loop moves currentDate forward in place and must not
    // change the layout's range.
    Date currentDate = (Date) layout.getDateRange().
      getStartDate().clone();
    Date endDate = layout.getDateRange().getEndDate();

    Duration rowDuration = layout.getRowDuration();
    DateFormat df = getRowTimeFormat();
    int maxWidth = 0;

    while (currentDate.before(endDate)) {
      String label = df.format(currentDate);
      currentDate.setTime(
        currentDate.getTime() + rowDuration.getTotalSeconds() * 1000
      );
      maxWidth = Math.max(maxWidth, gc.stringExtent(label).x);
    }

    return maxWidth + getMarginPadding();
  }

  public Point computeSize(int wHint, int hHint, boolean changed) {
    return getScheduleLayout().computeSize(
      this, wHint, hHint, changed
    );
  }

  /**
   * Returns the x position where the given column ends, or -1
   * when the column equals the number of columns.
   */
  public int getColumnX(int col) {
    if (col == getNumberOfColumns()) {
      return -1;
    }
    return getScheduleLayout().getColumnEnd(col);
  }

  public ScheduleItem[] getItems() {
    return (ScheduleItem[]) items.toArray(
      new ScheduleItem[items.size()]
    );
  }

  public Layout getLayout() {
    // Never return a null layout: create and install a
    //  ScheduleLayout on first access so dependent code
    //  needs no null checks.
    Layout result = super.getLayout();
    if (result == null) {
      result = new ScheduleLayout();
      setLayout(result);
    }
    return result;
  }

  public int getMarginPadding() {
    return f_marginPadding;
  }

  /**
   * Created on first request only; the fire and remove methods check for null, so with no
   * listeners no announcer exists.
   */
  public MouseAnnouncer getMouseAnnouncer() {
    if (mouseAnnouncer == null) {
      mouseAnnouncer = new MouseAnnouncer();
    }
    return mouseAnnouncer;
  }

  public DateFormat getRowTimeFormat() {
    return f_rowTimeFormat;
  }

  public ScheduleLayout getScheduleLayout() {
    return (ScheduleLayout) getLayout();
  }

  public Date getSelectedDate() {
    return f_selectedDate;
  }

  /**
   * Returns the selected items, or an empty array if
   * there is no selection.
   */
  public Widget[] getSelection() {
    checkWidget();

    int sz = selectedItems.size();
    if (sz > 0) {
      Widget[] result = new Widget[selectedItems.size()];
      // toArray fills the given array because it already has exactly the list's size.
      return (Widget[]) selectedItems.toArray(result);

    } else {
      return new Widget[0];
    }
  }

  public int getSelectionCount() {
    checkWidget();
    return selectedItems.size();
  }

  public int getSelectionIndex () {
    checkWidget();

    // Get the current selection (last selected item)
    int sz = selectedItems.size();
    if (sz == 0) {
      return -1;
    }

    // Now get the index of the item corresponding to
    //  the selection
    return items.indexOf(selectedItems.get(sz-1));
  }

  public int[] getSelectionIndices() {
    checkWidget();
    int sz = selectedItems.size();
    int[] result = new int[sz];
    for (int i = 0; i < sz; i++) {
      Item currentSel = (Item) selectedItems.get(i);
      result[i] = items.indexOf(currentSel);
    }
    return result;
  }

  public Color getTextColor() {
    return f_textColor;
  }

  public boolean isMouseListener(MouseListener l) {
    return mouseAnnouncer != null && mouseAnnouncer.isMouseListener(l);
  }

  public boolean isPropertyChangeListener(PropertyChangeListener l) {
    return changeAnnouncer.isPropertyChangeListener(l);
  }

  public boolean isTaskMode() {
    return taskMode;
  }

  /**
   * Item selection is single: the previous items are deselected before the new one is recorded,
   * and listeners then get the item's own event.
   */
  protected void itemSelected(SelectionEvent e) {
    // Clear the previous selection
    unselectAll();

    // Now that we know that an item was selected, we should set the
    //  mouse pointer to an arrow
    setCursor(arrowCursor);

    // Now add to our selected items cache
    selectedItems.add(e.item);

    // Notify selection listeners
    selectionAnnouncer.fireWidgetSelected(e);
  }

  protected void mouseDoubleClick(Event e) {
    if (e.button == 1) {
      if (mouseAnnouncer != null) {
        mouseAnnouncer.fireMouseDoubleClick(e);
      }
    }
  }

  protected void mouseDown(Event e) {
    if (e.button == 1) {
      if (mouseAnnouncer != null) {
        mouseAnnouncer.fireMouseDown(e);
      }
    }
  }

  /**
   * Order matters here: listeners see the raw mouse-up first, then the selection is cleared, the
   * I-beam cursor returns and focus is taken before the date under the pointer is worked out.
   */
  protected void mouseUp(Event e) {
    if (e.button == 1) { // left mouse button only

      // Forward event to listeners
      if (mouseAnnouncer != null) {
        mouseAnnouncer.fireMouseUp(e);
      }

      // Reset the visible selection
      unselectAll();

      // Set the mouse pointer back to an I-beam
      setCursor(iBeamCursor);

      // Get focus
      forceFocus();

      // Look up selected date for location
      ScheduleLayout layout = getScheduleLayout();
      int selCol = layout.getColumnForX(e.x);
      int selRow = layout.getRowForY(e.y);

      // We do nothing if there was no selection of a column
      if (selCol != -1) {
        // Fire notification message
        setSelectedDate(layout.getCellDate(selCol, selRow));
      }

      selectionAnnouncer.fireWidgetSelected(e);
    }
  }

  /**
   * Row times are drawn only outside task mode and only when a margin exists, such as one set by
   * updateMarginWidth.
   */
  protected void paintControl(PaintEvent e) {
    super.paintControl(e);
    if (!taskMode) {
      if (getMarginWidth() > 0) {
        paintRowTimes(e);
      }
    }
  }

  /**
   * Labels are right-aligned to x and roughly centred in each row, starting at the range start and
   * ending one column interval later. For example, with row height 20 and font height 14 the first
   * label is drawn at y 3, and the next ones at 23, 43 and so on; with margin width 48 and padding
   * 8, a label 40 pixels wide starts at x 4.
   */
  protected void paintRowTimes(PaintEvent e) {
    // Set up variables
    Duration rowDuration = getScheduleLayout().getRowDuration();
    int rowHeight = getRowHeight();
    int fontHeight = e.gc.getFontMetrics().getHeight();
    int x = getMarginWidth() - getMarginPadding() / 2;
    DateFormat df = getRowTimeFormat();
    // A font taller than the row would give a negative offset, so it is clamped to 0 and the text
    // starts at the row top.
    int yOffset = rowHeight - fontHeight;
    if (yOffset < 0) {
      yOffset = 0;
    }

    // Set up date calculation objects
    ScheduleLayout layout = getScheduleLayout();

    Date currentDate = (Date) getScheduleLayout().getDateRange().getStartDate().clone();
    Date endDate = new DateCalculator(layout.getCalendar()).add(
      currentDate, layout.getColumnInterval(), 1
    );

    // Set up drawing environment
    Color textColor = getTextColor();
    if (textColor != null) {
      e.gc.setForeground(textColor);
    }

    // Loop through rows and show each time as a label correctly aligned
    yOffset = yOffset / 2;
    while (currentDate.before(endDate)) {
      String label = df.format(currentDate);
      e.gc.drawString(
        label, x - e.gc.stringExtent(label).x, yOffset, true
      );

      currentDate.setTime(
        currentDate.getTime() + rowDuration.getTotalSeconds() * 1000
      );

      yOffset += rowHeight;
    }
  }

  /**
   * Hides the control instead of disposing it, so the same item can be given to add again. An
   * index outside the list makes items.get throw IndexOutOfBoundsException before anything
   * changes.
   */
  public void remove(int index) {
    ScheduleItem item = (ScheduleItem) items.get(index);
    Control control = item.getControl();
    Object layoutData = control.getLayoutData();
    if (layoutData instanceof SpreadsheetConstraints) {
      ((SpreadsheetConstraints) layoutData).hidden = true;
    }
    control.setVisible(false);
    items.remove(index);
  }

  public void remove(ScheduleItem item) {
    // An item not in the list gives index -1, which remove(int) passes to items.get.
    remove(items.indexOf(item));
  }

  public void removeMouseListener(MouseListener l) {
    if (mouseAnnouncer != null) {
      mouseAnnouncer.removeMouseListener(l);
    }
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    changeAnnouncer.removePropertyChangeListener(l);
  }

  public void removeSelectionListener(SelectionListener l) {
    selectionAnnouncer.removeSelectionListener(l);
  }

  /**
   * Any other layout, including null, is rejected, so the cast in getScheduleLayout holds.
   */
  public void setLayout(Layout layout) {
    if (!(layout instanceof ScheduleLayout)) {
      throw new IllegalArgumentException(
        "layout must be a ScheduleLayout");
    }
    super.setLayout(layout);
  }

  public void setMarginPadding(int marginPadding) {
    f_marginPadding = marginPadding;
  }

  /**
   * The margin width is kept both in the paper, which paints it, and in the layout, which places
   * items to its right.
   */
  public void setMarginWidth(int marginWidth) {
    super.setMarginWidth(marginWidth);
    getScheduleLayout().setMarginWidth(marginWidth);
  }

  public void setNumberOfColumns(int columns) {
    super.setNumberOfColumns(columns);
    getScheduleLayout().setNumberOfColumns(columns);
  }

  /**
   * Only the layout keeps the row duration; the margin and row labels read it back from there.
   */
  public void setRowDuration(Duration rowDuration) {
    getScheduleLayout().setRowDuration(rowDuration);
  }

  public void setRowHeight(int rowHeight) {
    super.setRowHeight(rowHeight);
    getScheduleLayout().setRowHeight(rowHeight);
  }

  public void setRowTimeFormat(DateFormat df) {
    f_rowTimeFormat = df;
  }

  public void setSelectedDate(Date date) {
    // Listeners are told only on a real change: setting the same date again does nothing, while a
    // null argument after a non-null date counts as a change.
    if (f_selectedDate == null ||
        !f_selectedDate.equals(date)) {

      // Keep a copy of the old date for the change event
      Date oldDate = (f_selectedDate != null) ?
                      (Date) f_selectedDate.clone() : null;

      // Set the current date
      f_selectedDate = date;

      // Let the layout update what's visible
      getScheduleLayout().setScheduleDate(date);

      // Notify listeners
      changeAnnouncer.firePropertyChange("selectedDate", oldDate,
        f_selectedDate);
    }

  }

  public void setTaskMode(boolean mode) {
    taskMode = mode;
  }

  public void setTextColor(Color color) {
    f_textColor = color;
  }

  public void showItem(ScheduleItem item) {
  }

  public void unselectAll() {
    // Each item is told to drop its own highlight before the list is cleared.
    for (Iterator itr = selectedItems.iterator(); itr.hasNext(); ) {
      ((ScheduleItem) itr.next()).setSelected(false);
    }
    selectedItems.clear();
  }

  public void updateMarginWidth() {
    // The GC is needed only to measure label widths and is disposed as soon as the margin is set.
    GC gc = new GC(this);
    setMarginWidth(calculateMarginWidth(gc));
    gc.dispose();
  }

  /**
   * Items and the two cursors are disposed together with the paper.
   */
  protected void widgetDisposed(DisposeEvent e) {
    for (Iterator itr = items.iterator(); itr.hasNext(); ) {
      ((ScheduleItem) itr.next()).dispose();
    }
    arrowCursor.dispose();
    iBeamCursor.dispose();
  }
}
