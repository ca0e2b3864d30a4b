package com.pelnovio.swt.viewers;

import com.pelnovio.swt.events.EditListener;

import org.eclipse.swt.widgets.Item;

/**
 * Viewer that lets the user change an item's text in place and reports its editing sessions to
 * registered EditListener objects. isEditing tells whether a session is in progress, while
 * isEditingEnabled tells whether one may be started.
 */
public interface IEditingViewer
{

    /**
     * Adds an <code> EditListener </code> object to a list
     * of those registered to receive an event from an
     * <code> EditingViewer </code> object.
     * @param listener - <code> EditListener </code> object
     *  directed to receive the specified event.
     */
    public void addEditListener (EditListener listener);

    /**
     * Determines whether the specified EditListener object
     * is registered with the <code> EditingViewer </code> object.
     * @param listener - <code> EditListener </code> object
     *  directed to receive the specified event.
     * @return Boolean value indicating <code> true </code> if
     * an <code> EditListener </code> object is registered.
     */
    public boolean isEditListener(EditListener listener);

	
    /**
     * Removes a specified <code> EditListener </code> object
     * from a list of listeners registered to receive an
     * event from an <code> EditingViewer </code> object.
     * @param listener - <code> EditListener </code> object
     *  to be removed.
     */
    public  void removeEditListener (EditListener listener);

	
    /**
     * Begins the process of editing a specified <code> item </code>
     * contained in an <code> EditingViewer </code> object.
     * @param item - Item to be edited.
     * @see Item
     */
    public void editItem (Item item);

    /**
     * Begins the process of editing the selected
     * object in an <code> EditingViewer </code> object.
     */
    public void editSelectedItem ();

    /**
     * Returns <code> true </code> if an editing session
     * is underway.
     */
    public boolean isEditing ();

    /**
     * Returns <code> true </code> if editing is enabled
     * for an <code> EditingViewer </code> object.
     */
    public boolean isEditingEnabled ();

    /**
     * Disables or enables the ability to do editing  
     * with an <code> EditingViewer </code> object.
     * @param value - Boolean value indicating <code> true </code> if
     * an <code> EditingViewer </code> object can be
     * edited.
     */
    public void setEditingEnabled (boolean value);

}
