/*
 * Provides the property page for an appointment's repetition, with a period editor and an end-date
 * editor filled from the occurrence's Recurrence and written back into it. The occurrence comes
 * from the enclosing AppointmentDialog, so the page works only inside that dialog.
 * loadPropertyStore seeds store defaults from the recurrence. PeriodEnabled events from the period
 * editor turn the end-date editor on or off. savePropertyStore converts the store values back into
 * the recurrence.
 */
package agenda.ui.swt.windows;

import agenda.model.IAppointmentOccurrence;
import agenda.model.dbo.Recurrence;

import com.pelnovio.swt.editors.DateFieldEditor;
import com.pelnovio.swt.editors.TimePeriodFieldEditor;
import com.pelnovio.swt.widgets.PropertiesPage;
import com.pelnovio.util.calendar.TimeInterval;
import com.pelnovio.util.calendar.TimePeriod;

import java.util.Date;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class RepeatPage extends PropertiesPage
{
    private TimePeriodFieldEditor repeatPeriodEditor;
    private DateFieldEditor lastOccurrenceEditor;

    public RepeatPage()
    {
        super("Repeat");
    }

    public void createControl(Composite parent)
    {
        Composite content = new Composite(parent, SWT.NONE);
        setControl(content);
        content.setLayout(new GridLayout(2, false));
        // The choices are limited to day, week, month and year, and one week is the editor's
        // default period.
        repeatPeriodEditor = new TimePeriodFieldEditor("RepeatPeriod",
                                                       "Repeat every",
                                                       new TimeInterval[] {
                                                            TimeInterval.Day,
                                                            TimeInterval.Week,
                                                            TimeInterval.Month,
                                                            TimeInterval.Year
                                                       },
                                                       new TimePeriod(1, TimeInterval.Week),
                                                       content);
        lastOccurrenceEditor = new DateFieldEditor("LastOccurrence",
                                                   "End on:",
                                                   content,
                                                   false,
                                                   true);
        // A picked end date gets 23:59 as its time, so an occurrence on that final day still falls
        // before the end.
        lastOccurrenceEditor.setDefaultTime(23, 59);
        addField(repeatPeriodEditor);
        addField(lastOccurrenceEditor);
    }

    public IAppointmentOccurrence getOccurrence()
    {
        // This is an unchecked cast, so the page must be hosted by an AppointmentDialog.
        return ((AppointmentDialog) getContainer()).getOccurrence();
    }

    protected void loadPropertyStore(IPreferenceStore store)
    {
        IAppointmentOccurrence occurrence = getOccurrence();
        Recurrence recurrence = occurrence.getRecurrence();
        Date lastOccurrence = recurrence.getLastOccurrence();
        TimePeriod period = recurrence.getPeriod();
        // The period is stored in its string form and parsed back by the TimePeriod string
        // constructor on save.
        store.setDefault("RepeatPeriod", period.toString());
        // A missing end date is encoded as 0, which savePropertyStore turns back into null.
        store.setDefault("LastOccurrence",
                         lastOccurrence != null ? lastOccurrence.getTime() : 0L);
        // An end date only applies to a repeating period, so the editor is disabled while the
        // interval is None.
        lastOccurrenceEditor.setEnabled(period.getInterval() != TimeInterval.None);
        if (lastOccurrence == null) {
            // With no end date, the editor gets the occurrence's start as its null date.
            lastOccurrenceEditor.setNullDate(occurrence.getStart());
        }
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);
        // Only the period editor switching repetition on or off matters here, and its new value
        // arrives as a Boolean.
        if (event.getSource() == repeatPeriodEditor
                && event.getProperty().equals("PeriodEnabled")) {
            boolean enabled = ((Boolean) event.getNewValue()).booleanValue();
            lastOccurrenceEditor.setEnabled(enabled);
        }
    }

    protected void savePropertyStore(IPreferenceStore store)
    {
        // Unchanged fields leave the recurrence alone, so the single recurrence that a Current
        // change creates does not take the series' period.
        if (presentsDefaultValues()) return;
        Recurrence recurrence =
            getOccurrence().getRecurrence();
        long lastMillis = store.getLong("LastOccurrence");
        recurrence.setPeriod(new TimePeriod(store.getString("RepeatPeriod")));
        // A stored 0 clears the end date; any other value becomes that many milliseconds since the
        // epoch.
        recurrence.setLastOccurrence(lastMillis != 0L ? new Date(lastMillis) : null);
    }
}
