package agenda.ui.swt.wizards.registration;

import agenda.model.ILicenseData;
import agenda.model.LicenseProperties;
import agenda.ui.swt.viewers.LicenseEditor;

import java.io.IOException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page of the registration wizard: the user names the license file they were sent. The license is
 * shown read-only once its digest is valid; any other file is refused with an error message.
 */
public class RegistrationPage extends WizardPage {

    private LicenseEditor editor;

    private Text fileText;

    /**
     * The license read from the file, or null while no file with a valid digest is named.
     */
    private LicenseProperties license;

    public RegistrationPage() {
        super("RegistrationPage", "Register Agenda", null);
        setDescription("Choose the license file you were sent.");
        setPageComplete(false);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        container.setLayout(new GridLayout(3, false));

        new Label(container, SWT.NULL).setText("License file:");

        fileText = new Text(container, SWT.BORDER);
        fileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                loadLicense(fileText.getText());
            }
        });

        Button button = new Button(container, SWT.PUSH);
        button.setText("Choose...");
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                openFileChooser();
            }
        });

        editor = new LicenseEditor();
        editor.createControl(container, false);
        GridData data = new GridData(GridData.FILL_BOTH);
        data.horizontalSpan = 3;
        editor.getControl().setLayoutData(data);
        editor.updateEditor(null);

        setControl(container);
    }

    /**
     * Returns the license whose digest was found valid, or null.
     */
    public LicenseProperties getLicense() {
        return license;
    }

    /**
     * Reads the license in the named file and accepts it only when its digest is valid.
     */
    protected void loadLicense(String filename) {
        LicenseProperties loaded = new LicenseProperties();
        String error = null;

        license = null;
        try {
            loaded.load(filename);
            if (loaded.isDigestValid()) {
                license = loaded;
            } else {
                error = "This is not a valid license.  Please choose the license file you were "
                    + "sent, or contact technical support.";
            }
        } catch (IOException e) {
            error = "Could not read license file '" + filename + "': " + e.getLocalizedMessage();
        } catch (RuntimeException e) {
            error = "This is not a valid license: " + e.getLocalizedMessage();
        }

        editor.updateEditor(license);
        setErrorMessage(filename.equals("") ? null : error);
        setPageComplete(license != null);
    }

    protected void openFileChooser() {
        // A null from open() means the user cancelled, so the field is left as it was.
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterExtensions(new String[] { "*." + ILicenseData.LICENSE_FILETYPE, "*" });
        dialog.setFileName(fileText.getText());
        String filename = dialog.open();
        if (filename != null)
            fileText.setText(filename);
    }
}
