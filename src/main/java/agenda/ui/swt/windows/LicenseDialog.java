/*
 * Shows the current license in a dialog with only an OK button. The license is fetched from the
 * application object each time the dialog area is built, and its type decides the content. A trial
 * license shows a few centred lines ending with the expiry date in the locale's long date style.
 * Any other license shows a heading and a LicenseEditor filled with the registration data.
 */
package agenda.ui.swt.windows;

import agenda.Agenda;
import agenda.model.ILicenseData;
import agenda.model.LicenseType;
import agenda.ui.swt.viewers.LicenseEditor;

import com.pelnovio.swt.controller.Application;

import java.text.DateFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that shows the current license information.
 */
public class LicenseDialog extends Dialog {
    public LicenseDialog(final Shell parentShell) {
        super(parentShell);
    }

    protected void configureShell(final Shell shell) {
        super.configureShell(shell);

        shell.setText("License Information");
    }

    protected Button createButton(final Composite parent, final int id, final String label, final boolean defaultButton) {
        // Returning null for every id except OK leaves Cancel out of the button bar.
        return (id == IDialogConstants.OK_ID ? super.createButton(parent, id, label, defaultButton): null);
    }

    protected Control createDialogArea(final Composite parent) {
        final Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));

        // The cast requires the application singleton to be an Agenda; any other Application
        // instance fails here with ClassCastException.
        final ILicenseData license = ((Agenda)Application.getInstance()).getLicense();
        final LicenseType type = license.getType();

        // Only the two trial types take this branch. Every other LicenseType value is shown as a
        // registered copy.
        if (type == LicenseType.RegularTrial || type == LicenseType.ExtendedTrial) {
            Label label = new Label(composite, SWT.NONE | SWT.CENTER);
            label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
            label.setText("This is a trial license.");

            label = new Label(composite, SWT.NONE | SWT.CENTER);
            label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
            label.setText("The evaluation period will expire on");

            final DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
            label = new Label(composite, SWT.NONE | SWT.CENTER);
            label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
            // DateFormat.getDateInstance formats the date only, so any time of day in the expiry
            // value is not shown.
            label.setText(format.format(license.getExpires()));
        } else {
            Label label = new Label(composite, SWT.NONE | SWT.CENTER);
            label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
            label.setText("This copy is registered to:");

            // Registered user information
            final LicenseEditor editor = new LicenseEditor();
            final GridData data = new GridData(GridData.FILL_BOTH);
            data.horizontalSpan = 1000;

            // The editor's control exists only after createControl, so the layout data is applied
            // afterwards. updateEditor fills it from the same license object that chose this
            // branch.
            editor.createControl(composite, false);
            editor.updateEditor(license);
            (editor.getControl()).setLayoutData(data);
        }

        return composite;
    }
}
