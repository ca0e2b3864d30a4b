package agenda.ui.swt.windows;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Recurrence;

import com.pelnovio.swt.windows.PropertiesDialog;

import java.util.Date;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * This dialog is used to specify the properties of an appointment and associated note.
 */
public class AppointmentDialog extends PropertiesDialog {
    private AppointmentPage appointmentPage;
    private IAppointmentOccurrence occurrence;
    private RepeatPage repeatPage;
    private NotePage notePage;

    /**
     * Construct the dialog, construct a reference to the appointment occurrence
     * whose properties are being viewed or manipulated.
     *
     * @param parentShell the parent shell of this dialog.
     */
    public AppointmentDialog(final Shell parentShell, final IAppointmentOccurrence occurrence) {
        super(parentShell);
        this.occurrence = occurrence;
    }

    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Appointment Properties");
    }

    /**
     * The AppointmentDialog has three tabs; General, Repeat, and Note.
     *
     * @param tabFolder the <code>TabFolder</code> in this dialog
     */
    protected void createPages(TabFolder tabFolder) {
        // Kept in fields so okPressed can ask each page whether it still shows its default values.
        this.appointmentPage = new AppointmentPage();
        this.repeatPage = new RepeatPage();
        this.notePage = new NotePage();

        addPage(appointmentPage);
        addPage(repeatPage);
        addPage(notePage);
    }

    /**
     * Returns the occurrence that this dialog manipulates.
     * @return the occurrence that this dialog manipulates.
     */
    public IAppointmentOccurrence getOccurrence() {
        return occurrence;
    }

    /**
     * Save all changes entered into the <code>AppointmentDialog</code>
     * to the appropriate object properties.
     */
    protected void okPressed() {
        int action;
        // Captured before the switch, so it stays the original recurrence even after occurrence is
        // repointed.
        Recurrence recurrence = occurrence.getRecurrence();
        Date startDate = occurrence.getStart();
        boolean appointmentModified = !appointmentPage.presentsDefaultValues();
        boolean repeatModified = !repeatPage.presentsDefaultValues();
        boolean noteModified = !notePage.presentsDefaultValues();

        // If anything's changed
        if (appointmentModified || repeatModified || noteModified) {
            // If the appointment or note page has been changed and we're repeating,
            // ask whether to change all occurrences or just one.
            if ((appointmentModified || noteModified) && recurrence.repeats()) {
                // Only General or Note edits on a repeating appointment prompt. Repeat-page edits
                // alone go straight to ALL.
                action = AppointmentChangeDialog.openChange(getShell(), true, true);
            } else {
                // Otherwise, apply the change to the entire series
                action = AppointmentChangeDialog.ALL;
            }

            // Splitting at the first occurrence is the same as changing
            // all occurrences.
            if (action == AppointmentChangeDialog.FUTURE && occurrence.getStart().equals(recurrence.getFirstOccurrence())) {
                // Splitting at the first occurrence would leave nothing before the split, so it is
                // treated as changing the whole series.
                action = AppointmentChangeDialog.ALL;
            }

            // On CANCEL, super.okPressed() is skipped and the dialog stays open.
            if (action != AppointmentChangeDialog.CANCEL) {
                switch (action) {
                    // The exception is added at this start before a standalone recurrence is
                    // created for the same start, so the date appears only once.
                    case AppointmentChangeDialog.CURRENT:
                        // Modify the current Recurrence, excluding this one.
                        recurrence.addRecurrenceException(startDate);

                        // Give this occurrence its own recurrence.
                        occurrence = recurrence.getAppointment().addRecurrence(recurrence.getTitle(), recurrence.getDuration(), startDate);
                        break;

                    case AppointmentChangeDialog.ALL:
                        // Otherwise, do nothing.
                        break;

                    case AppointmentChangeDialog.FUTURE:
                        // Split the Recurrence, and return an iteration of the new childRecurrence.
                        occurrence = recurrence.splitRecurrence(startDate);
                        break;

                    default:
                        throw new IllegalStateException("Unknown action: " + action);
                }

                // Pages save through getOccurrence(), so this must run after the switch has
                // repointed occurrence to the new recurrence for CURRENT or FUTURE.
                super.okPressed();
            }
            
            recurrence.getEditingContext().saveAllChanges();
        } else {
            // Nothing changed, so the dialog closes without saving the editing context.
            super.okPressed();
        }
    }

    /**
     * Set the occurrence to manipulate with this dialog.
     * @param occurrence the occurrence to manipulate with this dialog.
     */
    public void setOccurrence(final IAppointmentOccurrence occurrence) {
        this.occurrence = occurrence;
    }
}
