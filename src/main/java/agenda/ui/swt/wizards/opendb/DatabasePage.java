/*
 * Collects the database name for the Open Database Wizard, either as a file path or as a name on a
 * server, plus an optional "create if missing" flag. The fileMode flag, fixed at construction,
 * picks the label and adds a Choose... button that opens a file dialog. The create checkbox is
 * built only in some cases, so both sync methods check it for null first. setModelFromControls
 * writes the name into the wizard's database and the flag into the wizard, and
 * setControlsFromModel reads them back. getNextPage returns null, so this page is always the last
 * one.
 */
package agenda.ui.swt.wizards.opendb;

import com.pelnovio.ojb.Database;
import com.pelnovio.swt.wizards.ExtendedWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Database selection page of the Open Database Wizard
 * 
 */

public class DatabasePage extends ExtendedWizardPage {

    /**
     * Null unless createControl built the checkbox; the sync methods skip the create flag while it
     * is null.
     */
    private Button createButton;

    /**
     * Read only by createControl, so changing it after the controls exist does not change the
     * layout, label or Choose... button.
     */
    private boolean fileMode;

    private Text databaseText;

    /**
     * Initializes a DatabasePage.
     */
    public DatabasePage(boolean fileMode) {
        this("DatabasePage", fileMode);
    }

    public DatabasePage(String name, boolean fileMode) {
        this(name, "Select Database", null, fileMode);
    }

    public DatabasePage(String name, String title, ImageDescriptor descriptor,
            boolean fileMode) {
        super(name, title, descriptor);
        this.fileMode = fileMode;
    }

    public void createControl(Composite parent) {
        // Reads the wizard's database before any widget exists, so the wizard must be an
        // OpenDatabaseWizard holding a non-null database when the page is created.
        Database db = ((OpenDatabaseWizard) getWizard()).getDatabase();
        boolean isFileMode = isFileMode();

        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = isFileMode ? 3 : 2; // extra column for the
                                                // "Choose..." button
        container.setLayout(layout);

        Label label = new Label(container, SWT.NULL);
        label.setText(isFileMode ? "File name:" : "Database:");

        databaseText = new Text(container, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        databaseText.setLayoutData(data);
        databaseText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Calls updateButtons on every edit, so the wizard's buttons follow the typed
                // name, including an empty one.
                updateButtons();
            }
        });

        if (isFileMode)
        {
            Button b1 = new Button(container, SWT.PUSH);
            b1.setText("Choose...");
            b1.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    // Both the click and the default-selection event open the same dialog.
                    openFileChooser(e);
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    openFileChooser(e);
                }
            });
        }

        // The checkbox is left out only when there is exactly one platform and the database
        // auto-creates. Example: one platform with isAutoCreate true skips this block, and
        // createButton stays null.
        if (OpenDatabaseWizard.getPlatforms().size() != 1
                || !db.isAutoCreate()) {
            Composite checkHolder = new Composite(container, SWT.NULL);
            checkHolder.setLayout(new RowLayout());
            GridData chData = new GridData(GridData.FILL_HORIZONTAL);
            // Spans two cells; in file mode the grid has three columns, so the third cell of that
            // row stays empty.
            chData.horizontalSpan = 2;
            checkHolder.setLayoutData(chData);
            createButton = new Button(checkHolder, SWT.CHECK);

            Label chLabel = new Label(checkHolder, SWT.NULL);
            chLabel.setText("Create database if it does not exist");
            createButton.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    updateButtons();
                }

                public void widgetDefaultSelected(SelectionEvent e) {
                    updateButtons();
                }
            });
        }

        setControl(container);
    }

    protected void openFileChooser(SelectionEvent e) {
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        // Starts the dialog at the current text. open returns null on cancel, which leaves the
        // field unchanged.
        dialog.setFileName(databaseText.getText());
        String filename = dialog.open();
        if (filename != null)
            databaseText.setText(filename);
    }

    public Control getFocusControl() {
        return databaseText;
    }

    protected void setModelFromControls() {
        OpenDatabaseWizard wizard = (OpenDatabaseWizard) getWizard();

        // Stored as typed, even when empty; the wizard's canFinish rejects an empty name only when
        // the platform requires one.
        wizard.getDatabase().setDatabaseName(databaseText.getText());
        if (createButton != null)
            wizard.setCreate(createButton.getSelection());
    }

    protected void setControlsFromModel() {
        OpenDatabaseWizard wizard = (OpenDatabaseWizard) getWizard();
        Database db = wizard.getDatabase();

        databaseText.setText(db.getDatabaseName());
        // With auto-create, the box is forced on and disabled, so the next setModelFromControls
        // turns the wizard's create flag on. Otherwise the box shows the wizard's own flag.
        if (createButton != null)
            if (db.isAutoCreate()) {
                createButton.setEnabled(false);
                createButton.setSelection(true);
            } else {
                createButton.setEnabled(true);
                createButton.setSelection(wizard.isCreate());
            }
    }

    /**
     * Tests whether this page is in file mode.
     * 
     * @return Returns true if this page is in file mode; false otherwise
     */
    public boolean isFileMode() {
        return fileMode;
    }

    public IWizardPage getNextPage() {
        // The base result is discarded; this page never leads to another one.
        super.getNextPage();

        /* This is the last page displayed. */
        return null;
    }

    /**
     * Specifies whether this page is in file mode.
     * 
     * @param fileMode
     *            true if this page is in file mode; false otherwise
     */
    public void setFileMode(boolean fileMode) {
        this.fileMode = fileMode;
    }
}
