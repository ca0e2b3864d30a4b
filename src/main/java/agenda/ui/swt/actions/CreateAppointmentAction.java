package agenda.ui.swt.actions;

import agenda.model.dbo.Appointment;
import agenda.model.dbo.AppointmentBook;
import agenda.model.dbo.Goal;
import agenda.ui.swt.viewers.IScheduleContainer;
import agenda.ui.swt.windows.AppointmentDialog;

import com.pelnovio.swt.actions.SelectionListenerAction;
import com.pelnovio.swt.controller.Application;
import com.pelnovio.util.calendar.Duration;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * This is an action for creating appointments.
 */
public class CreateAppointmentAction extends SelectionListenerAction {


    // Public Constructors
    /**
     * Create a new action.
     */
    public CreateAppointmentAction(IScheduleContainer theContainer) {
        // With no start, run() uses noon on the container's schedule date, worked out when the
        // action runs.
        this(theContainer, false, null);
    }


    /**
     * Create a new action.
     */
    public CreateAppointmentAction(IScheduleContainer theContainer,
            boolean createFromGoal, String theText) {

        this(theContainer, createFromGoal, theText, null);
    }


    /**
     * Create a new action.
     */
    public CreateAppointmentAction(IScheduleContainer theContainer,
            boolean createFromGoal, String theText, Date theStart) {

        // An explicit text wins. Otherwise the label depends on createFromGoal.
        super(theText != null      ? theText :
                createFromGoal ?    "New Appointment from Goal..." :
                                    "New Appointment...");

        if (theContainer == null) {
            throw new NullPointerException("theContainer cannot be null");
        }

        // These fields must be set before the selectionChanged call below, because updateSelection
        // reads createFromGoal.
        this.createFromGoal = createFromGoal;
        this.start = theStart;
        this.container = theContainer;
        // Keeps the enabled state in step with the container's selection for the life of the
        // container.
        container.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                CreateAppointmentAction.this.selectionChanged(event);
            }
        });
        // Sets the initial enabled state. The cast assumes the container always reports a
        // structured selection.
        selectionChanged((IStructuredSelection) container.getSelection());
    }


    // Private Variables
    /**
     * Schedule container for the action.
     */
    private IScheduleContainer container;

    /**
     * Whether the resulting appointment will be created from
     * a goal. This determines if the action can be performed on
     * the current selection (and thus is enabled) or not.
     */
    private boolean createFromGoal;

    /**
     * Start for the new appointment. Can be null. If null,
     * a default start time is used.
     */
    private Date start;


    // Public Methods
    /**
     * Get the start date for the new appointment.
     */
    public Date getStart() {
        return start;
    }


    /**
     * Display the dialogs.
     */
    public void run() {
        // The stored start may be null, which means the noon default.
        run(getStart());
    }


    /**
     * Display the dialogs for creating a new appointment.
     */
    public void run(Date theStart) {
        try {
            IStructuredSelection selection =
                (IStructuredSelection) container.getSelection();

            // Creating from a goal needs a non-empty selection. Otherwise nothing happens. The
            // non-root check is left to updateSelection.
            if (!createFromGoal || (selection.size() > 0)) {
                Goal startingGoal = null;

                if (createFromGoal) {
                    // A first element that is not a Goal falls back to an appointment with no
                    // goal.
                    startingGoal = selection.getFirstElement() instanceof Goal ?
                                (Goal) selection.getFirstElement() :
                                null;
                }

                // Create a start date if one isn't specified
                if (theStart == null) {
                    // Uses the container's calendar, so any time on the schedule date becomes
                    // 12:00:00.000 on that same day.
                    Calendar newStart = container.createCalendarInstance();

                    newStart.setTime(container.getScheduleDate());
                    newStart.set(Calendar.HOUR_OF_DAY, 12);
                    newStart.set(Calendar.MINUTE, 0);
                    newStart.set(Calendar.SECOND, 0);
                    newStart.set(Calendar.MILLISECOND, 0);
                    theStart = newStart.getTime();
                }

                // Get the book in which the appointment will be put
                AppointmentBook book =
                    container.getBookshelf().getDefaultBook();

                // Create the appointment
                Appointment appointment = book.createAppointment(
                    theStart, new Duration(1, 0, 0),
                    startingGoal != null ? null : "", startingGoal);

                // Display and/or create the appointment
                AppointmentDialog dialog = new AppointmentDialog(
                    container.getShell(), appointment.getFirstRecurrence());
                // The appointment is already in the book before the dialog opens, so the dialog
                // edits a real object.
                int result = dialog.open();

                dialog.close();

                // Determine action to take
                if (result == Dialog.OK) {
                    // Moves the schedule to wherever the user placed the appointment, which may be
                    // a different day.
                    Date newScheduleDate =
                        appointment.getFirstRecurrence().getStart();

                    container.setScheduleDate(newScheduleDate);
                }

                else {
                    // Need to delete this appointment
                    appointment.delete();
                    // Cancel must remove the appointment created above. The save makes the removal
                    // persist.
                    book.getEditingContext().saveAllChanges();
                }

                // Refresh the container
                container.refresh();
            }
        }

        catch (Throwable t) {
            // Any failure, including errors, is reported here and not thrown out of the action.
            Application.getInstance().reportError(t);
        }
    }


    /**
     * Set the start date for the new appointment.
     */
    public void setStart(Date theStart) {
        // Passing null restores the noon-on-schedule-date default.
        this.start = theStart;
    }


    // Protected Methods
    /**
     * Determine if the action should be enabled based on
     * the current selection. When creating from a goal, returns
     * true only if the selection is non-empty and specifies a
     * non-root goal; otherwise always returns true.
     */
    protected boolean updateSelection(IStructuredSelection theSelection) {
        if (createFromGoal) {
            // Needs a non-empty selection whose first element is a non-root Goal. Any other first
            // element disables the action.
            return super.updateSelection(theSelection) &&
                (theSelection.size() > 0) &&
                (theSelection.getFirstElement() instanceof Goal ?
                    !((Goal) theSelection.getFirstElement()).isRoot() :
                    false);
       }

       else {
            // Always enabled in this mode, even for an empty selection. The superclass check is
            // not consulted here.
            return true;
       }
    }

}
