package agenda.ui.swt.windows;

import agenda.model.dbo.Goal;

import org.eclipse.jface.preference.ColorFieldEditor;
import com.pelnovio.swt.editors.TimePeriodFieldEditor;
import com.pelnovio.swt.widgets.PropertiesPage;
import com.pelnovio.util.calendar.TimePeriod;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The GoalPage is the first page to show up on the GoalDialog.
 */
public class GoalPage extends PropertiesPage {
    /**
     * Longer titles are cut to this many characters after the user is told.
     */
    private static final int MAX_TITLE_LENGTH = 255;

    public GoalPage() {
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

        // A goal page contains the following fields:
        //
        // Title, (text)
        // Priority, (integer)
        // Color,
        // Default reminder (time period)

        addField(new StringFieldEditor("Title", "Title:", page));
        // The value is read back with store.getInt in savePropertyStore.
        addField(new IntegerFieldEditor("Priority", "Priority:", page));
        addField(new ColorFieldEditor("Color", "Color:", page));
        addField(new TimePeriodFieldEditor("ReminderPeriod", "Default reminder:", page));
    }

    /**
     * Assumes the container is a GoalDialog; any other container throws ClassCastException.
     */
    public Goal getGoal() {
        return ((GoalDialog)getContainer()).getGoal();
    }

    /**
     * Set the default values for the fields contained in this page.
     */
    protected void loadPropertyStore(final IPreferenceStore store) {
        // Keys must match the field editor names in createControl.
        Goal goal = getGoal();

        store.setDefault("Title", goal.getTitle());
        store.setDefault("Priority", goal.getPriority());
        // StringConverter writes the colour as an RGB string, and savePropertyStore parses it back
        // with asRGB.
        store.setDefault("Color", StringConverter.asString(goal.getColor().getRGB()));
        store.setDefault("ReminderPeriod", goal.getReminderPeriod().toString());
    }

    protected void savePropertyStore(final IPreferenceStore store) {
        Goal goal = getGoal();

        String tentativeTitle = store.getString("Title");

        if (tentativeTitle.length() > MAX_TITLE_LENGTH) {
            MessageDialog.openInformation(
                    getContainer().getShell(),
                    "Title too long",
                    "Your title is too long to save in the appointment book.  It will be truncated to " +
                    MAX_TITLE_LENGTH + " characters."
            );
            // A 300-character title keeps its first 255 characters.
            tentativeTitle = tentativeTitle.substring(0, MAX_TITLE_LENGTH);
        }
        
        goal.setTitle(tentativeTitle);
        goal.setPriority(store.getInt("Priority"));
        goal.setColor(new Color((getControl()).getDisplay(), StringConverter.asRGB(store.getString("Color"))));
        // Parses the string that loadPropertyStore built with TimePeriod.toString().
        goal.setReminderPeriod(new TimePeriod(store.getString("ReminderPeriod")));
    }
}
