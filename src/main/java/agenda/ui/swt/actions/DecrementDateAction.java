package agenda.ui.swt.actions;

import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

/**
 * This action changes the date of its schedule container
 * backwards.
 */
public class DecrementDateAction extends ChangeDateAction {

/**
 * Create an action.
 */
    public DecrementDateAction(IScheduleContainer theContainer, TimeInterval theInterval) {
        super(theContainer, "&Previous Date", "backward_nav_monocrome.gif",
                "backward_nav_color.gif", "backward_nav_disabled.gif");

        // Replaces the default one-day-forward period with one unit back. The interval must be one
        // ChangeDateAction can name, or this throws.
        setChangePeriod(new TimePeriod(-1, theInterval));
    }
}
