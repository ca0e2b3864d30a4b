package com.pelnovio.swt.widgets;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * The custom composite extends composite and provides an easier 
 * mechanism for detecting when a dispose action was taken.  
 * Additionally, it provides an autoscroll() method which helps
 * when a client resizes a composite during a mouse drag action,
 * yet the cursor is near or outside the bounds of the scrolling composite.
 */
public class CustomComposite extends Composite {
	//------------------------------------------------------------
	// Construction and initialization
	//------------------------------------------------------------
	/**
	 * Create an instance of this class with the dispose listener.
	 * @param aParent Parent containing composite.
	 * @param aStyle Swt style flags.
	 */
	public CustomComposite( Composite aParent, int aStyle ) {
		super( aParent, aStyle );
		// Subclasses override widgetDisposed instead of adding their own dispose listener.
		addDisposeListener( new DisposeListener() {
			public void widgetDisposed( DisposeEvent aEvent ) {
				CustomComposite.this.widgetDisposed( aEvent );
			}
		} );
	}

	//------------------------------------------------------------
	// Method implementation
	//------------------------------------------------------------
	/**
	 * Scroll the nearest composite (this one or an ancestor) that has scroll bars
	 * when the cursor is within a tenth of its client height of an edge or beyond.
	 * 
	 * @return <code>true</code> if an autoscroll action is taken; <code>false</code>
	 * if no action occurred
	 */
	public boolean autoscroll() {
		// Display coordinates. They are compared below with the scrolling composite's client area,
		// also converted to display coordinates.
		final Point cursor = getDisplay().getCursorLocation();

		// Find a scrolling composite starting with this composite.
		Composite parent = this;
		ScrollBar vbar = parent.getVerticalBar();
		ScrollBar hbar = parent.getHorizontalBar();
		// Walks up from this composite until one has a vertical or a horizontal bar. Reaching the
		// top without one means nothing scrolls.
		for ( ; vbar == null && hbar == null && parent != null; ) {
			parent = parent.getParent();
			if ( parent == null ) {
				break;
			}
			vbar = parent.getVerticalBar();
			hbar = parent.getHorizontalBar();
		}
		if ( parent == null ) {
			return false;
		}

		// Obtain information on the location of the scrolled composite.
		final ScrolledComposite sc = ( parent instanceof ScrolledComposite ? (ScrolledComposite)parent : null );
		final Rectangle area = parent.getClientArea();
		Point topLeft = new Point( area.x, area.y );
		Point bottomRight = new Point( area.x + area.width, area.y + area.height );
		topLeft = parent.toDisplay( topLeft );
		bottomRight = parent.toDisplay( bottomRight );
		final ScrollBar bar;
		int dir = 0;

		// A tenth of the client height, used for both axes. A 300-pixel-high area gives a 30-pixel
		// zone on every side.
		final int threshold = ( bottomRight.y - topLeft.y ) / 10;
		// Vertical zones are tested first, so in a corner only the vertical bar moves.
		if ( cursor.y < topLeft.y + threshold ) {
			// North
			bar = vbar;
			dir = -1;
		} else if ( cursor.y > bottomRight.y - threshold ) {
			// South
			bar = vbar;
			dir = 1;
		} else if ( cursor.x < topLeft.x + threshold ) {
			// West
			bar = hbar;
			dir = -1;
		} else if ( cursor.x > bottomRight.x - threshold ) {
			// East
			bar = hbar;
			dir = 1;
		} else {
			bar = null;
		}

		// bar is null when the cursor is outside every zone, or when the chosen direction has no
		// bar.
		if ( bar != null ) {
			// One increment per call. During a drag Border calls this every 50 ms.
			bar.setSelection( bar.getSelection() + bar.getIncrement() * dir );
			if ( sc != null ) {
				sc.vScroll( false );
			}
			return true;
		}
		return false;
	}

	/**
	 * Perform notifications for disposal of the composite.  By default, this
	 * method does nothing.
	 * 
	 * @param aEvent Event signalling disposal of the composite.
	 */
	protected void widgetDisposed( DisposeEvent aEvent ) {
	}
}
