package com.pelnovio.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

/**
 * A composite surrounded by four edges (Canvases).  The edges are used
 * to implement resizing the composite with the mouse.  The margins determine
 * the location of the children within the border.  An IBorderResizeListener
 * can constrain and observe resize operations.<p>
 * 
 * Important:
 * <ul>
 * <li> Borders do not accept layouts.</li>
 * <li> Border.setCursor( cursor ) sets the no-resize cursor for edges.</li>
 * </ul>
 * 
 */
public class Border extends CustomComposite implements Listener {
	/**
	 * Edge flag for the bottom edge of the border.
	 */
	public static final int BOTTOM = 8;

	/**
	 * Edge flag for the left edge of the border.
	 */
	public static final int LEFT = 16;

	/**
	 * Edge flag for the right edge of the border.
	 */
	public static final int RIGHT = 4;

	/**
	 * Indicates that no border edges have resize enabled.  This is
	 * the default state.
	 */
	public static final int NONE = 0;

	/**
	 * Edge flag for the top edge of the border.
	 */
	public static final int TOP = 2;

	//------------------------------------------------------------
	// Instance data fields
	//------------------------------------------------------------

	/**
	 * Thickness in pixels of the border edges.
	 */
	private int borderThickness = 2;

	/**
	 * Bottom resize edge of the border.
	 */
	private Canvas bottomEdge;

	/**
	 * Margin between bottom of the border and the client area of
	 * the border.  This number is the minimum distance between
	 * the client and the end of the border region.
	 */
	private int bottomMargin = 0;

	/**
	 * Flag that indicates a resize operation is in progress and events
	 * should be monitored.
	 */
	private boolean dragInProgress = false;

	/**
	 * Cursor displayed when a horizontal edge (right or left) of the border can be moved.
	 * disposed when the Border widget is disposed.
	 */
	private Cursor horizontalResizeCursor;

	/**
	 * Left resize edge of the border.
	 */
	private Canvas leftEdge;

	/**
	 * Margin between left of the border and the client area of
	 * the border.  This number is the minimum distance between
	 * the client and the end of the border region.
	 */
	private int leftMargin = 0;

	/**
	 * Indicates the minimum height for the border.  A resize that would make the border
	 * smaller is clamped to this size.
	 */
	private int minimumHeight = 1;

	/**
	 * Indicates the minimum width for the border.  A resize that would make the border
	 * smaller is clamped to this size.
	 */
	private int minimumWidth = 1;

	/**
	 * Cursor displayed on edges that cannot be resized.  It is assigned by
	 * Border.setCursor( cursor ) and is not disposed by the border.
	 */
	private Cursor noResizeCursor;

	/**
	 * Bounds of the border before a resize operation is initiated.
	 */
	private Rectangle originalBounds;

	/**
	 * Indicates which edges can be resized.  The value of this field is
	 * a bit mask composed of the values:
	 * <ul>
	 * <li> <code>TOP</code> </li>
	 * <li> <code>RIGHT</code> </li>
	 * <li> <code>BOTTOM</code> </li>
	 * <li> <code>LEFT</code> </li>
	 * </ul>
	 * 
	 */
	private int resizeFlags = NONE;

	/**
	 * Listener invoked for various resizing activities.  It can constrain the
	 * adjustments and bounds computed while an edge is dragged, and it is notified
	 * when a resize begins and completes.
	 */
	private IBorderResizeListener resizeListener;

	/**
	 * Right resize edge of the border.
	 */
	private Canvas rightEdge;

	/**
	 * Margin between right of the border and the client area of
	 * the border.  This number is the minimum distance between
	 * the client and the end of the border region.
	 */
	private int rightMargin = 0;

	/**
	 * Top resize edge of the border.
	 */
	private Canvas topEdge;

	/**
	 * Margin between top of the border and the client area of
	 * the border.  This number is the minimum distance between
	 * the client and the end of the border region.
	 */
	private int topMargin = 0;

	/**
	 * Cursor displayed when a vertical edge (top or bottom) of the border can be moved.
	 * This cursor is disposed automatically when Border is disposed.
	 */
	private Cursor verticalResizeCursor;

	//------------------------------------------------------------
	// Construction and initialization
	//------------------------------------------------------------
	/**
	 * Creates an instance of this class with the default resize listener.  By
	 * default, no edge has resize enabled.  Resize enabled edges and the resize
	 * listener can be changed at any time.
	 * 
	 * @param aParent
	 * @param aStyle
	 */
	public Border( Composite aParent, int aStyle ) {
		// The two resize cursors are created and owned by the border and released in
		// widgetDisposed. The no-resize cursor comes from setCursor and is never released here.
		super( aParent, aStyle );

		final Display display = getDisplay();
		verticalResizeCursor = new Cursor( display, SWT.CURSOR_SIZENS );
		horizontalResizeCursor = new Cursor( display, SWT.CURSOR_SIZEWE );
		// Passing null installs a BorderResizeAdaptor, so resizeListener is never null and
		// handleEvent and resizeDrag call it without checks.
		setResizeListener( null );

		// The edges are ordinary children. resize() tells them apart from client children by
		// identity.
		leftEdge = new Canvas( this, SWT.NONE );
		rightEdge = new Canvas( this, SWT.NONE );
		topEdge = new Canvas( this, SWT.NONE );
		bottomEdge = new Canvas( this, SWT.NONE );

		// handleEvent reads this Integer back to learn which edge fired. It must be one of the
		// four edge flags, or resizeDrag throws.
		leftEdge.setData( new Integer( LEFT ) );
		rightEdge.setData( new Integer( RIGHT ) );
		topEdge.setData( new Integer( TOP ) );
		bottomEdge.setData( new Integer( BOTTOM ) );
		// Must run after the edges exist, because the overridden setForeground paints all four
		// edges.
		setForeground( display.getSystemColor( SWT.COLOR_BLACK ) );
		// Only MouseDown is registered for the life of the border. MouseMove and MouseUp are added
		// for one drag and removed when it ends.
		leftEdge.addListener( SWT.MouseDown, this );
		rightEdge.addListener( SWT.MouseDown, this );
		topEdge.addListener( SWT.MouseDown, this );
		bottomEdge.addListener( SWT.MouseDown, this );

		// Every size change, including the setBounds calls made during a drag, lays out the edges
		// and client children again.
		addListener( SWT.Resize, new Listener() {
			public void handleEvent( Event event ) {
				resize();
			}
		} );

		addDisposeListener( new DisposeListener() {

			public void widgetDisposed( DisposeEvent event ) {
				Border.this.widgetDisposed( event );
			}
		} );
	}

	//------------------------------------------------------------
	// Method implementation
	//------------------------------------------------------------
	/**
	 * Returns the thickness in pixels of the border edges.
	 * @return Thickness of the border edges.
	 */
	public int getBorderThickness() {
		return borderThickness;
	}
	/**
	 * Returns the margin between the bottom of the border and the bottom of the
	 * client.
	 * @return Minimum space between the border and the client.
	 */
	public int getBottomMargin() {
		return bottomMargin;
	}
	/**
	 * Returns the margin between the left side of the border and the left side of the
	 * client.
	 * @return Minimum space between the border and the client.
	 */
	public int getLeftMargin() {
		return leftMargin;
	}
	/**
	 * Returns The minimum height of the border.  This is the minimum height of the
	 * border and cannot be violated.  This limit determines an absolute minimum size.
	 * 
	 * <p>
	 * The default value height is 1 pixel.
	 * </p>
	 * 
	 * @return Minimum height of the border
	 */
	public int getMinimumHeight() {
		return minimumHeight;
	}
	/**
	 * Returns The minimum width of the border.  This is the minimum width of the
	 * border and cannot be violated.  This limit determines an absolute minimum size.
	 * 
	 * <p>
	 * The default value width is 1 pixel.
	 * </p>
	 * 
	 * @return Minimum width of the border
	 */
	public int getMinimumWidth() {
		return minimumWidth;
	}
	/**
	 * Returns true if this border can be resized.  The border can be resized when
	 * resizeFlags != NONE
	 * @return <code>true</code> if any edge has resize enabled.
	 */
	public boolean isResizeEnabled() {
		// Any single enabled edge is enough.
		return resizeFlags != NONE;
	}
	/**
	 * Returns <code>true</code> if the resize flags indicate that the edge determined by the
	 * <code>aFlag</code> bit mask can be resized.  The bit mask can contain one of the following values:
	 * <ul>
	 * <li> <code>NONE</code> </li>
	 * <li> <code>TOP</code> </li>
	 * <li> <code>RIGHT</code> </li>
	 * <li> <code>BOTTOM</code> </li>
	 * <li> <code>LEFT</code> </li>
	 * <ul>
	 * 
	 * @param aFlag Determins which edge's resize state is queried.
	 * @return <code>True</code> is the resize state has it bit mask bit set; <code>false</code> otherwise.
	 */
	public boolean isResizeEnabled( int aFlag ) {
		// Every bit of aFlag must be set. With flags TOP | LEFT (18), a query for TOP | RIGHT (6)
		// gives 18 & 6 = 2, which is not 6, so false. A query for NONE is always true.
		return ( resizeFlags & aFlag ) == aFlag;
	}
	/**
	 * Returns the resize listener associated with the resize events.
	 * @return Resize listener for resizing events.
	 * @see #setResizeListener(IBorderResizeListener)
	 */
	public IBorderResizeListener getResizeListener() {
		return resizeListener;
	}
	/**
	 * Returns the margin between the right side of the border and the right side of
	 * the client.
	 * @return Minimum space between the right side of the border and the client.
	 */
	public int getRightMargin() {
		return rightMargin;
	}
	/**
	 * Returns the margin between the top of the border and the top of the
	 * client.
	 * @return Minimum space between the top of the border and the client.
	 */
	public int getTopMargin() {
		return topMargin;
	}
	/**
	 * Event notification from SWT when a mouse event occurs.  The UI actions for resizing an border
	 * are:
	 * 
	 * 1.  A mouse down event is received by <code>Border.handleEvent()</code> on the
	 *     left, right, top, or bottom edge.
	 * 2.  If the edge has resize enabled and the resize listener's <code>resizeBegun()</code>
	 *     returns true, the edge captures the mouse and mouse moves resize the border.
	 * 3.  On mouse up the capture is released and the resize listener is notified.
	 * 
	 * @param event Swt event associated with the event on one of the edges of the border.
	 */
	public void handleEvent( Event event ) {
		// Only the four edge canvases register this listener, so the cast and the Integer data
		// always hold.
		final Canvas canvas = (Canvas)event.widget;
		final int edge = ( (Integer)canvas.getData() ).intValue();

		switch ( event.type ) {
			case SWT.MouseDown:
				// resizeBegun is asked only when the edge is enabled. If it returns false, nothing
				// is captured and no drag starts.
				if ( isResizeEnabled( edge ) && resizeListener.resizeBegun( this, edge ) ) {
					final Rectangle bounds = getBounds();
					// Snapshot taken once per drag. resizeComplete compares it with the final
					// bounds.
					originalBounds = new Rectangle( bounds.x, bounds.y, bounds.width, bounds.height );
					try {
						dragInProgress = true;
						// Raises the border above its siblings so it stays visible while it grows
						// over them.
						moveAbove( null );
						// Capture keeps mouse events coming to this edge after the pointer leaves
						// it, which an outward drag needs.
						canvas.setCapture( true );
						canvas.addListener( SWT.MouseMove, this );
						canvas.addListener( SWT.MouseUp, this );

						//
						// Timer for autoscrolling the parent composite if one exists.
						//
						new Runnable() {
							public void run() {
								if ( dragInProgress ) {
									// A scroll moves the content under a pointer that is standing
									// still. The drag is therefore applied again from the current
									// cursor position, converted to edge coordinates, without
									// waiting for a MouseMove.
									if ( autoscroll() ) {
										final Point point = canvas.toControl( getDisplay().getCursorLocation() );
										resizeDrag( edge, point.x, point.y );
									}

									getDisplay().timerExec( 50, this );
								}
							}
						}.run();
					}
					catch ( Throwable e ) {
						// The drag could not be started; undo the capture.
						dragInProgress = false;
						// Release everything the try block may already have set up, so the edge is
						// left as it was before MouseDown.
						canvas.setCapture( false );
						canvas.removeListener( SWT.MouseMove, this );
						canvas.removeListener( SWT.MouseUp, this );
					}
				}
				break;

			case SWT.MouseMove:
				// Event coordinates are relative to the edge canvas, so they give the pointer's
				// offset from the edge's current position.
				resizeDrag( edge, event.x, event.y );
				break;

			case SWT.MouseUp:
				// The flag is cleared first so the autoscroll timer stops rescheduling itself.
				dragInProgress = false;
				canvas.setCapture( false );
				canvas.removeListener( SWT.MouseMove, this );
				canvas.removeListener( SWT.MouseUp, this );
				// The listener receives the bounds recorded at MouseDown, not those from the last
				// drag step.
				resizeComplete( edge, originalBounds, event );
				break;
		}
	}
	/**
	 * Lay out the edges and the other children of the border.  This method can be
	 * over-ridden by subclasses.
	 * @see #setBorderThickness(int)
	 */
	protected void resize() {
		// Example with client area (0, 0, 100, 50) and thickness 2: top (0, 0, 100, 2), bottom (0,
		// 48, 100, 2), left (0, 2, 2, 46), right (98, 2, 2, 46). The side edges are shortened so
		// they sit between the top and bottom edges.
		final Rectangle clientArea = getClientArea();
		// One rectangle is reused for all edges. Every edge branch sets all four fields before
		// setBounds.
		final Rectangle bounds = new Rectangle( 0, 0, 0, 0 );
		final Control[] children = getChildren();
		for ( int i = 0; i < children.length; i++ ) {
			final Control child = children[i];

			//
			// Calculate bounds of the child.
			//
			if ( child == leftEdge ) {
				bounds.x = clientArea.x;
				bounds.y = clientArea.y + borderThickness;
				bounds.width = borderThickness;
				bounds.height = clientArea.height - ( borderThickness * 2 );
				child.setBounds( bounds );
			} else if ( child == rightEdge ) {
				bounds.x = clientArea.x + clientArea.width - borderThickness;
				bounds.y = clientArea.y + borderThickness;
				bounds.width = borderThickness;
				bounds.height = clientArea.height - ( borderThickness * 2 );
				child.setBounds( bounds );
			} else if ( child == topEdge ) {
				bounds.x = clientArea.x;
				bounds.y = clientArea.y;
				bounds.width = clientArea.width;
				bounds.height = borderThickness;
				child.setBounds( bounds );
			} else if ( child == bottomEdge ) {
				bounds.x = clientArea.x;
				bounds.y = clientArea.y + clientArea.height - borderThickness;
				bounds.width = clientArea.width;
				bounds.height = borderThickness;
				child.setBounds( bounds );
			} else {
				// Non-edge children get a fresh rectangle, inset by the thickness plus the margin
				// on each side.
				final Rectangle bounds2 = getClientArea();
				bounds2.x += borderThickness + leftMargin;
				bounds2.y += borderThickness + topMargin;
				bounds2.width -= bounds2.x + borderThickness + rightMargin;
				bounds2.height -= bounds2.y + borderThickness + bottomMargin;

				child.setBounds( bounds2 );
			}
		}
	}
	/**
	 * Notify the resize listener that the resizing action has been completed.
	 * @param aEdge
	 * @param aBounds
	 * @param aEvent
	 */
	private void resizeComplete( int aEdge, Rectangle aBounds, Event aEvent ) {
		final Rectangle newBounds = getBounds();

		// Gets the bounds from the start of the drag together with the final bounds, whether or
		// not they differ.
		resizeListener.resizeComplete( this, aEdge, aBounds, newBounds );

		/*
		 * Notify control listeners if the bounds have changed.
		 */
		aEvent.data = getData();
		final ControlEvent cEvent = new ControlEvent( aEvent );
		// Moved and resized are reported separately, each only when position or size differ over
		// the whole drag.
		if ( aBounds.x != newBounds.x || aBounds.y != newBounds.y ) {
			resizeListener.controlMoved( cEvent );
		}
		if ( aBounds.width != newBounds.width || aBounds.height != newBounds.height ) {
			resizeListener.controlResized( cEvent );
		}
	}

	/**
	 * Update the bounds of the border widget by using the coordinates of the 
	 * MouseMove event.
	 * 
	 * @param aEdge
	 * @param aX
	 * @param aY
	 */
	private void resizeDrag( int aEdge, int aX, int aY ) {
		// adjust border to reflect the drag
		final Rectangle bounds = getBounds();
		// The unchanged bounds are kept as the reference for the listener and for the change test,
		// while bounds is edited.
		final Rectangle originalBounds = new Rectangle( bounds.x, bounds.y, bounds.width, bounds.height );
		final Composite parent = getParent();
		final Rectangle parentBounds = ( parent != null ? parent.getClientArea() : null );

		switch ( aEdge ) {
			case TOP:
				int adjustment = 0;
				// A top dragged above the parent's origin is cut off. With y = 10 and aY = -15 the
				// adjustment becomes -10, height grows by 10 and y ends at 0. The listener is not
				// asked in that case.
				if ( bounds.y + aY >= 0 ) {
					adjustment = resizeListener.constrainAdjustment( this, aEdge, aY );
				} else {
					adjustment = -bounds.y;
				}

				bounds.height -= adjustment;
				// If the height would fall below the minimum, it is clamped and y is left as it
				// was for this step.
				if ( bounds.height < minimumHeight ) {
					bounds.height = minimumHeight;
				} else {
					bounds.y += adjustment;
				}
				break;

			case BOTTOM:
				// A positive aY moves the bottom edge down and grows the height.
				adjustment = resizeListener.constrainAdjustment( this, aEdge, aY );
				bounds.height += adjustment;
				if ( bounds.height < minimumHeight ) {
					bounds.height = minimumHeight;
				} else if ( bounds.y + bounds.height > parentBounds.y + parentBounds.height ) {
					bounds.height = parentBounds.height - bounds.y;
				}
				break;

			case LEFT:
				// Same rule as the top edge, on the x axis: x never goes below 0, and the width is
				// clamped to minimumWidth without moving x.
				if ( bounds.x + aX >= 0 ) {
					adjustment = resizeListener.constrainAdjustment( this, aEdge, aX );
				} else {
					adjustment = -bounds.x;
				}

				bounds.width -= adjustment;
				if ( bounds.width < minimumWidth ) {
					bounds.width = minimumWidth;
				} else {
					bounds.x += adjustment;
				}
				break;

			case RIGHT:
				// A positive aX moves the right edge outward and grows the width. It is clamped to
				// minimumWidth and to the parent's client area.
				adjustment = resizeListener.constrainAdjustment( this, aEdge, aX );
				bounds.width += adjustment;
				if ( bounds.width <= minimumWidth ) {
					bounds.width = minimumWidth;
				} else if ( bounds.x + bounds.width > parentBounds.x + parentBounds.width ) {
					bounds.width = parentBounds.width - bounds.x;
				}
				break;

			default:
				// Reached only if an edge carries data other than the four flags.
				throw new IllegalStateException( "Invalid edge type: " + aEdge );
		}

		// The listener may replace the proposed rectangle. A result equal to the starting bounds
		// skips edgeAdjusted and setBounds.
		final Rectangle newBounds = resizeListener.constrainBounds( this, aEdge, originalBounds, bounds );
		if ( !newBounds.equals( originalBounds ) ) {
			// edgeAdjusted can veto one step. The drag continues with the next mouse move.
			if ( resizeListener.edgeAdjusted( this, aEdge, originalBounds, newBounds ) ) {
				setBounds( newBounds );
			}
		}
	}
	/**
	 * Specifies the thickness of the border edges and lays out the border again
	 * when it changes.
	 * 
	 * @param aThickness New thickness of the border edges.
	 */
	public void setBorderThickness( int aThickness ) {
		// Lays out again only on a real change.
		if ( borderThickness != aThickness ) {
			borderThickness = aThickness;
			resize();
		}
	}
	/**
	 * Set the margin between the bottom of the border and the bottom of the
	 * client.  This number is the minimum distance between
	 * the client and the end of the border region.
	 * @param aMargin The margin separating the region bounded by the bottom edge
	 * of the border and the bottom of the client.
	 */
	public void setBottomMargin( int aMargin ) {
		// Margins take effect at the next resize(). Setting one does not lay the border out again.
		bottomMargin = aMargin;
	}
	/**
	 * Sets the cursor of the border, which is also used on edges that cannot be
	 * resized.  Disposal of the cursor must be performed elsewhere.
	 * @param aCursor Cursor used as the default cursor for the border.
	 */
	public void setCursor( Cursor aCursor ) {
		// The same cursor is used on edges whose resize is disabled, once updateCursors runs.
		super.setCursor( aCursor );
		noResizeCursor = aCursor;
	}

	/**
	 * Set the new foregound color of the border.
	 * @param aColor New color of the border.
	 */
	public void setForeground( Color aColor ) {
		super.setForeground( aColor );
		// The border's foreground color is shown as the background of the edge canvases.
		leftEdge.setBackground( aColor );
		rightEdge.setBackground( aColor );
		topEdge.setBackground( aColor );
		bottomEdge.setBackground( aColor );
	}

	/**
	 * This operation is not supported for border.  Passing a layout to a border
	 * will result in an IllegalArgumentException.
	 * 
	 * @param aLayout
	 * @throws IllegalArgumentException Borders cannot use layouts because they
	 * have a fixed layout implemented by resize().
	 */
	public void setLayout( Layout aLayout ) {
		// resize() places every child, so no layout is accepted.
		throw new IllegalArgumentException( "Borders do not accept layouts" );
	}
	/**
	 * Set the margin between the left side of the border and the left side of the
	 * client.  This number is the minimum distance between the client and the end of the border region.
	 * @param aMargin The margin separating the region bounded by the left side of the border and the left side of the client.
	 */
	public void setLeftMargin( int aMargin ) {
		leftMargin = aMargin;
	}
	/**
	 * Convenience method to set the margin of all edges with a single method.
	 * @param aMargin New margins for all sides of the border.
	 */
	public void setMargin( int aMargin ) {
		setLeftMargin( aMargin );
		setRightMargin( aMargin );
		setTopMargin( aMargin );
		setBottomMargin( aMargin );
	}

	/**
	 * Sets the margins of the border.  The arguments are applied
	 * in the order of left, right, top, bottom.
	 * 
	 * @param aLeftMargin New left margin of the border.
	 * @param aRightMargin New right margin of the border.
	 * @param aTopMargin New top margin of the border.
	 * @param aBottomMargin New bottom margin of the border.
	 */
	public void setMargins( int aLeftMargin, int aRightMargin, int aTopMargin, int aBottomMargin ) {
		setLeftMargin( aLeftMargin );
		setRightMargin( aRightMargin );
		setTopMargin( aTopMargin );
		setBottomMargin( aBottomMargin );
	}
	/**
	 * Sets the minimum height for the border.  A resize that would make the border
	 * smaller is clamped to this size.
	 * @param aMinimum Minimum height this border can be set to.
	 */
	public void setMinimumHeight( int aMinimum ) {
		minimumHeight = aMinimum;
	}
	/**
	 * Sets the minimum width for the border.  A resize that would make the border
	 * smaller is clamped to this size.
	 * @param aMinimum Minimum width this border can be set to.
	 */
	public void setMinimumWidth( int aMinimum ) {
		minimumWidth = aMinimum;
	}
	/**
	 * Defines a resize state for an edge of the border.  When <code>true</code>, the border can
	 * be resized when a MouseDown event occurs on that edge.
	 * The edge parameter can be either:
	 * <ul>
	 * <li> <code>Border.TOP</code> </li>
	 * <li> <code>Border.RIGHT</code> </li>
	 * <li> <code>Border.BOTTOM</code> </li>
	 * <li> <code>Border.LEFT</code> </li>
	 * </ul>
	 * 
	 * @param aEdgeFlag Position index for the edge of the border.
	 * @param aState
	 */
	public void setResizeEnabled( int aEdgeFlag, boolean aState ) {
		if ( aState ) {
			// aEdgeFlag may combine several flags. All of them are set or cleared together.
			resizeFlags |= aEdgeFlag;
		} else {
			resizeFlags &= ~aEdgeFlag;
		}
		// Keeps the edge cursors in step with the flags.
		updateCursors();
	}

	/**
	 * Assigns a new resize listener.  If
	 * <code>null</code> is passed as a parameter, a default resize listener is created.
	 * The resize listener has the side effect of enforcing resize constraints during
	 * resize operations.
	 * 
	 * @param aResizeListener New client constraint checker for resize events.
	 * @see #getResizeListener()
	 */
	public void setResizeListener( IBorderResizeListener aResizeListener ) {
		if ( aResizeListener != null ) {
			resizeListener = aResizeListener;
		} else {
			resizeListener = new BorderResizeAdaptor();
		}
	}

	/**
	 * Set the margin between the right side of the border and the right side of the
	 * client.  This number is the minimum distance between
	 * the client and the end of the border region.
	 * @param aMargin The new margin separating the region bounded by the right
	 * side of the border and the right side of the client.
	 */
	public void setRightMargin( int aMargin ) {
		rightMargin = aMargin;
	}
	/**
	 * Set the margin between the top of the border and the top of the
	 * client.  This number is the minimum distance between
	 * the client and the end of the border region.
	 * @param aMargin The margin separating the region bounded by the top edge
	 * of the border and the top of the client.
	 */
	public void setTopMargin( int aMargin ) {
		topMargin = aMargin;
	}

	/**
	 * Update the cursors for the edges of the border.
	 */
	protected void updateCursors() {
		// Disabled edges show noResizeCursor, which is null until setCursor is called.
		leftEdge.setCursor( isResizeEnabled( LEFT ) ? horizontalResizeCursor : noResizeCursor );
		rightEdge.setCursor( isResizeEnabled( RIGHT ) ? horizontalResizeCursor : noResizeCursor );
		topEdge.setCursor( isResizeEnabled( TOP ) ? verticalResizeCursor : noResizeCursor );
		bottomEdge.setCursor( isResizeEnabled( BOTTOM ) ? verticalResizeCursor : noResizeCursor );
	}

	/**
	 * Dispose of the resize cursors created by Border.
	 * @param aEvent Event sent to the dispose listener.
	 */
	protected void widgetDisposed( DisposeEvent aEvent ) {
		// Only the cursors this border created are released.
		verticalResizeCursor.dispose();
		horizontalResizeCursor.dispose();
	}
}
