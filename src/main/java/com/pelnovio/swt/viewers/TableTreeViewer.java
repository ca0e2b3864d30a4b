package com.pelnovio.swt.viewers;

import com.pelnovio.swt.events.EditAnnouncer;
import com.pelnovio.swt.events.EditEvent;
import com.pelnovio.swt.events.EditListener;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeEditor;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * A concrete viewer based on an SWT <code>TableTree</code> control.
 */
public class TableTreeViewer extends org.eclipse.jface.viewers.TableTreeViewer
    implements IEditingViewer
{

    /**
     * Created on the first addEditListener, getEditAnnouncer or editItem call; the editor's
     * listeners read this field directly when they fire their events.
     */
    private EditAnnouncer editAnnouncer;
    private boolean editing = false;
    private boolean editingEnabled = false;
    /**
     * Item that was the single selection at the previous mouse-up; a second click on it starts
     * editing.
     */
    private TableTreeItem lastItemSelected;


    /**
     * Constructor for TableTreeViewer.
     * @param parent org.eclipse.swt.widgets.Composite
     */
    public TableTreeViewer(Composite parent) {
        super(parent);
        initialize();
    }


/**
 * Constructor for TableTreeViewer.
 * @param parent
 * @param style
 */
public TableTreeViewer (Composite parent, int style)
{
    super(parent, style);
    initialize ();
}


    /**
     * Constructor for TableTreeViewer.
     * @param tree
     */
    public TableTreeViewer(TableTree tree)
    {
        super(tree);
        initialize();
    }

    /**
     * Adds an <code> EditListener </code> object to a list
     * of those registered to receive an event from an
     * <code> EditingViewer </code> object.
     * @param listener - <code> EditListener </code> object
     *  directed to receive the specified event.
     */
    public void addEditListener(EditListener listener)
    {
        getEditAnnouncer().addEditListener(listener);
        // Registering a listener also turns on click-to-edit.
        setEditingEnabled(true);
    }

    /**
     * Begins the process of editing a specified <code> item </code>
     * contained in an <code> EditingViewer </code> object.
     * @param item - Item to be edited.
     * @see Item
     */
    public void editItem(Item item)
    {
        if (item == null)
            throw (new NullPointerException("item is null"));

        // Throws ClassCastException when the item is not a TableTreeItem.
        final TableTreeItem tableTreeItem = (TableTreeItem) item;
        final TableTree tree = getTableTree();
        Color blackColor = tree.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        // Each call builds its own editor, composite and text; they are released when the session
        // ends by focus loss, Return or Escape.
        final TableTreeEditor editor = new TableTreeEditor(tree);

        final Composite composite = new Composite(tree, SWT.NONE);
        composite.setBackground(blackColor);
        final Text text = new Text(composite, SWT.NONE);

        // Inset the text by one pixel so the composite's background forms a border
        composite.addListener(SWT.Resize, new Listener()
        {
            public void handleEvent(Event e)
            {
                Rectangle rect = composite.getClientArea();
                // For a 100 by 20 client area at (0, 0) the text sits at (1, 1) with size 98 by
                // 18.
                text.setBounds(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
            }
        });

        Listener textListener = new Listener()
        {
            public void handleEvent(final Event event)
            {
                switch (event.type)
                {
                    case SWT.FocusOut :
            // Losing focus commits the text, the same as Return.
            editing = false;
                        tableTreeItem.setText(text.getText());
                        EditEvent ev = new EditEvent(event);
                        ev.widget = tableTreeItem;
                        editAnnouncer.fireEditingAccepted(ev);
                        // The composite is disposed, then the editor is detached from it and
                        // disposed.
                        composite.dispose();
                        editor.setEditor(null);
                        editor.dispose();
                        break;
                    case SWT.Verify :
                        // Widen the editor to fit the text as it will read after this change
                        String currentText = text.getText();
                        // start and end bound the replaced range and event.text is the insertion.
                        // For "abc" with start 1, end 2 and text "XY" the measured string is
                        // "aXYc".
                        String stringBegin = currentText.substring(0, event.start);
                        String stringEnd = currentText.substring(event.end, currentText.length());
                        // The GC holds a native resource, so it is disposed right after measuring.
                        GC gc = new GC(text);
                        Point point =
                            gc.textExtent(
                                new StringBuffer(stringBegin)
                                    .append(event.text)
                                    .append(stringEnd)
                                    .toString());
                        gc.dispose();
                        Point size = text.computeSize(point.x, SWT.DEFAULT);
                        editor.horizontalAlignment = SWT.LEFT;
                        Rectangle rect = tableTreeItem.getBounds(0);
                        Rectangle artv = tree.getClientArea();
                        // The editor is at least as wide as column 0 of the item, plus 2 for the
                        // border pixels, then capped at the space from the cell's left edge to the
                        // client area's right edge. For text needing 150, a cell 80 wide at x 40
                        // and a client area 120 wide at x 0: the max gives 152, the cap gives 80.
                        editor.minimumWidth = Math.max(size.x, rect.width) + 2;
                        int left = rect.x;
                        int right = artv.x + artv.width;
                        editor.minimumWidth = Math.min(editor.minimumWidth, right - left);
                        editor.layout();
                        break;
                  case SWT.Traverse:
                         switch (event.detail)
                            {
                                // Return commits the text and Escape discards it; both end the
                                // session.
                                case SWT.TRAVERSE_ESCAPE:
                                case SWT.TRAVERSE_RETURN:
                                    editing = false;
                                    EditEvent evt = new EditEvent(event);
                                        evt.widget = tableTreeItem;
                                        if (event.detail == SWT.TRAVERSE_RETURN)
                                        {
                                            tableTreeItem.setText(text.getText());
                                            editAnnouncer.fireEditingAccepted(evt);
                                        }
                                        else
                                            editAnnouncer.fireEditingCanceled(evt);

                                        composite.dispose();
                                        editor.setEditor(null);
                                        editor.dispose();
                                        // Cancels the traversal, so the key does not move focus or
                                        // reach the parent.
                                        event.doit = false;
                                    break;
                            }
                        break;

                }
            }
        };
        text.addListener(SWT.FocusOut, textListener);
        text.addListener(SWT.Traverse, textListener);
        text.addListener(SWT.Verify, textListener);

        editor.setEditor(composite, tableTreeItem, 0);
        // The Verify listener is already attached, so setting the initial text also sizes the
        // editor.
        text.setText(tableTreeItem.getText());
        text.selectAll();
        text.setFocus();
        editing = true;

        getEditAnnouncer().fireEditingBegan(new EditEvent(tableTreeItem));

    }

    /**
     * Begins the process of editing the selected
     * object in an <code> EditingViewer </code> object.
     */
    public void editSelectedItem() {

        IStructuredSelection selection = (IStructuredSelection) getSelection();

        // Nothing happens for an empty or multiple selection.
        if (selection.size() == 1) {
            Object item = selection.getFirstElement();
            Widget i = findItem(item);
            // findItem returns null for an element without an item, and editItem then throws
            // NullPointerException.
            editItem((TableTreeItem) i);
        }
    }

    /**
     * Returns the item for the given element. This may be the item which is
     * currently displaying the given element or one of the items which are
     * currently unused. The item returned by this methods is not necessarily
     * visible. This is also the <code>Item</code> used for internal
     * purposes.
     * <p>
     * This method is intended to be used by item providers (those
     * who override the method <code>doFindInputItem</code>).
     * </p>
     *
     * @param element element
     * @return the item for the element, or <code>null</code> if not found
     */
    public TableTreeItem findTableTreeItem(Object element) {
        return (TableTreeItem) super.findItem(element);
    }

    /**
     * Returns the edit announcer.
     * @return EditAnnouncer
     */
    public EditAnnouncer getEditAnnouncer() {
        if (editAnnouncer == null)
            editAnnouncer = new EditAnnouncer();
        return editAnnouncer;
    }

    /**
     * Initialization method common to all constructors
     */
    private void initialize() {
        final Widget tree = getTableTree();

        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                lastItemSelected = null;
            }
        };

        // Focus loss, expand and collapse forget the remembered item, so the next click only
        // selects.
        tree.addListener(SWT.FocusOut, listener);
        tree.addListener(SWT.Expand, listener);
        tree.addListener(SWT.Collapse, listener);
        
        // A second click on an already selected item starts editing it
        tree.addListener(SWT.MouseUp, new Listener()
        {
            public void handleEvent(Event event) {
                TableTreeItem[] selected = getTableTree().getSelection();
                if (selected.length == 1)
                {
                    TableTreeItem item = selected[0];
                    // Editing needs the same single item selected on two successive mouse-ups; the
                    // first only records it.
                    if (isEditingEnabled() && item == lastItemSelected) {
                        editItem(item);
                    }
                    // Recorded whether or not editing is enabled.
                    lastItemSelected = item;
                }
            }
        });
    }

    /**
     * Returns <code> true </code> if an editing session
     * is underway.
     * @return Boolean value indicating <code> true </code> if
     * a <code> TableTreeViewer </code> object is 
     * being edited.
     */
    public boolean isEditing() {
        return editing;
    }

    /**
     * Returns <code> true </code> if an editing session
     * is allowed to take place.
     * @return Boolean value indicating <code> true </code> if
     * a <code> TableTreeViewer </code> object is
     * enabled for editing.
     */
    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    /**
     * Determines whether the specified
     * <code> EditListener </code> object
     * is registered with the <code> EditingViewer </code> object.
     * @param listener - <code> EditListener </code> object
     *  directed to receive the specified event.
     * @return Boolean value indicating <code> true </code> if
     * an <code> EditListener </code> object is registered.
     */
    public boolean isEditListener(EditListener listener) {
        // Returns false without creating the announcer.
        return ((editAnnouncer != null) && editAnnouncer.isEditListener(listener));
    }

    /**
     * Removes a specified <code> EditListener </code> object
     * from a list of listeners registered to receive an
     * event from an <code> EditingViewer </code> object.
     * @param listener - <code> EditListener </code> object
     *  directed to receive the specified event.
     */
    public void removeEditListener(EditListener listener) {
        // Does nothing while the announcer has not been created.
        if (editAnnouncer != null)
            editAnnouncer.removeEditListener(listener);
    }

    /**
     * Sets the <code> TableTreeViewer </code> editing
     * property.
     * @param value - Boolean value
     */
    public void setEditing(boolean value) {
        // Only sets the flag; no editor is opened or closed.
        editing = value;
    }

    /**
     * Disables or enables the ability to do editing
     * with a <code> TableTreeViewer </code> object.
     * @param value - Boolean value indicating <code> true </code> if
     * a <code> TableTreeViewer </code> object can be
     * edited.
     */
    public void setEditingEnabled(boolean value) {
        // Gates only the click-to-edit path; editItem does not check it. addEditListener sets it
        // to true.
        editingEnabled = value;
    }
}
