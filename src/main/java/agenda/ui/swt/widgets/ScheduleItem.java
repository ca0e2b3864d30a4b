package agenda.ui.swt.widgets;

import com.pelnovio.swt.events.ControlAnnouncer;
import com.pelnovio.swt.events.EditAnnouncer;
import com.pelnovio.swt.events.EditEvent;
import com.pelnovio.swt.events.EditListener;
import com.pelnovio.swt.events.FocusAnnouncer;
import com.pelnovio.swt.events.KeyAnnouncer;
import com.pelnovio.swt.events.MouseAnnouncer;
import com.pelnovio.swt.events.SelectionAnnouncer;
import com.pelnovio.swt.layouts.SpreadsheetLayout;
import com.pelnovio.swt.widgets.Border;
import com.pelnovio.swt.widgets.BorderResizeAdaptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * An item on a SchedulePaper, shown as a text editor inside a resizable border.
 */
public class ScheduleItem extends Item {

    // Thickness of a selected item's border.
    public static final int SELECTED_BORDER_THICKNESS = 4;

    // Thickness of an unselected item's border.
    public static final int UNSELECTED_BORDER_THICKNESS = 2;

    // Control event broadcaster.
    private ControlAnnouncer controlAnnouncer;

    // Edit event broadcaster.
    private EditAnnouncer editAnnouncer;

    // Focus event broadcaster.
    private FocusAnnouncer focusAnnouncer;

    // Key event broadcaster.
    private KeyAnnouncer keyAnnouncer;

    // Mouse event broadcaster.
    private MouseAnnouncer mouseAnnouncer;

    // Selection event broadcaster.
    private SelectionAnnouncer selectionAnnouncer;

    // Whether the ScheduleItem is currently being edited.
    private boolean editing;

    // Whether the ScheduleItem is currently selected.
    private boolean selected;

    // Background color of the control (not being edited).
    private Color background;

    // Background color of the control (being edited).
    private Color editingBackground;

    // Foreground color of the control (not being edited).
    private Color foreground;

    // Foreground color of the control (being edited).
    private Color editingForeground;

    // Selection background color of the textEditor (being edited).
    private Color editingSelectionBackground;

    // Selection foreground color of the textEditor (being edited).
    private Color editingSelectionForeground;

    // Context menu of the textEditor (not being edited).
    private Menu contextMenu;

    // Context menu of the textEditor (being edited).
    private Menu editingContextMenu;

    // Cursor of the textEditor (not being edited).
    private Cursor cursor;

    // Cursor of the textEditor (being edited).
    private Cursor editingCursor;

    // Border draws around the text editor and handles its resizing.
    private Border border;

    // Parent SchedulePaper.
    private SchedulePaper parent;

    // Text editor.
    private StyledText textEditor;

    // Whether the I-beam cursor is shown while the item is selected.
    private boolean iBeamUsedWhenSelected = false;

    /**
     * Constructs a ScheduleItem.
     *
     * @param parent The parent SchedulePaper.
     * @param style  The style of the ScheduleItem.
     */
    public ScheduleItem(Composite parent, int style) {
        super(parent, style);

        // The parent must be a SchedulePaper, or this cast throws ClassCastException. It has to
        // run before getPaper() is used below.
        this.parent = (SchedulePaper) parent;
        Display display = parent.getDisplay();

        controlAnnouncer = new ControlAnnouncer();
        editAnnouncer = new EditAnnouncer();
        focusAnnouncer = new FocusAnnouncer();
        keyAnnouncer = new KeyAnnouncer();
        mouseAnnouncer = new MouseAnnouncer();
        selectionAnnouncer = new SelectionAnnouncer();

        // System colors belong to the Display and are not disposed in widgetDisposed, unlike the
        // two cursors.
        background = display.getSystemColor(SWT.COLOR_CYAN);
        foreground = display.getSystemColor(SWT.COLOR_BLACK);

        SpreadsheetLayout scheduleLayout = getPaper().getScheduleLayout();
        int rowHeight = scheduleLayout.getRowHeight();

        // Create the border.
        border = new Border(parent, SWT.NONE);
        border.setBackground(background);
        border.setMargins(4, 4, 0, 0);
        // The item is never shorter than one row.
        border.setMinimumHeight(rowHeight);
        border.setBorderThickness(UNSELECTED_BORDER_THICKNESS);
        border.setResizeEnabled(Border.TOP | Border.BOTTOM, true);

        // Resizing snaps to whole rows.
        border.setResizeListener(new BorderResizeAdaptor() {
            public int constrainAdjustment(Border b, int newPosition, int delta) {
                // Rounds the drag toward zero to a whole number of rows, e.g. with a row height of
                // 20 a delta of 47 becomes 40 and -47 becomes -40. The row height is read on every
                // call so a changed layout takes effect. A row height of 0 would throw
                // ArithmeticException.
                return delta - delta % getPaper().getScheduleLayout()
                        .getRowHeight();
            }

            public void controlMoved(ControlEvent e) {
                // Listeners receive the item as the source, not the border.
                e.widget = ScheduleItem.this;
                controlAnnouncer.fireControlMoved(e);
            }

            public void controlResized(ControlEvent e) {
                e.widget = ScheduleItem.this;
                controlAnnouncer.fireControlResized(e);
            }
        });

        // Create the text editor.
        textEditor = new StyledText(border, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);

        // Context menu and cursor information.
        editingContextMenu = null;

        // These cursors are owned by this item and are disposed in widgetDisposed.
        cursor = new Cursor(display, SWT.CURSOR_ARROW);
        editingCursor = new Cursor(display, SWT.CURSOR_IBEAM);

        // These defaults must be captured before the non-editing colors below overwrite them,
        // since beginEditing restores exactly these values.
        editingForeground = textEditor.getForeground();
        editingBackground = textEditor.getBackground();
        editingSelectionForeground = textEditor.getSelectionForeground();
        editingSelectionBackground = textEditor.getSelectionBackground();

        // Start in non-editing look with the caret hidden.
        textEditor.setBackground(background);
        textEditor.setForeground(foreground);
        // Selection colors equal the normal colors so selected text looks unselected while not
        // editing.
        textEditor.setSelectionBackground(background);
        textEditor.setSelectionForeground(foreground);

        textEditor.setCursor(cursor);
        // Without a visible caret the item reads as a label until editing starts.
        textEditor.getCaret().setVisible(false);

        // Enter accepts and Escape cancels editing.
        textEditor.addVerifyKeyListener(new VerifyKeyListener() {
            public void verifyKey(VerifyEvent e) {
                ScheduleItem.this.verifyKey(e);
            }
        });

        // Register KeyDown listener.
        border.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event e) {
                // Key events come from the border, which holds focus whenever the item is selected
                // but not being edited.
                KeyEvent keyEvent = new KeyEvent(e);
                keyEvent.widget = ScheduleItem.this;
                keyAnnouncer.fireKeyPressed(keyEvent);
            }
        });

        // Register KeyUp listener.
        border.addListener(SWT.KeyUp, new Listener() {
            public void handleEvent(Event e) {
                KeyEvent keyEvent = new KeyEvent(e);
                keyEvent.widget = ScheduleItem.this;
                keyAnnouncer.fireKeyReleased(keyEvent);
            }
        });

        // Register MouseDown listeners.
        textEditor.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event e) {
                mouseDown(e);
                // StyledText detects a drag only inside its text selection, so an item that is not
                // being edited detects its own drag for the drag source on the editor.
                if (!isEditing()) textEditor.dragDetect(e);
            }
        });

        border.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event e) {
                mouseDown(e);
            }
        });

        // Register MouseUp listeners.
        textEditor.addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event e) {
                mouseUp(e);
            }
        });

        border.addListener(SWT.MouseUp, new Listener() {
            public void handleEvent(Event e) {
                mouseUp(e);
            }
        });

        // Register MouseDoubleClick listeners.
        textEditor.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                ScheduleItem.this.mouseDoubleClick(e);
            }
        });

        border.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                ScheduleItem.this.mouseDoubleClick(e);
            }
        });

        // Register FocusListeners.
        textEditor.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                e.widget = ScheduleItem.this;
                focusAnnouncer.fireFocusGained(e);
            }

            public void focusLost(FocusEvent e) {
                // Focus moving from the editor to the border stays inside this item, so no
                // focus-lost is announced. endEditing relies on this when it hands focus to the
                // border.
                if (!border.isFocusControl()) {
                    e.widget = ScheduleItem.this;
                    focusAnnouncer.fireFocusLost(e);
                }
            }
        });

        // Register a DisposeListener.
        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ScheduleItem.this.widgetDisposed(e);
            }
        });

        // Add to paper.
        this.parent.add(this);
    }

    /**
     * Adds a ControlListener to the ScheduleItem.
     *
     * @param listener A ControlListener.
     */
    public void addControlListener(ControlListener listener) {
        controlAnnouncer.addControlListener(listener);
    }

    /**
     * Adds an EditListener to the ScheduleItem.
     *
     * @param listener The object which will listen for edit events.
     */
    public void addEditListener(EditListener listener) {
        editAnnouncer.addEditListener(listener);
    }

    /**
     * Adds a FocusListener to the ScheduleItem.
     *
     * @param listener The object which will listen for focus events.
     */
    public void addFocusListener(FocusListener listener) {
        focusAnnouncer.addFocusListener(listener);
    }

    /**
     * Adds a KeyListener to the ScheduleItem.
     *
     * @param listener A KeyListener.
     */
    public void addKeyListener(KeyListener listener) {
        keyAnnouncer.addKeyListener(listener);
    }

    /**
     * Adds a MouseListener to the ScheduleItem.
     *
     * @param listener The object which will listen for mouse events.
     */
    public void addMouseListener(MouseListener listener) {
        mouseAnnouncer.addMouseListener(listener);
    }

    /**
     * Adds a SelectionListener to the ScheduleItem.
     *
     * @param listener The object which will listen for selection events.
     */
    public void addSelectionListener(SelectionListener listener) {
        selectionAnnouncer.addSelectionListener(listener);
    }

    /**
     * Put the ScheduleItem in edit mode.
     */
    public void beginEditing() {
        // The guard keeps a second call from saving the editing menu, which is null, as the normal
        // menu and losing the real one.
        if (!editing) {
            // The normal menu is saved here rather than in the constructor, so a menu set on the
            // editor while not editing is the one endEditing restores.
            contextMenu = textEditor.getMenu();
            editing = true;

            border.setBackground(editingBackground);
            // Resizing is turned off for the whole edit and turned back on by endEditing.
            border.setResizeEnabled(Border.TOP | Border.BOTTOM, false);

            // Make the caret visible and change the cursor.
            textEditor.getCaret().setVisible(true);
            textEditor.setCursor(editingCursor);
            textEditor.setMenu(editingContextMenu);

            // Change colors.
            textEditor.setBackground(editingBackground);
            textEditor.setForeground(editingForeground);
            textEditor.setSelectionBackground(editingSelectionBackground);
            textEditor.setSelectionForeground(editingSelectionForeground);

            textEditor.setEditable(true);
            // Focus moves to the editor so typed keys reach it at once.
            textEditor.forceFocus();
        }
    }

    /**
     * Exit edit mode.
     */
    public void endEditing() {
        if (editing) {
            editing = false;

            // Reverse changes.
            border.setBackground(background);
            border.setResizeEnabled(Border.TOP | Border.BOTTOM, true);

            // Turn off the caret, revert cursor to normal.
            textEditor.getCaret().setVisible(false);
            textEditor.setCursor(cursor);
            textEditor.setMenu(contextMenu);

            // Return colors to normal.
            textEditor.setBackground(background);
            textEditor.setForeground(foreground);
            textEditor.setSelectionBackground(background);
            textEditor.setSelectionForeground(foreground);

            textEditor.setEditable(false);
            // Focus returns to the border, whose KeyDown and KeyUp listeners announce keys for the
            // item.
            border.forceFocus();
        }
    }

    /**
     * Gets the background color of the item.
     *
     * @return The background color of the item.
     */
    public Color getBackground() {
        // While editing this returns the editing background, not the color set through
        // setBackground.
        return textEditor.getBackground();
    }

    /**
     * Gets a reference to the border encompassing the textEditor.
     *
     * @return A reference to the border encompassing the textEditor.
     */
    public Border getBorder() {
        return border;
    }

    /**
     * Gets a reference to the border encompassing the textEditor.
     *
     * @return A reference to the border encompassing the textEditor.
     */
    public Control getControl() {
        return border;
    }

    /**
     * Returns the <code>Display</code> of the parent paper.
     *
     * @return the receiver's display
     *
     * @exception SWTException ERROR_WIDGET_DISPOSED - if there is no parent paper
     */
    public Display getDisplay() {
        // Raises SWT's widget-disposed error instead of a NullPointerException when there is no
        // paper.
        if (parent == null) {
            SWT.error(SWT.ERROR_WIDGET_DISPOSED);
        }
        return parent.getDisplay();
    }

    /**
     * Gets the foreground color of the item.
     *
     * @return The foreground color of the item.
     */
    public Color getForeground() {
        return textEditor.getForeground();
    }

    /**
     * Gets the parent paper of this item.
     */
    public SchedulePaper getPaper() {
        return parent;
    }

    /**
     * Gets the text contained in the textEditor.
     *
     * @return The text contained in the textEditor.
     */
    public String getText() {
        return textEditor.getText();
    }

    /**
     * Gets a reference to the text editor.
     *
     * @return A reference to the text editor.
     */
    public StyledText getTextEditor() {
        return textEditor;
    }

    /**
     * Checks if a ControlListener is present on this ScheduleItem.
     *
     * @param listener The ControlListener to check.
     *
     * @return <code>true</code> if the ControlListener is present -
     *         <code>false</code> otherwise.
     */
    public boolean isControlListener(ControlListener listener) {
        return controlAnnouncer.isControlListener(listener);
    }

    /**
     * Checks if the ScheduleItem is currently being edited.
     *
     * @return <code>true</code> if the ScheduleItem is currently being edited -
     *         <code>false</code> otherwise.
     */
    public boolean isEditing() {
        return editing;
    }

    /**
     * Asks the edit announcer whether the EditListener is present;
     * the answer is not returned.
     *
     * @param listener The EditListener to check.
     */
    public void isEditListener(EditListener listener) {
        editAnnouncer.isEditListener(listener);
    }

    /**
     * Checks if a FocusListener is present on this ScheduleItem.
     *
     * @param listener The FocusListener to check.
     *
     * @return <code>true</code> if the FocusListener is present -
     *         <code>false</code> otherwise.
     */
    public boolean isFocusListener(FocusListener listener) {
        return focusAnnouncer.isFocusListener(listener);
    }

    /**
     * Returns whether the I-beam cursor is shown instead of the arrow cursor
     * while the item is selected.
     */
    public boolean isIBeamUsedWhenSelected() {
        return iBeamUsedWhenSelected;
    }

    /**
     * Asks the key announcer whether the KeyListener is present;
     * the answer is not returned.
     *
     * @param listener The KeyListener to check.
     */
    public void isKeyListener(KeyListener listener) {
        keyAnnouncer.isKeyListener(listener);
    }

    /**
     * Asks the mouse announcer whether the MouseListener is present;
     * the answer is not returned.
     *
     * @param listener The MouseListener to check.
     */
    public void isMouseListener(MouseListener listener) {
        mouseAnnouncer.isMouseListener(listener);
    }

    /**
     * Checks if the ScheduleItem is selected.
     *
     * @return <code>true</code> if the ScheduleItem is selected - <code>false</code>
     *         otherwise.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Asks the selection announcer whether the SelectionListener is present;
     * the answer is not returned.
     *
     * @param listener The SelectionListener to check.
     */
    public void isSelectionListener(SelectionListener listener) {
        selectionAnnouncer.isSelectionListener(listener);
    }

    /**
     * Returns the visibility state of the item's border control.
     *
     * @return the receiver's visibility state.
     */
    public boolean isVisible() {
        return getControl().isVisible();
    }

    /**
     * Handles SWT.MouseDoubleClick events for the receiver.
     *
     * @param e The double-click event.
     */
    protected void mouseDoubleClick(MouseEvent e) {
        // While editing, mouse events belong to the text editor and are not passed on as item
        // events.
        if (!isEditing()) {
            e.widget = this;
            mouseAnnouncer.fireMouseDoubleClick(e);
        }
    }

    /**
     * Handles SWT.MouseDown events for the receiver.
     *
     * @param e The mouse down event.
     */
    protected void mouseDown(Event e) {
        if (!isEditing()) {
            // Focus goes to the border so key events keep reaching the item's listeners.
            border.setFocus();
            // The widget is set before the MouseEvent and SelectionEvent are built from this
            // event, so both carry the item.
            e.widget = this;
            mouseAnnouncer.fireMouseDown(new MouseEvent(e));

            // A selection event fires only when the item goes from unselected to selected.
            // Clicking an item that is already selected fires none.
            if (!isSelected()) {
                setSelected(true);

                SelectionEvent selectionEvent = new SelectionEvent(e);
                selectionEvent.item = this;

                selectionAnnouncer.fireWidgetSelected(selectionEvent);
            }
        }
    }

    /**
     * Handles SWT.MouseUp events for the receiver.
     *
     * @param e The mouse up event.
     */
    protected void mouseUp(Event e) {
        if (!isEditing()) {
            e.widget = this;
            mouseAnnouncer.fireMouseUp(new MouseEvent(e));
        }
    }

    /**
     * Removes a ControlListener from the ScheduleItem.
     *
     * @param listener A ControlListener.
     */
    public void removeControlListener(ControlListener listener) {
        controlAnnouncer.removeControlListener(listener);
    }

    /**
     * Removes an EditListener from the ScheduleItem.
     *
     * @param listener The object which listens for edit events.
     */
    public void removeEditListener(EditListener listener) {
        editAnnouncer.removeEditListener(listener);
    }

    /**
     * Removes a FocusListener from the ScheduleItem.
     *
     * @param listener The object which listens for focus events.
     */
    public void removeFocusListener(FocusListener listener) {
        focusAnnouncer.removeFocusListener(listener);
    }

    /**
     * Removes a KeyListener from the ScheduleItem.
     *
     * @param listener A KeyListener.
     */
    public void removeKeyListener(KeyListener listener) {
        keyAnnouncer.removeKeyListener(listener);
    }

    /**
     * Removes a MouseListener from the ScheduleItem.
     *
     * @param listener The object which listens for mouse events.
     */
    public void removeMouseListener(MouseListener listener) {
        mouseAnnouncer.removeMouseListener(listener);
    }

    /**
     * Removes a SelectionListener from the ScheduleItem.
     *
     * @param listener The object which listens for selection events.
     */
    public void removeSelectionListener(SelectionListener listener) {
        selectionAnnouncer.removeSelectionListener(listener);
    }

    /**
     * Sets the background color of the ScheduleItem.
     */
    public void setBackground(Color color) {
        // Store the background.
        background = color;

        // This applies at once, also while editing, when it replaces the editing background until
        // endEditing.
        border.setBackground(background);
        textEditor.setBackground(background);
        textEditor.setSelectionBackground(background);
    }

    /**
     * Sets the editing cursor if the parameter is true, otherwise
     * sets the non-editing cursor.
     *
     * @param value Whether to set the editing cursor.
     */
    public void setEditingCursor(boolean value) {
        Cursor c = (value ? editingCursor : cursor);
        textEditor.setCursor(c);
    }

    /**
     * Sets the foreground color of the ScheduleItem.
     */
    public void setForeground(Color color) {
        // Store the foreground.
        foreground = color;

        // The border keeps its own background, so only the editor text changes.
        textEditor.setForeground(foreground);
        textEditor.setSelectionForeground(foreground);
    }

    /**
     * Sets whether the I-beam cursor is shown instead of the arrow cursor
     * while the item is selected.
     */
    public void setIBeamUsedWhenSelected(boolean value) {
        iBeamUsedWhenSelected = value;
    }

    /**
     * Selects or deselect this item.
     *
     * @param value Whether the item is selected.
     */
    public void setSelected(boolean value) {
        if (selected != value) {
            selected = value;

            // The cursor changes only if the I-beam option is on at selection time. Changing the
            // option later does not update the cursor already shown.
            if (isIBeamUsedWhenSelected()) {
                setEditingCursor(selected);
            }
            Border border = getBorder();
            // A selected item gets a thicker border, 4 against 2.
            border.setBorderThickness(selected ? SELECTED_BORDER_THICKNESS
                                      : UNSELECTED_BORDER_THICKNESS);

            if (selected) {
                getBorder().forceFocus();
            }
        }
    }

    /**
     * Sets the text contained in the textEditor.
     *
     * @param text The text contained in the textEditor.
     */
    public void setText(String text) {
        super.setText(text);
        // The caret position is saved and restored around the editor text change. Item also keeps
        // its own copy through super.setText, but getText reads the editor.
        int caretOffset = textEditor.getCaretOffset();
        textEditor.setText(text);
        textEditor.setCaretOffset(caretOffset);
    }

    /**
     * Sets the visibility state of the item's border control.
     *
     * @param visible the new visibility state.
     */
    public void setVisible(boolean visible) {
        getControl().setVisible(visible);
    }

    /**
     * Handles VerifyKey events for the receiver.
     *
     * @param e The verify event.
     */
    protected void verifyKey(VerifyEvent e) {
        // This runs whether or not the item is editing. When not editing, endEditing does nothing
        // but the accepted or canceled event is still fired.
        if (e.character == SWT.CR || e.character == SWT.ESC) {
            // Editing ends before the event fires, so listeners already see isEditing() as false.
            endEditing();

            // Cancels the key so Enter inserts no line break and Escape reaches no other handler.
            e.doit = false;

            if (e.character == SWT.CR) {
                editAnnouncer.fireEditingAccepted(new EditEvent(e));
            } else {
                editAnnouncer.fireEditingCanceled(new EditEvent(e));
            }
        }
    }

    /**
     * Handles the dispose of the receiver.
     *
     * @param e The dispose event.
     */
    protected void widgetDisposed(DisposeEvent e) {
        // The editor is disposed before the border that contains it, and the cursors created in
        // the constructor go with them. The colors are not owned here.
        textEditor.dispose();
        border.dispose();
        cursor.dispose();
        editingCursor.dispose();

        // After disposal, any method that reaches the editor or the border throws
        // NullPointerException.
        textEditor = null;
        border = null;
    }
}
