package com.pelnovio.swt.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Scrolls one content control by moving it to negative offsets inside this composite. Sizing is
 * done by layout(boolean), not by a Layout.
 */
public class ScrolledComposite extends Composite {

	private Control content;

	private int minHeight = 0;

	private int minWidth = 0;

	private int granularity = 1;

	private boolean expandHorizontal, expandVertical, alwaysShowScroll;

	private boolean inResize = false;

	private Listener contentListener;

	/*
	 * Keeps only the border and scroll bar style bits.
	 */
	private static int checkStyle(int style) {
		return style & (SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	}

	/**
	 * Constructs a new instance of this class given its parent and a style
	 * value describing its behavior and appearance.
	 * <p>
	 * The style value is either one of the style constants defined in class
	 * <code>SWT</code> which is applicable to instances of this class, or must
	 * be built by <em>bitwise OR</em>'ing together (that is, using the
	 * <code>int</code> "|" operator) two or more of those <code>SWT</code>
	 * style constants. The class description lists the style constants that are
	 * applicable to the class. Style bits are also inherited from superclasses.
	 * </p>
	 * 
	 * @param parent
	 *            a composite control which will be the parent of the new
	 *            instance (cannot be null)
	 * @param style
	 *            the style of control to construct
	 * 
	 * @exception IllegalArgumentException
	 *                <ul>
	 *                <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *                </ul>
	 *                </p>
	 *                <p>
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the parent</li>
	 *                </ul>
	 *                </p>
	 */
	public ScrolledComposite(Composite parent, int style) {
		super(parent, checkStyle(style));

		{
			final ScrollBar bar = getHorizontalBar();

			// The bar is null when the style has no H_SCROLL. Every use below checks for that.
			if (bar != null) {
				bar.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						hScroll(event);
					}
				});
			}
		}
		{
			final ScrollBar bar = getVerticalBar();

			if (bar != null) {
				bar.addListener(SWT.Selection, new Listener() {
					public void handleEvent(Event event) {
						vScroll(event);
					}
				});
			}
		}

		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				resize(event);
			}
		});

		// Re-lays out when the content changes size. It is attached only to the current content.
		contentListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Resize:
					resize(event);
					break;
				default:
					break;
				}

			}
		};
	}

	/*
	 * Overrides Control.computeSize().
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();

		if (content == null) {
			return super.computeSize(wHint, hHint, changed);
		}

		Point size = content.computeSize(wHint, hHint, changed);

		// Adds the border and scroll bar trim to the content's preferred size.
		Rectangle trim = computeTrim(0, 0, size.x, size.y);
		return new Point(trim.width, trim.height);
	}

	/**
	 * Returns the always show scrollbars setting. true is returned if the
	 * scrollbars are always shown, even if they are not required because the
	 * client area is large enough to show all controls. false is returned if
	 * the scrollbars are only visible when required.
	 * 
	 * @return the always show scrollbars setting
	 */
	public boolean getAlwaysShowScrollBars() {
		return alwaysShowScroll;
	}

	/**
	 * Get the control that is scrolled in the ScrolledComposite.
	 * 
	 * @return the content
	 */
	public Control getContent() {
		return content;
	}

	private void hScroll(Event event) {
		// Dragging and Home/End keep the exact position. Line and page steps snap to granularity.
		boolean snap = !(event.detail == SWT.DRAG
				|| event.detail == SWT.HOME || event.detail == SWT.END);
		hScroll(snap);
		if (content != null) {
			content.forceFocus();
		}
	}

	/**
	 * Horizontally scrolls the ScrolledComposite content according to the
	 * current scroll bar selection.
	 * 
	 * @param snap
	 *            if true the scroll bar selection will be moved to the nearest
	 *            item; otherwise it will stay put
	 */
	public void hScroll(boolean snap) {
		if (content == null) {
			return;
		}

		Point origin = content.getLocation();

		ScrollBar bar = getHorizontalBar();

		int hSelect = bar.getSelection();

		if (snap) {
			// Snapping is skipped when the thumb touches the end, so the last position is still
			// reachable. Example: granularity 20 and selection 47 snap to 40. Granularity must be
			// nonzero.
			if (hSelect + bar.getThumb() < bar.getMaximum()) {
				// Snap the selection to a multiple of the item width.
				int hSelect2 = (hSelect / granularity) * granularity;

				if (hSelect2 != hSelect) { // only bother if the difference may
											// be noticed
					bar.setSelection(hSelect2);
					hSelect = hSelect2;
				}
			}
		}
		content.setLocation(-hSelect, origin.y);
	}

	/*
	 * Overrides Composite.layout().
	 */
	public void layout(boolean changed) {
		checkWidget();

		if (content == null) {
			return;
		}

		// Adjust size, scroll bars and origin.

		Rectangle contentRect = content.getBounds();

		ScrollBar hBar = getHorizontalBar();
		ScrollBar vBar = getVerticalBar();

		// Decides visibility only when alwaysShowScroll is off. Otherwise the bars stay visible.
		if (!alwaysShowScroll) { // Make scroll bars match need
			boolean hNeeded = needHScroll(contentRect, false);
			boolean vNeeded = needVScroll(contentRect, hNeeded);

			// Horizontal need is checked again because a vertical bar narrows the width. Example:
			// width 300 with content 290 fits, but a 17 px vertical bar leaves 283 and then needs
			// one.
			if (!hNeeded) {
				hNeeded = needHScroll(contentRect, vNeeded);
			}

			if (hBar != null) {
				hBar.setVisible(hNeeded);
			}

			if (vBar != null) {
				vBar.setVisible(vNeeded);
			}
		}

		Rectangle area = getClientArea();

		// Expanded content fills the client area but never shrinks below the minimum.
		if (expandHorizontal) {
			contentRect.width = Math.max(minWidth, area.width);
		}

		if (expandVertical) {
			contentRect.height = Math.max(minHeight, area.height);
		}

		if (hBar != null) {
			// Maximum is the content size and thumb is the visible part. The page step is one
			// visible span and the line step is granularity.
			hBar.setMaximum(contentRect.width);
			hBar.setThumb(Math.min(contentRect.width, area.width));

			hBar.setIncrement(getGranularity());
			hBar.setPageIncrement(hBar.getThumb());

			int hPage = contentRect.width - area.width;

			int hSelection = hBar.getSelection();

			// hPage is how much content is hidden. When the selection reaches it, the content is
			// pinned to the selection. When everything fits, it returns to 0.
			if (hSelection >= hPage) {
				if (hPage <= 0) {
					hSelection = 0;
					hBar.setSelection(0);
				}
				contentRect.x = -hSelection;
			}
		}

		if (vBar != null) {
			vBar.setMaximum(contentRect.height);
			vBar.setThumb(Math.min(contentRect.height, area.height));

			vBar.setIncrement(getGranularity());
			vBar.setPageIncrement(vBar.getThumb());

			int vPage = contentRect.height - area.height;

			int vSelection = vBar.getSelection();

			if (vSelection >= vPage) {
				if (vPage <= 0) {
					vSelection = 0;
					vBar.setSelection(0);
				}

				contentRect.y = -vSelection;
			}
		}

		content.setBounds(contentRect);
	}

	/**
	 * Uses bounds minus the border instead of the client area. The client area already shrinks for
	 * visible bars, so bounds keep the test independent of the current bar state.
	 */
	private boolean needHScroll(Rectangle contentRect, boolean vConsidered) {
		if (getHorizontalBar() == null) {
			return false;
		}

		Rectangle area = getBounds();
		int border = getBorderWidth();
		area.width -= 2 * border;

		ScrollBar vBar = getVerticalBar();
		if (vConsidered && vBar != null) {
			area.width -= vBar.getSize().x;
		}

		if (!expandHorizontal && contentRect.width > area.width) {
			return true;
		}

		if (expandHorizontal && minWidth > area.width) {
			return true;
		}

		return false;
	}

	private boolean needVScroll(Rectangle contentRect, boolean hConsidered) {
		if (getVerticalBar() == null) {
			return false;
		}

		Rectangle area = getBounds();
		int border = getBorderWidth();
		area.height -= 2 * border;

		ScrollBar hBar = getHorizontalBar();
		if (hConsidered && hBar != null) {
			area.height -= hBar.getSize().y;
		}

		if (!expandVertical && contentRect.height > area.height) {
			return true;
		}

		if (expandVertical && minHeight > area.height) {
			return true;
		}

		return false;
	}

	private void resize(Event event) {
		// layout() resizes the content, which fires its Resize listener back into here. The flag
		// stops that re-entry.
		if (inResize) {
			return;
		}

		inResize = true;

		layout();

		inResize = false;
	}

	/**
	 * Get the origin of the scrolled content.
	 * 
	 * The returned Point is measured from the top, left corner and gives an
	 * indication of what part of the content is visable in the ScrolledComposite client
	 * area
	 * 
	 * @return the origin of the scrolled content.
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver's has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public Point getOrigin() {
		checkWidget();

		if (content == null) {
			return new Point(0, 0);
		}

		Point location = content.getLocation();

		return new Point(-location.x, -location.y);
	}

	/**
	 * Set the origin of the scrolled content by specifying a point on the
	 * content that the ScrolledComposite client area will begin displaying.
	 * 
	 * @param origin
	 *            the origin of the scrolled content.
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver's has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public void setOrigin(Point origin) {
		setOrigin(origin.x, origin.y);
	}

	/**
	 * Set the origin of the scrolled content by specifying a point on the
	 * content that the ScrolledComposite client area will begin displaying.
	 * 
	 * @param x
	 *            the x coordinate of the new origin.
	 * @param y
	 *            the y coordinate of the new origin.
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver's has been
	 *                disposed</li>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                </ul>
	 */
	public void setOrigin(int x, int y) {
		checkWidget();

		if (content == null) {
			return;
		}

		int locationX = 0;

		ScrollBar hBar = getHorizontalBar();

		if (hBar != null) {
			// The bar clamps the selection to its range and the location is read back from it. So
			// the content never moves outside the scroll range, and an axis with no bar stays at
			// 0.
			hBar.setSelection(x);

			locationX = -hBar.getSelection();
		}

		int locationY = 0;

		ScrollBar vBar = getVerticalBar();

		if (vBar != null) {
			vBar.setSelection(y);

			locationY = -vBar.getSelection();
		}

		content.setLocation(locationX, locationY);
	}

	/**
	 * Specify whether the horizontal and vertical scroll bars always should be
	 * shown, even if they are not required because the client area is large
	 * enough to show all controls. Set to false to show the scrollbars only
	 * when required. The default value is false.
	 * 
	 * @param alwaysShow
	 *            the always show scrollbars setting
	 */
	public void setAlwaysShowScrollBars(boolean alwaysShow) {
		checkWidget();

		if (alwaysShow == alwaysShowScroll) {
			return;
		}

		// Turning this off does not hide the bars here. layout() hides unneeded ones, but only
		// when content is set.
		alwaysShowScroll = alwaysShow;

		ScrollBar hBar = getHorizontalBar();

		if (hBar != null && alwaysShowScroll) {
			hBar.setVisible(true);
		}

		ScrollBar vBar = getVerticalBar();
		
		if (vBar != null && alwaysShowScroll) {
			vBar.setVisible(true);
		}

		layout();
	}

	/**
	 * Specify the control that is to be scrolled.
	 * 
	 * @param content
	 *            the control that is to be scrolled
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 */
	public void setContent(Control content) {
		checkWidget();

		// The old content is detached and moved out of view with zero size. It is not disposed.
		if (this.content != null && !this.content.isDisposed()) {
			this.content.removeListener(SWT.Resize, contentListener);
			this.content.setBounds(new Rectangle(-200, -200, 0, 0));
		}

		this.content = content;
		
		ScrollBar vBar = getVerticalBar();
		
		ScrollBar hBar = getHorizontalBar();
		
		// Resetting the bars first stops the previous content's scroll position from carrying over
		// to the new content.
		if (this.content != null) {
			if (vBar != null) {
				vBar.setMaximum(0);
				vBar.setThumb(0);
				vBar.setSelection(0);
			}
			
			if (hBar != null) {
				hBar.setMaximum(0);
				hBar.setThumb(0);
				hBar.setSelection(0);
			}
			
			content.setLocation(0, 0);
			
			layout();
			
			// Added after layout(), so the layout's own setBounds does not start a second layout.
			this.content.addListener(SWT.Resize, contentListener);
		} else {
			// With no content, the bars are shown only in always-show mode.
			if (hBar != null) {
				hBar.setVisible(alwaysShowScroll);
			}
			if (vBar != null) {
				vBar.setVisible(alwaysShowScroll);
			}
		}
	}

	/**
	 * Specify whether the ScrolledComposite's client area should be expanded if required
	 * if the minimum size is larger then the clientarea.
	 * 
	 * @param expand
	 *            whether the output of the layout should be expanded to fill
	 *            the client area
	 * 
	 * @see #setMinSize
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 */
	public void setExpandHorizontal(boolean expand) {
		checkWidget();

		if (expand == expandHorizontal) {
			return;
		}

		expandHorizontal = expand;

		layout();
	}

	/**
	 * Specify whether the ScrolledComposite's client area should expand if required if the 
	 * minimum size is larger then the clientarea.
	 * 
	 * @param expand
	 *            whether the output of the layout should be expanded to fill
	 *            the client area
	 * 
	 * @see #setMinSize
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 */
	public void setExpandVertical(boolean expand) {
		checkWidget();

		if (expand == expandVertical) {
			return;
		}

		expandVertical = expand;

		layout();
	}

	/*
	 * Overrides Composite.setLayout(); the given layout is ignored.
	 */
	public void setLayout(Layout layout) {
		checkWidget();
	}

	/**
	 * Specify the minimum height at which the client area will
	 * only display the content with a vertical scrollbar.
	 * 
	 * @param height
	 *            the minimum height of the content
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 * 
	 */
	public void setMinHeight(int height) {
		setMinSize(minWidth, height);
	}

	/**
	 * Specify the minimum size at which the client area will
	 * only display the content with both a horizontal and vertical scrollbar.
	 * 
	 * These scrollbars will be activated as needed. A null size resets the
	 * minimum size to zero.
	 * @param minSize
	 *            the minimum size of the content
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 */
	public void setMinSize(Point minSize) {
		if (minSize == null) {
			setMinSize(0, 0);
		} else {
			setMinSize(minSize.x, minSize.y);
		}
	}

	/**
	 * Specify the minimum size at which the client area will
	 * only display the content with both a horizontal and vertical scrollbar.
	 * 
	 * These scrollbars will be activated as needed.
	 * @param width
	 *            the minimum width of the content
	 * @param height
	 *            the minimum height of the content
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 */
	public void setMinSize(int width, int height) {
		checkWidget();

		if (width == minWidth && height == minHeight) {
			return;
		}

		// Negative minimums become 0. The early return compares the raw arguments, so a repeated
		// negative value still lays out again.
		minWidth = Math.max(0, width);
		minHeight = Math.max(0, height);

		layout();
	}

	/**
	 * Specify the minimum width at which the client area will
	 * only display the content with both a horizontal and vertical scrollbar.
	 * 
	 * These scrollbars will be activated as needed.
	 * @param width
	 *            the minimum width of the content
	 * 
	 * @exception SWTException
	 *                <ul>
	 *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
	 *                thread that created the receiver</li>
	 *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
	 *                disposed</li>
	 *                </ul>
	 */
	public void setMinWidth(int width) {
		setMinSize(width, minHeight);
	}

	private void vScroll(Event event) {
		boolean snap = !(event.detail == SWT.DRAG
				|| event.detail == SWT.HOME || event.detail == SWT.END);
		vScroll(snap);
		if (content != null) {
			content.forceFocus();
		}
	}

	/**
	 * Vertically scrolls the ScrolledComposite content according to the current
	 * scroll bar selection.
	 * 
	 * @param snap
	 *            if true the scroll bar selection will be moved to the nearest
	 *            item; otherwise it will stay put
	 */
	public void vScroll(boolean snap) {
		if (content == null) {
			return;
		}

		Point origin = content.getLocation();

		ScrollBar bar = getVerticalBar();
		
		int vSelect = bar.getSelection();
		
		if (snap) {
			if (vSelect + bar.getThumb() < bar.getMaximum()) {
				// Snap the selection to a multiple of the item height.
				int vSelect2 = (vSelect / granularity) * granularity;

				if (vSelect2 != vSelect) { // only bother if the difference may
											// be noticed
					bar.setSelection(vSelect2);
					vSelect = vSelect2;
				}
			}
		}
		
		content.setLocation(origin.x, -vSelect);
	}
	
	public int getGranularity() {
		return granularity;
	}

	/**
	 * Not validated and no layout is triggered. It must be positive because snapping divides by
	 * it, and it becomes the bars' line increment on the next layout.
	 */
	public void setGranularity(int granularity) {
		this.granularity = granularity;
	}
}
