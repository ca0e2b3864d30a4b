package com.pelnovio.swt.widgets;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Default resize listener for a Border.  It accepts every change
 * and ignores the notifications.
 * 
 * @see Border
 */
public class BorderResizeAdaptor implements IBorderResizeListener {
	/**
	 * Create an instance of this class.
	 */
	public BorderResizeAdaptor() {
	}

	/**
	 * Force the value to be that passed in without modification.
	 * @param aBorder Border object obtaining new bounds.
	 * @param aEdgeFlag Identifies the edge of the border being moved.
	 * @param aValue New constraint value.
	 * @return Same value as the one passed in.
	 */
	public int constrainAdjustment( Border aBorder, int aEdgeFlag, int aValue ) {
		// Returning the value unchanged makes the edge follow the pointer exactly.
		return aValue;
	}

	/**
	 * Pass the value set during resizing.  Subclasses of this class can
	 * implement additional constraint checks on the new bounds of the border.
	 * @param aBorder Border for which the new bounds are calculated.
	 * @param aEdgeFlag Indicates which edge is being adjusted.
	 * @param aOldBounds Original bounds of the border object.
	 * @param aNewBounds New bounds for the border.
	 * @return New bounds passed to this adaptor.  No changes are made.
	 */
	public Rectangle constrainBounds( Border aBorder, int aEdgeFlag, Rectangle aOldBounds, Rectangle aNewBounds ) {
		// Returned as is, so the minimum-size and parent clamps already applied in resizeDrag
		// stand.
		return aNewBounds;
	}

	/**
	 * This resize listener ignores the control moved notification.
	 * @param aEvent Event that noted the move of the control.
	 */
	public void controlMoved( ControlEvent aEvent ) {
	}

	/**
	 * This resize listener ignores the control resized notification.
	 * @param aEvent Event that noted the completion of a control resize.
	 */
	public void controlResized( ControlEvent aEvent ) {
	}

	/**
	 * This default edgeAdjusted() method always accept the change.
	 * @param aBorder Border obtaining new bounds.
	 * @param aEdgeFlag Indicates which edge is being adjusted.
	 * @param aCurrBounds Original bounds of the border without any updates from the last resize.
	 * @param aNewBounds Bounds that would occur if the change is accepted.
	 * @return <code>true</code> indicating the bounds should be resized.
	 */
	public boolean edgeAdjusted( Border aBorder, int aEdgeFlag, Rectangle aCurrBounds, Rectangle aNewBounds ) {
		// Accepting every step makes Border apply each new bounds as soon as it is computed.
		return true;
	}

	/**
	 * The default resizeBegun() method always accept the change.
	 * @param aBorder Border obtaining new bounds.
	 * @param aEdgeFlag Indicates which edge is being adjusted.
	 * @return <code>true</code> indicating the resize can begin
	 */
	public boolean resizeBegun( Border aBorder, int aEdgeFlag ) {
		// Any edge with resize enabled starts a drag at once.
		return true;
	}

	/**
	 * This default resizeComplete() method ignores the change.
	 * 
	 * @param aBorder Border obtaining new bounds.
	 * @param aEdgeFlag Indicates which edge was adjusted.
	 * @param aOldBounds Original bounds of the border without any updates from the last resize.
	 * @param aNewBounds Bounds of the border after resizing has completed.
	 */
	public void resizeComplete( Border aBorder, int aEdgeFlag, Rectangle aOldBounds, Rectangle aNewBounds ) {
	}
}
