package agenda.ui.swt.windows;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog used to decide whether to modify a single occurrence or all occurrences.
 */
public class AppointmentChangeDialog extends MessageDialog {
    // Return constants
    /**
     * Cancel the change operation.
     */
    public final static int CANCEL = -1;

    /**
     * Modify the current occurrence only.
     */
    public final static int CURRENT = 0;

    /**
     * Split the recurrence on the date of this occurrence.
     */
    public final static int FUTURE = 1;

    /**
     * Modify all occurrences.
     */
    public final static int ALL = 2;

    // Internal constants.
    private final static int YES_BUTTON = 0;
    /**
     * Button indices in the order given by getButtonTitles.
     */
    private final static int NO_BUTTON = 1;
    /**
     * Index of Cancel in the four-button layout. Indices 0 to 2 equal CURRENT, FUTURE and ALL, so
     * open() passes them through and remaps only this one.
     */
    private final static int CANCEL_BUTTON = 3;

    /**
     * Chooses which index mapping open() applies.
     */
    private boolean repeating;

    /**
     * Static factory method - opens a change dialog.
     *
     * @param shell the parent shell
     * @param singular whether only a single appointment is selected or multiple.
     * @param repeating whether the appointment repeats.
     * @return the dialog results.
     */
    public static int openChange(final Shell shell, final boolean singular, final boolean repeating) {
        return open(shell, false, singular, repeating);
    }

    /**
     * Static factory method - opens a delete dialog.
     *
     * @param shell the parent shell.
     * @param singular whether only a single appointment is selected or multiple.
     * @param repeating whether the appointment repeats.
     * @return the dialog results.
     */
    public static int openDelete(final Shell shell, final boolean singular, final boolean repeating) {
        return open(shell, true, singular, repeating);
    }

    /**
     * Static factory method - opens the appropriate dialog.
     *
     * @param shell the parent shell.
     * @param deletion the type of operation - deletion or change.
     * @param singular whether only a single appointment is selected or multiple.
     * @param repeating whether an appointment repeats.
     * @return the dialog results.
     */
    public static int open(final Shell shell, final boolean deletion, final boolean singular, final boolean repeating) {
        // MessageDialog blocks on open, so rc holds the user's answer when open() returns.
        AppointmentChangeDialog changeDialog = new AppointmentChangeDialog(shell, deletion, singular, repeating);
        int rc = changeDialog.open();
        changeDialog.close();

        return rc;
    }

    /**
     * Returns the dialog message based on the parameters passed.
     * @param deletion the type of operation - deletion or change.
     * @param singular whether a single appointment or multiple.
     * @param repeating whether the appointment repeats.
     * @return the dialog message.
     */
    private static String getDialogMessage(final boolean deletion, final boolean singular, final boolean repeating) {
        String message;

        // Repeating appointments get a three-way question. Others get a yes/no confirmation.
        if (repeating) {
            if (deletion) {
                if (singular) {
                    message = "This appointment repeats.  Do you want to delete only the current appointment," +
                            " the current appointment and all future occurences, or all occurrences?";
                } else {
                    message = "These appointments repeat.  Do you want to delete only the current appointments," +
                            " these appointments and all future occurences, or all occurrences?";
                }
                
            } else {
                if (singular) {
                    message = "This appointment repeats.  Do you want to change only the current appointment," +
                            " the current appointment and all future occurences, or all occurrences?";
                } else {
                    message = "These appointments repeat.  Do you want to change only the current appointments," +
                            " these appointments and all future occurences, or all occurrences?";
                }
            }
        } else {
            if (deletion) {
                message = (singular ? "Really delete appointment?" : "Really delete these appointments?");

            } else {
                message = (singular ? "Really change appointment?" : "Really change these appointments?");
            }
        }

        return message;
    }

    /**
     * Returns the dialog title based on the parameters passed.
     * @param deletion the type of operation - deletion or change.
     * @param singular whether a single appointment or multiple.
     * @param repeating whether the appointment repeats.
     * @return the dialog title.
     */
    private static String getDialogTitle(final boolean deletion, final boolean singular, final boolean repeating) {
        String title;

        if (repeating) {
            if (singular) {
                title = (deletion ? "Delete repeating appointment" : "Change repeating appointment");
            } else {
                title = (deletion ? "Delete repeating appointments" : "Change repeating appointments");
            }
        } else {
            if (singular) {
                title = (deletion ? "Delete appointment" : "Change appointment");
            } else {
                title = (deletion ? "Delete appointments" : "Change appointments");
            }
        }

        return title;
    }

    /**
     * Returns the text for the buttons in the dialog.
     * @param repeating whether the appointment repeats.
     * @return the text for the buttons in the dialog.
     */
    private static String[] getButtonTitles(final boolean repeating) {
        String buttonTitles[];

        // The order must match the return constants: indices 0, 1 and 2 are returned unchanged as
        // CURRENT, FUTURE and ALL.
        if (repeating) {
            buttonTitles = new String[] {
                    "Current",
                    "Future",
                    "All",
                    "Cancel"
            };
        } else {
            // Yes is index 0 and becomes ALL. Anything else becomes CANCEL.
            buttonTitles = new String[] {
                    "Yes",
                    "No"
            };
        }

        return buttonTitles;
    }

    /**
     * Construct a change dialog.
     * @param parentShell the parent shell.
     * @param deletion the type of operation - deletion or change.
     * @param singular whether a single appointment or multiple.
     * @param repeating whether the appointment repeats.
     */
    public AppointmentChangeDialog(final Shell parentShell, final boolean deletion, final boolean singular, final boolean repeating) {
        // The null is the title image. The final 0 makes the first button the default: Current for
        // repeating appointments, Yes otherwise.
        super(
                parentShell,
                AppointmentChangeDialog.getDialogTitle(deletion, singular, repeating),
                null,
                AppointmentChangeDialog.getDialogMessage(deletion, singular, repeating),
                MessageDialog.QUESTION,
                AppointmentChangeDialog.getButtonTitles(repeating),
                0);

        this.repeating = repeating;
    }

    /**
     * Open the dialog and return the return constant based on the button created for the dialog.
     *
     * @return the return constant
     */
    public int open() {
        // Open the dialog
        int rc = super.open();

        // Values other than the Cancel index are returned unchanged.
        if (this.repeating) {
            if (rc == CANCEL_BUTTON) {
                rc = CANCEL;
            }
        } else {
            // For a single series, Yes means apply the change to the whole series.
            rc = (rc == YES_BUTTON ? ALL: CANCEL);
        }

        return rc;
    }
}
