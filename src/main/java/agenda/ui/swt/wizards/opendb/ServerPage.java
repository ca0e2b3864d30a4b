/*
 * Collects the host name, port, username and password for a server database, with the password
 * typed twice. setControlsFromModel copies the wizard's DatabaseServer into the fields, and
 * setModelFromControls writes them back. A port of 0 counts as unset: it shows as an empty field,
 * and empty or unparsable text is stored as 0. Each edit to the port or a password field runs a
 * check that posts or clears an error message under its own key, then calls updateButtons.
 * getNextPage leads to the database-name page only when the platform requires a name.
 */
package agenda.ui.swt.wizards.opendb;

import com.pelnovio.ojb.DatabaseServer;
import com.pelnovio.swt.wizards.ExtendedWizardPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Server page of the Open Database Wizard.
 * 
 */

public class ServerPage extends ExtendedWizardPage {

    private Text hostnameText;

    private Text usernameText;

    /**
     * The entered password; this is the only password field written to the server.
     */
    private Text password1Text;

    /**
     * Confirmation copy, used only by validatePasswords and never stored.
     */
    private Text password2Text;

    private Text portNumberText;

    /**
     * Creates a ServerPage
     */
    public ServerPage() {
        this("ServerPage");
    }

    public ServerPage(String name) {
        this(name, "Select Database Server", null);
    }

    public ServerPage(String name, String title, ImageDescriptor descriptor) {
        super(name, title, descriptor);
    }

    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        container.setLayout(layout);

        // A centered note spanning both columns, above the field rows.
        Label label2 = new Label(container, SWT.CENTER);
        label2
                .setText("Note: Most databases will work without changing anything on this page.");
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
        data2.horizontalSpan = 2;
        label2.setLayoutData(data2);

        Label label0 = new Label(container, SWT.NULL);
        label0.setText("Host name:");

        hostnameText = new Text(container, SWT.BORDER);
        GridData data0 = new GridData(GridData.FILL_HORIZONTAL);
        data0.horizontalSpan = 1;
        hostnameText.setLayoutData(data0);
        hostnameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateButtons();
            }
        });

        Label label5 = new Label(container, SWT.NULL);
        label5.setText("Port number:");

        portNumberText = new Text(container, SWT.BORDER);
        GridData data5 = new GridData(GridData.FILL_HORIZONTAL);
        data5.horizontalSpan = 1;
        portNumberText.setLayoutData(data5);
        portNumberText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The port check runs before updateButtons, so the message is already set when the
                // buttons are refreshed.
                validatePortNumber();
                updateButtons();
            }
        });

        Label label1 = new Label(container, SWT.NULL);
        label1.setText("Username:");

        usernameText = new Text(container, SWT.BORDER);
        GridData data1 = new GridData(GridData.FILL_HORIZONTAL);
        data1.horizontalSpan = 1;
        usernameText.setLayoutData(data1);
        usernameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateButtons();
            }
        });

        Label label3 = new Label(container, SWT.NULL);
        label3.setText("Password:");

        password1Text = new Text(container, SWT.BORDER);
        // Masks the typed characters. The second field uses the same mask.
        password1Text.setEchoChar('*');
        GridData data3 = new GridData(GridData.FILL_HORIZONTAL);
        data3.horizontalSpan = 1;
        password1Text.setLayoutData(data3);
        password1Text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Both password fields run the same check, so editing either one can set or clear
                // the mismatch message.
                validatePasswords();
                updateButtons();
            }
        });

        Label label4 = new Label(container, SWT.NULL);
        label4.setText("Password (again):");

        password2Text = new Text(container, SWT.BORDER);
        password2Text.setEchoChar('*');
        GridData data4 = new GridData(GridData.FILL_HORIZONTAL);
        data4.horizontalSpan = 1;
        password2Text.setLayoutData(data4);
        password2Text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validatePasswords();
                updateButtons();
            }
        });

        setControl(container);
    }

    public Control getFocusControl() {
        return hostnameText;
    }

    public IWizardPage getNextPage() {
        super.getNextPage();

        OpenDatabaseWizard wizard = (OpenDatabaseWizard) getWizard();
        // Leads to the database-name page in server mode, never the file page. A platform that
        // needs no name gets null, so this page comes last.
        return wizard.getPlatform().requiresDatabaseName() ? wizard
                .getDatabaseOnServerPage() : null;
    }

    protected void setControlsFromModel() {
        DatabaseServer server = ((OpenDatabaseWizard) getWizard()).getServer();

        int port = server.getPortNumber();
        String portText;

        // Example: a stored port of 0 shows an empty field, and 5432 shows "5432".
        if (port == 0)
            portText = "";
        else
            portText = Integer.toString(port);

        hostnameText.setText(server.getHostName());
        portNumberText.setText(portText);
        usernameText.setText(server.getUsername());
        // Each setText fires the modify listener. After this line alone the two fields can differ
        // and post the mismatch message, but the next line fills the copy and clears it.
        password1Text.setText(server.getPassword());
        password2Text.setText(server.getPassword());
    }

    protected void setModelFromControls() {
        DatabaseServer server = ((OpenDatabaseWizard) getWizard()).getServer();

        String portText = portNumberText.getText();
        int port = 0;

        // Empty text stays 0. Text that does not parse, such as "abc" or "99999999999" (beyond int
        // range), also falls back to 0. A negative value such as "-5" parses and is stored as -5;
        // only the message from validatePortNumber flags it.
        if (!portText.equals(""))
            try {
                port = Integer.parseInt(portText);
            } catch (NumberFormatException e) {}

        server.setHostName(hostnameText.getText());
        server.setPortNumber(port);
        server.setUsername(usernameText.getText());
        // Only the first field is stored, even when the two differ.
        server.setPassword(password1Text.getText());
    }

    protected void validatePasswords() {
        // Compares the two fields exactly, and case matters. A match passes null under the
        // "Passwords" key; a mismatch passes the message.
        String errorMsg = password1Text.getText().equals(
                password2Text.getText()) ? null : "Passwords do not match";
        setErrorMessage("Passwords", errorMsg);
    }

    protected void validatePortNumber() {
        String errorMsg = null;
        String pn = portNumberText.getText();
        // An empty field is allowed, which stands for port 0. Example: "0" or "-1" gives the
        // positive-number message, "80a" gives the integer message, and "8080" gives null.
        if (!pn.equals(""))
            try {
                if (Integer.parseInt(pn) <= 0)
                    errorMsg = "Port number must be a positive number";
            } catch (NumberFormatException e) {
                errorMsg = "Port number must be an integer";
            }
        // Uses its own "PortNumber" key, separate from the password message.
        setErrorMessage("PortNumber", errorMsg);
    }
}
