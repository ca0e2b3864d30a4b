package com.pelnovio.swt.viewers;

import com.pelnovio.swt.events.EditAnnouncer;
import com.pelnovio.swt.events.EditEvent;
import com.pelnovio.swt.events.EditListener;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

/**
 * A concrete viewer based on an SWT <code>Tree</code>
 * control.
 * @see TreeViewer
 */
public class TreeViewer   extends org.eclipse.jface.viewers.TreeViewer
    implements IEditingViewer
{

    /**
     * Created on the first addEditListener or editItem call; the editor's listeners read this field
     * directly when they fire their events.
     */
    private EditAnnouncer editAnnouncer;
    private boolean editing = false;
    private boolean editingEnabled = false;
    /**
     * Item that was the single selection at the previous mouse-up; clicking it again starts
     * editing.
     */
    private TreeItem lastItemSelected;


    /**
     * Constructor for TreeViewer.
      * @param parent Composite
     */
    public TreeViewer(Composite parent)
    {
        super(parent);
        initialize();
    }

    /**
     * Constructor for TreeViewer.
      * @param parent Composite
     * @param style int
     */
    public TreeViewer(Composite parent, int style)
    {
        super(parent, style);
        initialize();
    }

    /**
     * Constructor for TreeViewer.
     * @param tree Tree
     */
    public TreeViewer(Tree tree)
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

        // Throws ClassCastException when the item is not a TreeItem.
        final TreeItem treeItem = (TreeItem) item;
        final Tree tree = getTree();
        Color blackColor = tree.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        // Each call builds its own editor, composite and text; they are released when the session
        // ends by Return, Escape or focus loss.
        final TreeEditor editor = new TreeEditor(tree);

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
                // 18, leaving a one-pixel black frame.
                text.setBounds(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
            }
        });

        Listener textListener = new Listener()
        {
            public void handleEvent (final Event event)
            {
                switch (event.type)
                    {

                    case SWT.Traverse:
                        switch (event.detail)
                            {
                                // Return commits the text and Escape discards it; both end the
                                // session.
                                case SWT.TRAVERSE_ESCAPE:
                                case SWT.TRAVERSE_RETURN:
                                    editing = false;
                                    EditEvent evt = new EditEvent(event);
                                        evt.widget = treeItem;
                                        if (event.detail == SWT.TRAVERSE_RETURN)
                                        {
                                            treeItem.setText(text.getText());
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

                        case SWT.FocusOut :
                            // Losing focus commits the text, the same as Return. A dialog that
                            // an accepted Return opens takes the focus after the session ended.
                            if (!editing)
                                break;
                            editing = false;
                            treeItem.setText (text.getText());
                            EditEvent ev = new EditEvent(event);
                            ev.widget = treeItem;
                            editAnnouncer.fireEditingAccepted(ev);
                            // The composite is disposed, then the editor is detached from it and
                            // disposed.
                            composite.dispose();
                            editor.setEditor(null);
                            editor.dispose();

                            break;

                        case SWT.Verify:
                            // Widen the editor to fit the text as it will read after this change
                            String currentText = text.getText();
                            // start and end bound the replaced range and event.text is the
                            // insertion. For "abc" with start 0, end 1 and text "Z" the measured
                            // string is "Zbc".
                            String stringBegin = currentText.substring(0, event.start);
                            String stringEnd = currentText.substring(event.end, currentText.length());
                            // The GC holds a native resource, so it is disposed right after
                            // measuring.
                            GC gc = new GC(text);
                            Point point = gc.textExtent(new StringBuffer(stringBegin).append(event.text).append(stringEnd).toString());
                            gc.dispose();
                            Point size = text.computeSize(point.x, SWT.DEFAULT);
                            editor.horizontalAlignment = SWT.LEFT;
                            // Uses the bounds of the whole tree item.
                            Rectangle rect = treeItem.getBounds();
                            Rectangle artv = tree.getClientArea();
                            // The editor is at least as wide as the item, plus 2 for the border
                            // pixels, then capped at the space from the item's left edge to the
                            // client area's right edge. For text needing 60, an item 90 wide at x
                            // 30 and a client area 200 wide at x 0: the max gives 92, the cap of
                            // 170 leaves 92.
                            editor.minimumWidth = Math.max(size.x, rect.width) + 2;
                            int left = rect.x;
                            int right = artv.x + artv.width;
                            editor.minimumWidth = Math.min (editor.minimumWidth, right - left);
                            editor.layout ();
                        break;
                    }
            }
        };
        text.addListener(SWT.FocusOut, textListener);
        text.addListener(SWT.Traverse, textListener);
        text.addListener(SWT.Verify, textListener);

        editor.setEditor(composite, treeItem);
        // The Verify listener is already attached, so setting the initial text also sizes the
        // editor.
        text.setText(treeItem.getText());
        text.selectAll();
        text.setFocus();
        editing = true;

        getEditAnnouncer().fireEditingBegan(new EditEvent(treeItem));
    }

    /**
     * Begins the process of editing the selected
     * object in an <code> EditingViewer </code> object.
     */
    public void editSelectedItem()
    {
        IStructuredSelection selection = (IStructuredSelection) getSelection();

        // Nothing happens for an empty or multiple selection.
        if (selection.size() == 1)
        {
            Object item = selection.getFirstElement();
            Widget i = findItem(item);
            // findItem returns null for an element without an item, and editItem then throws
            // NullPointerException.
            editItem((TreeItem) i);
        }
    }

    /**
     * Returns the item for the given element. This
     * may be the item which is
     * currently displaying the given element or one of
     * the items which are
     * currently unused. The item returned by this methods
     * is not necessarily
     * visible. This is also the <code>Item</code> used for
     * internal
     * purposes.
     * <p>
     * This method is intended to be used by item providers
     * (those
     * who override the method <code>doFindInputItem
     * </code>).
     * </p>
     *
     * @param element element
     * @return the item for the element, or <code>null</code> if not found
     */
    public TreeItem findTreeItem(Object element)
    {
        return (TreeItem) super.findItem(element);
    }

    /**
     * Returns the edit announcer.
     * @return EditAnnouncer
     */
    private EditAnnouncer getEditAnnouncer()
    {
        if (editAnnouncer == null)
            editAnnouncer = new EditAnnouncer();
        return editAnnouncer;
    }

    /**
     * Initialization method common to all constructors
     */
    private void initialize()
    {
        final Widget tree = getTree();

        Listener listener = new Listener()
        {
            public void handleEvent(Event event)
            {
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
            public void handleEvent(Event event)
            {
                TreeItem[] selected = getTree().getSelection();
                if (selected.length == 1)
                {
                    TreeItem item = selected[0];
                    // Editing needs the same single item selected on two successive mouse-ups; the
                    // first only records it.
                    if (isEditingEnabled() && item == lastItemSelected)
                        editItem(item);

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
     * a <code> TreeViewer </code> object is
     * being edited.
     */
    public boolean isEditing()
    {
        return editing;
    }

    /**
     * Returns <code> true </code> if an editing session
     * is allowed to take place.
     * @return Boolean value indicating <code> true </code> if
     * a <code> TreeViewer </code> object is
     * enabled for editing.
     */
    public boolean isEditingEnabled()
    {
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
    public boolean isEditListener(EditListener listener)
    {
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
    public void removeEditListener(EditListener listener)
    {
        // Does nothing while no listener was ever added.
        if (editAnnouncer != null)
            editAnnouncer.removeEditListener(listener);
    }

    /**
     * Sets the <code> TreeViewer </code> editing
     * property.
     * @param value - Boolean value
     */
    private void setEditing(boolean value)
    {
        // Only sets the flag; no editor is opened or closed.
        editing = value;
    }

    /**
     * Disables or enables the ability to do editing
     * with a <code> TreeViewer </code> object.
     * @param value - Boolean value indicating <code> true </code> if
     * a <code> TreeViewer </code> object can be
     * edited.
     */
    public void setEditingEnabled (boolean value)
    {
        // Gates only the click-to-edit path; editItem does not check it. addEditListener sets it
        // to true.
        editingEnabled = value;
    }
    
}
