package agenda.ui.swt.windows;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Recurrence;
import agenda.model.dbo.Reminder;

import org.eclipse.jface.preference.ColorFieldEditor;
import com.pelnovio.swt.editors.DateFieldEditor;
import com.pelnovio.swt.editors.DurationFieldEditor;
import com.pelnovio.swt.editors.TimePeriodFieldEditor;
import com.pelnovio.swt.widgets.PropertiesPage;
import com.pelnovio.util.calendar.Duration;
import com.pelnovio.util.calendar.TimePeriod;

import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The AppointmentPage is the first page to show up on the AppointmentDialog.
 */
public class AppointmentPage extends PropertiesPage {
    /**
     * Longer titles are cut to this many characters after the user is told.
     */
    private static final int MAX_TITLE_LENGTH = 255;

    public AppointmentPage() {
        // Set the title
        super("General");
    }

    /**
     * Create a Composite for this page and lay out the controls.
     *
     * @param parent the parent of this page's control.
     */
    public void createControl(final Composite parent) {
        final Composite page = new Composite(parent, SWT.NONE);
        page.setLayout(new GridLayout(2, false));
        setControl(page);

        // An appointment page contains the following fields:
        //
        // Title, (text)
        // Duration, (s, m, h, d, w)
        // First occurrence,
        // Color,
        // separator,
        // Reminder (time period)

        // The title field
        addField(new StringFieldEditor("Title", "Title:", page));

        // Duration editor
        addField(new DurationFieldEditor("Duration", "Duration:", page));

        // The first occurrence date and time editor
        addField(new DateFieldEditor("FirstOccurrence", "Start:", page, true, false));

        addField(new ColorFieldEditor("Color", "Color:", page));

        addSeparator(page);

        addField(new TimePeriodFieldEditor("ReminderPeriod", "Remind at", page));
    }

    /**
     * Assumes the container is an AppointmentDialog; any other container throws
     * ClassCastException.
     */
    public IAppointmentOccurrence getOccurrence() {
        return ((AppointmentDialog)getContainer()).getOccurrence();
    }

    /**
     * Set the default values for the fields contained in this page.
     */
    protected void loadPropertyStore(final IPreferenceStore store) {
        // Store keys must match the field editor names in createControl. Duration is held as total
        // seconds, start as epoch milliseconds, and colour as an RGB string.
        IAppointmentOccurrence occurrence = getOccurrence();
        Reminder reminder = occurrence.getRecurrence().getReminder();

        store.setDefault("Title", occurrence.getTitle());
        store.setDefault("Duration", occurrence.getDuration().getTotalSeconds());
        store.setDefault("FirstOccurrence", occurrence.getStart().getTime());
        store.setDefault("Color", StringConverter.asString(occurrence.getColor().getRGB()));
        store.setDefault("ReminderPeriod", reminder.getPeriod().toString());
    }

    protected void savePropertyStore(final IPreferenceStore store) {
        // Values go to the recurrence, so they apply to every occurrence it still covers.
        Recurrence recurrence = getOccurrence().getRecurrence();
        Reminder reminder = recurrence.getReminder();

        // Set the properties, truncating the title if necessary.
        if (store.getLong("FirstOccurrence") != store.getDefaultLong("FirstOccurrence")) {
            // Written only when changed, because the default is this occurrence's start. Writing
            // it every time would move the series' first occurrence to this date.
            recurrence.setFirstOccurrence(new Date(store.getLong("FirstOccurrence")));
        }

        String tentativeTitle = store.getString("Title");

        if (tentativeTitle.length() > MAX_TITLE_LENGTH) {
            MessageDialog.openInformation(getContainer().getShell(), "Title too long",
                    "Your title is too long to save in the appointment book.  It will be truncated to " +
                    MAX_TITLE_LENGTH + " characters."
            );

            // A 300-character title keeps its first 255 characters.
            tentativeTitle = tentativeTitle.substring(0, MAX_TITLE_LENGTH);
        }

        recurrence.setTitle(tentativeTitle);
        recurrence.setDuration(new Duration(store.getInt("Duration")));
        recurrence.setColor(new Color((getControl()).getDisplay(), StringConverter.asRGB(store.getString("Color"))));
        // Parses the string that loadPropertyStore built with TimePeriod.toString().
        reminder.setPeriod(new TimePeriod(store.getString("ReminderPeriod")));
    }
}
