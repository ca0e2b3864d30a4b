/*
 * Lays out one occurrence control in a week of seven day columns and checks the mapping both ways:
 * the layout turns the occurrence's start into a pixel rectangle, and getPointDate turns a point
 * inside that rectangle back into the same start.
 */
package agenda.ui.swt.layouts;

import static org.junit.Assert.assertEquals;

import agenda.model.ScheduleOccurrence;

import com.pelnovio.util.calendar.DateRange;
import com.pelnovio.util.calendar.TimeInterval;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class ScheduleLayoutTest {

	/** A one-hour appointment on the third day at 09:30 lands in day column 2, 15-minute row 38, four rows high. */
	@Test
	public void placesOccurrenceByDayColumnAndQuarterHourRow() {
		Shell shell = new Shell(Display.getDefault());
		try {
			Composite paper = new Composite(shell, SWT.NONE);
			ScheduleLayout layout = new ScheduleLayout(new DateRange(TimeInterval.Week), 7);
			layout.setScheduleDate(new Date());
			paper.setLayout(layout);
			// margin column of 10 pixels, then 7 day columns of 100
			paper.setBounds(0, 0, 710, 2000);

			Calendar start = Calendar.getInstance();
			start.setTime(layout.getDateRange().getStartDate());
			start.add(Calendar.DAY_OF_MONTH, 2);
			start.add(Calendar.MINUTE, 9 * 60 + 30);
			Composite item = new Composite(paper, SWT.NONE);
			item.setLayoutData(new ScheduleOccurrence(start.getTime()));
			paper.layout();

			// x is the 10-pixel margin plus two columns of 100, so 210; 09:30 is 38 quarter hours
			// after midnight at 18 pixels each, so y is 684; four rows make a height of 72.
			assertEquals(new Rectangle(210, 38 * 18, 100, 4 * 18), item.getBounds());
			assertEquals(start.getTime(), layout.getPointDate(215, 38 * 18 + 5));
		} finally {
			// Disposed in finally, so the native widgets are freed even when an assertion fails.
			shell.dispose();
		}
	}
}
