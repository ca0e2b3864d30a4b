package agenda.ui.swt.windows;

import agenda.model.dbo.Goal;

import com.pelnovio.swt.windows.PropertiesDialog;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

/**
 * This dialog is used to specify the properties of a goal and associated note.
 */
public class GoalDialog extends PropertiesDialog {
    private Goal goal;

    /**
     * Construct the dialog, construct a reference to the goal
     * whose properties are being viewed or manipulated.
     *
     * @param parentShell the parent shell of this dialog.
     */
    public GoalDialog(Shell parentShell, Goal goal) {
        super(parentShell);
        this.goal = goal;
    }

    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Goal Properties");
    }

    /**
     * The GoalDialog has two tabs; General and Note.
     *
     * @param tabFolder the <code>TabFolder</code> in this dialog
     */
    protected void createPages(TabFolder tabFolder) {
        // NotePage accepts this dialog because getNote and setNote handle GoalDialog.
        addPage(new GoalPage());
        addPage(new NotePage());
    }

    /**
     * Returns the goal that this dialog manipulates.
     * @return the goal that this dialog manipulates.
     */
    public Goal getGoal() {
        return goal;
    }

    /**
     * Save all changes entered into the <code>GoalDialog</code>
     * to the appropriate object properties.
     */
    protected void okPressed() {
        // Pages write into the goal first, so the following save includes the edits.
        super.okPressed();
        goal.getEditingContext().saveAllChanges();
    }

    /**
     * Set the goal to manipulate with this dialog.
     * @param goal the goal to manipulate with this dialog.
     */
    public void setGoal(final Goal goal) {
        this.goal = goal;
    }
}
