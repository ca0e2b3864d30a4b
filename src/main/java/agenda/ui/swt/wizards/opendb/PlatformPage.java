/*
 * Lets the user choose the database platform and routes the wizard to its next page from that
 * choice. The read-only combo lists the pretty names that OpenDatabaseWizard builds from its
 * static platform list. setModelFromControls looks the selected name up as a Platform and hands it
 * to the wizard. getNextPage reads the platform back from the wizard to pick the server page, one
 * of the two database-name pages, or none.
 */
package agenda.ui.swt.wizards.opendb;

import com.pelnovio.ojb.platforms.Platform;
import com.pelnovio.swt.wizards.ExtendedWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the Open Database Wizard.
 * 
 */

public class PlatformPage extends ExtendedWizardPage {

    private Combo platformChoice;

    /**
     * Creates a PlatformPage
     */
    public PlatformPage() {
        this("PlatformPage");
    }

    public PlatformPage(String name) {
        this(name, "Select Database Platform", null);
    }

    public PlatformPage(String name, String title, ImageDescriptor descriptor) {
        super(name, title, descriptor);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        container.setLayout(layout);

        Label label = new Label(container, SWT.NULL);
        label.setText("Platform:");

        // Read-only, so the text can only be one of the listed platform names.
        platformChoice = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 1;
        platformChoice.setLayoutData(data);
        // The names come from the wizard's static cache, built once from getPlatforms and kept in
        // the same order.
        platformChoice.setItems(OpenDatabaseWizard.getPlatformNames());
        platformChoice.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                // Calls updateButtons on each selection.
                updateButtons();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                updateButtons();
            }
        });
        setControl(container);
    }

    public Control getFocusControl() {
        return platformChoice;
    }

    public IWizardPage getNextPage() {
        super.getNextPage();

        OpenDatabaseWizard wizard = (OpenDatabaseWizard) getWizard();
        // Uses the platform stored in the wizard, so the choice must already be written to the
        // model for the route to follow it.
        Platform p = wizard.getPlatform();

        // Server platforms always go to the server page first. Otherwise a platform that accepts a
        // name goes to the file page when that name is a filename, and to the server-name page
        // when it is not.
        if (p.usesServer()) {
            return wizard.getServerPage();
        } else if (p.acceptsDatabaseName()) {
            if (p.databaseNameIsFilename())
                return wizard.getDatabaseOnFilePage();
            else
                return wizard.getDatabaseOnServerPage();
        }

        // With no server and no database name there is nothing more to ask, so the wizard has no
        // next page.
        return null;
    }

    protected void setControlsFromModel() {
        OpenDatabaseWizard wizard = (OpenDatabaseWizard) getWizard();
        platformChoice.setText(wizard.getPlatform().getPrettyName());
    }

    /**
     * Looks the platform up by its pretty name. The wizard's setPlatform also turns the create
     * flag on when that platform auto-creates.
     */
    protected void setModelFromControls() {
        ((OpenDatabaseWizard) getWizard()).setPlatform(Platform
                .getPlatform(platformChoice.getText()));
    }
}
