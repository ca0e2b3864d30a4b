package com.pelnovio.swt.widgets;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This interface is implemented by classes that receive callbacks when
 * a border is resized.  
 * 
 * @see Border
 */
public interface IBorderResizeListener {
	/**
	 * Constrain the adjustment of an edge while it is dragged.
	 * @param aBorder Border object obtaining new bounds.
	 * @param aEdgeFlag Identifies the edge of the border being moved.
	 * @param aValue Proposed adjustment value.
	 * @return Adjustment to apply.
	 */
	public int constrainAdjustment( Border aBorder, int aEdgeFlag, int aValue );
	/**
	 * Constrain the new bounds of the border computed during a resize operation.
	 * @param aBorder Border for which the new bounds are calculated.
	 * @param aEdgeFlag Indicates which edge is being adjusted.
	 * @param aOldBounds Original bounds of the border object.
	 * @param aNewBounds Proposed new bounds for the border.
	 * @return Bounds to apply.
	 */
	public Rectangle constrainBounds( Border aBorder, int aEdgeFlag, Rectangle aOldBounds, Rectangle aNewBounds );
	/**
	 * Callback provided to receive control move notifications.
	 * @param aEvent Event that noted the move of the control.
	 */
	public void controlMoved( ControlEvent aEvent );
	/**
	 * Callback provided to receive control resize notifications.
	 * @param aEvent Event that noted the completion of a control resize.
	 */
	public void controlResized( ControlEvent aEvent );
	/**
	 * Decide whether an edge adjustment is accepted.
	 * @param aBorder Border obtaining new bounds.
	 * @param aEdgeFlag Indicates which edge is being adjusted.
	 * @param aCurrBounds Original bounds of the border without any updates from the last resize.
	 * @param aNewBounds Bounds that would occur if the change is accepted.
	 * @return <code>true</code> if the bounds should be resized.
	 */
	public boolean edgeAdjusted( Border aBorder, int aEdgeFlag, Rectangle aCurrBounds, Rectangle aNewBounds );
	/**
	 * Decide whether a resize operation may begin.
	 * @param aBorder Border obtaining new bounds.
	 * @param aEdgeFlag Indicates which edge is being adjusted.
	 * @return <code>true</code> if the resize can begin
	 */
	public boolean resizeBegun( Border aBorder, int aEdgeFlag );
	/**
	 * Notification that a resize operation has completed.
	 * 
	 * @param aBorder Border obtaining new bounds.
	 * @param aEdgeFlag Indicates which edge was adjusted.
	 * @param aOldBounds Original bounds of the border without any updates from the last resize.
	 * @param aNewBounds Bounds of the border after resizing has completed.
	 */
	public void resizeComplete( Border aBorder, int aEdgeFlag, Rectangle aOldBounds, Rectangle aNewBounds );
}
