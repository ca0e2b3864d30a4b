package agenda.ui.swt.actions;

import agenda.ui.swt.viewers.IScheduleContainer;

import com.pelnovio.swt.controller.Application;
import com.pelnovio.swt.util.ImageCache;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import org.eclipse.jface.action.Action;

/**
 * This is an action for changing the active date of a
 * schedule container object.
 */
public class ChangeDateAction extends Action {

/**
 * Date period to add to the current date.
 */
    private TimePeriod changePeriod;
/**
 * Schedule container for the action. This can't be null.
 */
    private IScheduleContainer container;


/**
 * Create a change date action. The action also changes the
 * tooltip text to reflect the change period. Any object can
 * be used as the container as long as it implements the
 * IScheduleContainer interface. The container can't be null.
 */
    public ChangeDateAction(IScheduleContainer theContainer, String name) {
        super(name);

        // Default period is one day forward. It must be set before updateToolTipText, which reads
        // its amount and interval.
        changePeriod = new TimePeriod(1, TimeInterval.Day);
        // A null container is rejected here, so the constructor fails with
        // IllegalArgumentException.
        setContainer(theContainer);
        updateToolTipText();
    }


/**
 * Create a change date action. The action also changes the
 * tooltip text to reflect the change period.
 *
 * @see #ChangeDateAction(IScheduleContainer, String)
 */
    public ChangeDateAction(IScheduleContainer theContainer,
            String name, String iconName, String hoverName,
            String disabledName) {

        // Delegates first, so the container check and the default tooltip are done before any
        // images are looked up.
        this(theContainer, name);

        // The three icons are looked up by name in the application's shared image cache.
        ImageCache cache = Application.getInstance().getImageCache();

        setImageDescriptor(cache.getDescriptor(iconName));
        setHoverImageDescriptor(cache.getDescriptor(hoverName));
        setDisabledImageDescriptor(cache.getDescriptor(disabledName));
    }


/**
 * The period by which the date is changed.
 */
    public TimePeriod getChangePeriod() {
        return changePeriod;
    }


/**
 * The container is the object that needs to have its
 * date modified.
 */
    public IScheduleContainer getContainer() {
        return container;
    }


/**
 * Change the active date.
 */
    public void run() {
        // Change the date
        container.changeScheduleDate(changePeriod);

        // Give the schedule focus again
        container.getActiveComponent().getFocusControl().forceFocus();
    }


/**
 * Set the period by which the date is changed and
 * update the tooltip text.
 */
    public void setChangePeriod(TimePeriod newPeriod) {
        // Compares references, so a distinct but equal period still replaces the old one and
        // rebuilds the tooltip.
        if (changePeriod != newPeriod) {
            changePeriod = newPeriod;
            updateToolTipText();
        }
    }


/**
 * The container is the object that needs to have its
 * date modified.
 */
    public void setContainer(IScheduleContainer newContainer) {
        if (newContainer == null)
            throw new IllegalArgumentException("window is null");

        container = newContainer;
    }


/**
 * Update the tooltip text to reflect the time period.
 */
    public void updateToolTipText() {
        /*
         * Local variables
         */
/**
 * Name of the time unit.
 */
        String changeUnitName;
/**
 * Direction of the change.
 */
        String direction;
/**
 * Change amount in the specified unit.
 */
        int changeAmount =
                changePeriod.getAmount();

        /*
         * Get the unit name
         */
        switch (changePeriod.getInterval().getValue()) {
            // Only these four interval values have a unit name. Any other interval throws
            // IllegalStateException, which also escapes from the constructor and from
            // setChangePeriod.
            case 5: {
                changeUnitName = "day";
                break;
            }

            case 6: {
                changeUnitName = "week";
                break;
            }

            case 7: {
                changeUnitName = "month";
                break;
            }

            case 9: {
                changeUnitName = "year";
                break;
            }

            default: {
                throw new IllegalStateException("changeUnit is invalid ("
                        + changePeriod.getInterval() + ")");
            }
        }

/**
 * Direction of the change.
 */
        if (changeAmount > 0) {
            // Only the sign of the amount is used. A period of 3 weeks still reads "Go to the next
            // week".
            direction = "next";
        }

        else if (changeAmount < 0) {
            direction = "previous";
        }

        else { // changeAmount == 0
            // A zero period would not move the date, so it is refused.
            throw new IllegalStateException("changeAmount is zero");
        }

        // For example, TimePeriod(-1, Week) gives "Go to the previous week".
        setToolTipText("Go to the " + direction + " " + changeUnitName);
    }
}
