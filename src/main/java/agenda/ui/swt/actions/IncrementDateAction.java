/*
 * Sets up ChangeDateAction with the "&Next Date" label, the forward-navigation images and a change
 * period of one unit of the given interval. How that period is applied to the schedule is up to
 * ChangeDateAction.
 */
package agenda.ui.swt.actions;

import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

public class IncrementDateAction
    extends ChangeDateAction {

    public IncrementDateAction(IScheduleContainer theContainer,
                               TimeInterval       theInterval) {
        super(theContainer,
              "&Next Date",
              "forward_nav_monocrome.gif",
              "forward_nav_color.gif",
              "forward_nav_disabled.gif");
        // The count is fixed at 1, so a day interval gives a one-day step and a week interval a
        // one-week step.
        setChangePeriod(new TimePeriod(1, theInterval));
    }

}
