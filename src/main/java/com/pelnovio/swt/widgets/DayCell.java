package com.pelnovio.swt.widgets;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * An Item standing for one day. The cell shows itself through either a Label or a CellGroup
 * holding a List, both created in the parent composite.
 */
public class DayCell extends Item {
	/**
	 * Calendar shared by all cells that have no calendar of their own.
	 */
	private static Calendar classCalendar;

	//------------------------------------------------------------
	// Instance data fields
	//------------------------------------------------------------

	/**
	 * Associated calendar for this cell.  If null, the shared
	 * class calendar is used.
	 */
	private Calendar calendar;
	/**
	 * Group containing the list of this cell.
	 */
	private Composite cellGroup;
	/**
	 * Real control displaying the day and optional events since
	 * it is a list.
	 */
	private org.eclipse.swt.widgets.List list;
	/**
	 * Label component used for the day label.
	 */
	private Label cellLabel;

	//------------------------------------------------------------
	// Construction and initialization
	//------------------------------------------------------------
	/**
	 * Create an instance of this class.
	 * 
	 * @param aParent
	 * @param aStyle
	 * @param simpleLabel Use a plain label instead of a list.
	 */
	public DayCell( Composite aParent, int aStyle, boolean simpleLabel ) {
		super( aParent, aStyle );

		// Mouse events on the inner control are fired again on this item with event.item set to
		// the cell, so listeners on the DayCell see them.
		Listener forwarder = new Listener() {
			public void handleEvent( Event event ) {
				if ( list != null ) {
					// Clears any list selection so a clicked row is never left highlighted.
					list.setSelection( new int[0] );
				}

				event.item = DayCell.this;
				notifyListeners( event.type, event );
			}
		};

		if ( simpleLabel ) {
			// Created in the parent composite, not in the cell, since the cell is an Item.
			cellLabel = new Label( aParent, SWT.RIGHT );
			attachForwarder( cellLabel, forwarder );
		} else {
			// The group always reports its size hints as its size, so the parent layout decides
			// the cell size.
			cellGroup = new CellGroup( this, aParent, SWT.NONE );
			cellGroup.setLayout( new FillLayout() );
			list = new org.eclipse.swt.widgets.List( cellGroup, SWT.NONE );
			list.setLayoutData( new GridData( GridData.FILL_BOTH ) );
			attachForwarder( list, forwarder );
		}

		// Seeds the day label. In list mode this puts an empty row at index 0, ahead of the event
		// rows that addEvent appends.
		setText( "" );
	}
	//------------------------------------------------------------
	// Method implementation
	//------------------------------------------------------------
	public void addEvent( String aText, Date eventDate ) {
		// Valid only in list mode. With a simple label, list is null.
		list.add( aText );
	}
	/**
	 * Attach a forwarding listener for mouse events to a control.
	 * @param aControl Control receiving events.
	 * @param aListener Listener forwarding events to this cell.
	 */
	private void attachForwarder( Control aControl, Listener aListener ) {
		aControl.addListener( SWT.MouseDown, aListener );
		aControl.addListener( SWT.MouseUp, aListener );
		aControl.addListener( SWT.MouseDoubleClick, aListener );
	}
	/**
	 * Removes all items from the list and restores the day label.
	 *
	 */
	public void removeAllEvents() {
		// removeAll also drops the day label, so it is rebuilt from the stored date.
		list.removeAll();
		setDate( getDate() );
	}
	/**
	 * A single color is used for all items in the cell beneath the day label.
	 * @see org.eclipse.swt.widgets.Item#getBackground()
	 */
	public Color getBackground() {
		return getDayControl().getBackground();
	}
	/**
	 * Access the calendar of this cell.  If no calendar was set,
	 * a calendar shared by all cells is used.
	 * 
	 * @return Calendar used by this cell.
	 */
	public Calendar getCalendar() {
		// Cells without their own calendar share one static instance, and setDate changes its
		// time, so its time is only a working value during a call.
		if ( calendar == null ) {
			if ( classCalendar == null ) {
				classCalendar = Calendar.getInstance();
			}
			calendar = classCalendar;
		}
		return calendar;
	}

	/**
	 * Return one of the two controls used depending in the label state.
	 * @return The cell group, or the label if there is no group.
	 */
	public Control getControl() {
		return ( cellGroup != null ? cellGroup : cellLabel );
	}
	/**
	 * Return the data for this day cell.  This is a Date object
	 * representing the day.
	 * 
	 * @return Date associated with this cell.
	 */
	public Date getDate() {
		// Null until setDate has been called.
		return (Date)getData();
	}
	/**
	 * Return the control that contains the label of the item.
	 * @return The list, or the label if there is no list.
	 */
	private Control getDayControl() {
		return ( list != null ? list : cellLabel );
	}
	/**
	 * Return the display used by this control.
	 * @see org.eclipse.swt.widgets.Item#getDisplay()
	 */
	public Display getDisplay() {
		// The display of the visible control is used.
		return getControl().getDisplay();
	}
	/**
	 * A single, common font is used by both label and text area.
	 * @see org.eclipse.swt.widgets.Item#getFont()
	 */
	public Font getFont() {
		return getDayControl().getFont();
	}
	/**
	 * Return the foreground of the day control.
	 * 
	 * @see org.eclipse.swt.widgets.Item#getForeground()
	 */
	public Color getForeground() {
		return getDayControl().getForeground();
	}
	/**
	 * A single background color is used for all entries in the cell.
	 * @see org.eclipse.swt.widgets.Item#setBackground(Color)
	 */
	public void setBackground( Color aColor ) {
		getDayControl().setBackground( aColor );
	}
	/**
	 * Assign a calendar for this cell.  All dates are in terms
	 * of the timezone and locale embedded in this calendar.
	 * @param aCalendar New calendar associated with this cell.
	 */
	public void setCalendar( Calendar aCalendar ) {
		calendar = aCalendar;
	}
	/**
	 * Assign the day for this cell.  The label is updated to reflect
	 * the day of the month of the date.
	 * 
	 * @param aDate Date and time associated with this cell.
	 */
	public void setDate( Date aDate ) {
		// The Date is kept as the item data, and getDate reads it back.
		setData( aDate );
		final Calendar cal = getCalendar();
		cal.setTime( aDate );
		// Day number in the calendar's time zone, from 1 to 31.
		final String buf = Integer.toString( cal.get( Calendar.DAY_OF_MONTH ) );
		setText( buf );
	}
	/**
	 * Set the font of the day control.
	 * 
	 * @see org.eclipse.swt.widgets.Item#setFont(Font)
	 */
	public void setFont( Font aFont ) {
		getDayControl().setFont( aFont );
	}
	/**
	 * The date cell foreground color is used for all items in the
	 * date cell.
	 * @see org.eclipse.swt.widgets.Item#setForeground(Color)
	 */
	public void setForeground( Color aColor ) {
		getDayControl().setForeground( aColor );
	}
	/**
	 * Set the day label.  In a list, the first item is replaced
	 * by the text.
	 * @param aText Text of the label.
	 */
	public void setText( String aText ) {
		if ( list != null ) {
			// Index 0 is always the day label. Replacing it leaves the event rows in place.
			if ( list.getItemCount() > 0 ) {
				list.remove( 0 );
			}
			list.add( aText, 0 );
		} else {
			cellLabel.setText( aText );
		}

		// Keeps the Item's own text in step with the control.
		super.setText( aText );
	}

	//------------------------------------------------------------
	// Inner classes
	//------------------------------------------------------------
	/**
	 * CellGroup is a composite whose computed size is always the
	 * given size hints.
	 */
	private static class CellGroup extends Composite {
		//------------------------------------------------------------
		// Instance data fields
		//------------------------------------------------------------

		/**
		 * Calendar cell that owns this particular cell group.
		 */
		private final DayCell _cell;

		//------------------------------------------------------------
		// Construction and initialization
		//------------------------------------------------------------
		/**
		 * Create an instance of this class with a DayCell as the owner of this
		 * group.
		 * 
		 * @param aCell
		 * @param parent
		 * @param style
		 */
		public CellGroup( DayCell aCell, Composite parent, int style ) {
			super( parent, style );
			_cell = aCell;
		}
		//------------------------------------------------------------
		// Method implementation
		//------------------------------------------------------------
		public Point computeSize( int wHint, int hHint, boolean changed ) {
			// With SWT.DEFAULT (-1) hints this is (-1, -1), so the parent layout must supply real
			// hints.
			return new Point( wHint, hHint );
		}
	}
}
