package com.pelnovio.swt.widgets;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The CompositeWrapper is a composite used for isolating layout preferred size
 * propagation.  When a wrapper contains just one component, it will pass along its
 * computed size and trim to its parent.  However, when the preferreedSizeIsolated
 * flag is set to true, the wrapper becomes isolated, and it will not propagate its
 * preferred size to its enclosing composite.
 * 
 */
public class CompositeWrapper extends Composite {
	//------------------------------------------------------------
	// Instance data fields
	//------------------------------------------------------------
	private boolean preferreedSizeIsolated;

	//------------------------------------------------------------
	// Construction and initialization
	//------------------------------------------------------------
	/**
	 * Creates an instance of this class with preferred size not isolated.
	 * The wrapper uses a FillLayout.
	 * 
	 * @param aParent
	 * @param aStyle
	 */
	public CompositeWrapper( Composite aParent, int aStyle ) {
		// Not isolated, so the preferred size of a single child is passed on to the parent.
		this( aParent, aStyle, false );
	}

	/**
	 * Creates an instance of this class that can optionally isolate its size computations
	 * from the nearest parent.
	 * @param aParent
	 * @param aStyle
	 * @param aIsolateMode Enables an isolate mode (true) or normal operation (false).
	 */
	public CompositeWrapper( Composite aParent, int aStyle, boolean aIsolateMode ) {
		super( aParent, aStyle );
		preferreedSizeIsolated = aIsolateMode;
		// FillLayout stretches a single child over the whole wrapper, which matches passing that
		// child's size on.
		setLayout( new FillLayout() );
	}

	//------------------------------------------------------------
	// Method implementation
	//------------------------------------------------------------
	/**
	 * Supports isolated preferred size computation.  When isolated, the hints are
	 * returned as the size.  Otherwise a single child's computed size is passed
	 * along, or the default computation is used.
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
	 * @return Computed size of the wrapper component.
	 */
	public Point computeSize( int wHint, int hHint, boolean changed ) {
		if ( isPreferreedSizeIsolated() ) {
			// When isolated, the wrapper reports exactly the hints, so no child size reaches the
			// parent. With SWT.DEFAULT hints the result is (-1, -1), so the enclosing layout must
			// supply real hints.
			return new Point( wHint, hHint );
		}

		final Control[] children = getChildren();
		if ( children.length == 1 ) {
			// The child's size is returned unchanged, with none of the wrapper's own trim added.
			return children[0].computeSize( wHint, hHint, changed );
		}

		// With no child or several children, the normal Composite computation through the
		// FillLayout applies.
		return super.computeSize( wHint, hHint, changed );
	}
	/**
	 * Pass along the trim calculation to the embedded composite if the wrapper
	 * contains a single child that is a composite.
	 *
	 * @param x x-coordinate of the client area
	 * @param y y-coordinate of the client area
	 * @param width width of the client area
	 * @param height height of the client area
	 * @return Rectangle trim rectangle corresponding to the specified client area.
	 */
	public Rectangle computeTrim( int x, int y, int width, int height ) {
		final Control[] children = getChildren();
		// Only a composite child can compute trim. Any other case uses the wrapper's own trim.
		if ( children.length == 1 && children[0] instanceof Composite ) {
			return ( (Composite)children[0] ).computeTrim( x, y, width, height );
		}

		return super.computeTrim( x, y, width, height );
	}

	/**
	 * This flag controls the isolation mode of this composite.  When the flag
	 * is set to false, the size is computed from the widget contained within
	 * the wrapper and propagated to the parent of the wrapper.
	 * 
	 * @return Flag that indicates weather preferred sized computations are
	 * isolated to the area bounded by the CompositeWrapper (true) or not.
	 * @see #setPreferreedSizeIsolated(boolean)
	 */
	public boolean isPreferreedSizeIsolated() {
		return preferreedSizeIsolated;
	}

	/**
	 * Set the flag which controls the isolation
	 * mode of this composite.
	 * @param aFlag new preferred size isolation mode.
	 * @see #isPreferreedSizeIsolated()
	 */
	public void setPreferreedSizeIsolated( boolean aFlag ) {
		// No layout is triggered here. The new mode applies at the next computeSize.
		preferreedSizeIsolated = aFlag;
	}
}
