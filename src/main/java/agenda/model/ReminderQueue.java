/*
 * Runs the user's due reminder events, then re-arms itself through the SWT display timer, so
 * checking continues for as long as the display runs. The constructor starts the first pass at
 * once. Each pass keeps fetching and firing due events until a fetch comes back empty, and then
 * schedules the next pass.
 */
package agenda.model;

import agenda.model.dbo.ReminderEvent;
import agenda.model.dbo.User;

import com.pelnovio.util.calendar.DateCalculator;
import com.pelnovio.util.calendar.TimeInterval;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/** 
 * Runs the user's due reminders and checks for new ones
 * at the start of every following minute.
 */
public class ReminderQueue {
	User user;
	Display display;
	DateCalculator calculator;
	
	public ReminderQueue(User user, Display display, Calendar refCal) {
		this.user = user;
		this.display = display;
		// The calculator is built from the given reference calendar and used for both the fire
		// moment and the next-minute arithmetic.
		calculator = new DateCalculator(refCal);
		runReminders();
	}
	
	protected void runReminders() {
		List dues;
		// The loop only ends when a fetch returns no due events, so advanceReminderTime and the
		// save must take each fired event out of the due set.
		do {
			dues = ReminderEvent.getDueReminderEvents(this.user);
			for (Iterator i = dues.iterator(); i.hasNext();) {
				ReminderEvent event = (ReminderEvent)i.next();
				Date fireMoment = calculator.add(event.getEventTime(), event.getReminder().getPeriod());
				// A reminder counts as late when its event time plus the reminder's period already
				// lies before the current time.
				boolean late = fireMoment.before(new Date());
				event.getReminder().run(late);
				event.advanceReminderTime();
				event.getEditingContext().saveAllChanges();
			}
		} while (dues.size() > 0);
		scheduleNextRun();
	}
	
	protected void scheduleNextRun() {
		Date now = new Date();
		Date nextMinute = calculator.add(now, TimeInterval.Minute, 1);
		nextMinute = calculator.floor(nextMinute, TimeInterval.Minute);
		// For example, if now is 10:15:42.300, one minute later is 10:16:42.300, which floors to
		// 10:16:00.000, giving a delay of 17700 ms.
		int millis = (int)(nextMinute.getTime() - now.getTime());
		// timerExec runs the task once on the UI thread, so each pass must schedule the next one
		// itself.
		display.timerExec(millis, new Runnable() {
			public void run() {
				runReminders();
			}
		});
	}
}
