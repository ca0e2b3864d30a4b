package com.pelnovio.swt.layouts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a header row above a composite laid out by a SpreadsheetLayout.
 * The n-th child of the header is placed above the n-th column of the body,
 * so the headers follow the body's column widths; a child after the last
 * column takes the rest of the row, and at least its preferred width.
 */
public class SpreadsheetHeaderLayout extends Layout {

	/** Layout of the body whose columns the header follows */
	private SpreadsheetLayout f_bodyLayout;

	/**
	 * Creates a header layout that follows the columns of the given layout.
	 */
	public SpreadsheetHeaderLayout(SpreadsheetLayout bodyLayout) {
		f_bodyLayout = bodyLayout;
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Control[] children = composite.getChildren();
		int width = 0;
		int height = 0;

		for (int i = 0; i < children.length; i++) {
			Point size = children[i].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			width += size.x;
			height = Math.max(height, size.y);
		}

		return new Point(wHint != SWT.DEFAULT ? wHint : width,
				hHint != SWT.DEFAULT ? hHint : height);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle area = composite.getClientArea();
		Control[] children = composite.getChildren();
		int columns = f_bodyLayout.getLayoutColumnCount();

		// where the body's first column starts, seen from the header
		int offset = area.x;
		Composite body = f_bodyLayout.getComposite();
		if (body != null && !body.isDisposed()) {
			offset = composite.getDisplay().map(body, composite, 0, 0).x;
		}

		int[] x = new int[children.length + 1];
		for (int i = 0; i < children.length; i++) {
			x[i] = offset + f_bodyLayout.getLayoutColumnStart(Math.min(i, columns));
		}
		x[children.length] = area.x + area.width;

		// a child after the columns keeps its preferred width
		int last = children.length - 1;
		if (last >= columns) {
			int preferred = children[last].computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache).x;
			x[last] = Math.min(x[last], x[children.length] - preferred);
		}

		for (int i = 0; i < children.length; i++) {
			children[i].setBounds(x[i], area.y, Math.max(x[i + 1] - x[i], 0), area.height);
		}
	}
}
