package agenda.ui.swt.windows;

import com.pelnovio.swt.editors.TextFieldEditor;
import com.pelnovio.swt.widgets.PropertiesPage;
import com.pelnovio.swt.windows.PropertiesDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The <code>NotePage</code> allows an occurrence note to be
 * edited inside of a <code>PropertiesDialog</code>.
 */
public class NotePage extends PropertiesPage {
    /**
     * Longer notes are cut to this many characters after the user is told.
     */
    private static final int MAX_NOTE_LENGTH = 65536;

    public NotePage() {
        super("Note");
    }

    /**
     * Create a Composite for this page and lay out the controls.
     *
     * @param parent the parent of this page's control.
     */
    public void createControl(final Composite parent) {
        final Composite page = new Composite(parent, SWT.NONE);
        page.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        setControl(page);

        // A note page contains a single multi-line text field
        addField(new TextFieldEditor("Note", "Note", page));
    }

    /**
     * Returns the appropriate note based on this page's container.
     *
     * @return note - the note
     */
    protected String getNote() {
        String note;
        // Works only inside an AppointmentDialog or a GoalDialog; any other container throws
        // IllegalStateException.
        final PropertiesDialog dialog = getContainer();

        if (dialog instanceof AppointmentDialog) {
            // Appointment notes live on the recurrence, so every occurrence in the series shares
            // one note.
            note = ((AppointmentDialog)dialog).getOccurrence().getRecurrence().getNote();
        } else if (dialog instanceof GoalDialog) {
            note = ((GoalDialog)dialog).getGoal().getNote();
        } else {
            throw new IllegalStateException("NotePage can only work with AppointmentDialogs or GoalDialogs");
        }

        return note;
    }

    protected void loadPropertyStore(final IPreferenceStore store) {
        // The key matches the editor name "Note" in createControl.
        store.setDefault("Note", getNote());
    }

    protected void savePropertyStore(final IPreferenceStore store) {
        setNote(store.getString("Note"));
    }

    protected void setNote(String note) {
        final Window dialog = getContainer();

        if (note.length() > MAX_NOTE_LENGTH) {
            MessageDialog.openInformation(dialog.getShell(),
                    "Note too long",
                    "Your note is too long to save in the appointment book.  It will be truncated to " +
                    MAX_NOTE_LENGTH + " characters."
            );
            // A 70,000-character note keeps its first 65,536 characters.
            note = note.substring(0, MAX_NOTE_LENGTH);
        }

        // The dialog types must stay the same as in getNote, so the note is saved where it was
        // loaded from.
        if (dialog instanceof AppointmentDialog) {
            ((AppointmentDialog)dialog).getOccurrence().getRecurrence().setNote(note);
        } else if (dialog instanceof GoalDialog) {
            ((GoalDialog)dialog).getGoal().setNote(note);
        } else {
            throw new IllegalStateException("NotePage can only work with AppointmentDialogs or GoalDialogs");
        }
    }
}
