/*
 * Styles the database-opening progress dialog as a splash screen. It shows the application icon
 * and uses the application name as its title.
 */
package agenda.ui.swt.windows;

import com.pelnovio.swt.controller.Application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class OpenDatabaseSplashWindow extends OpenDatabaseProgressWindow
{
    public OpenDatabaseSplashWindow(Shell shell)
    {
        super(shell);
    }

    protected Control createDialogArea(Composite parent)
    {
        return super.createDialogArea(parent);
    }

    protected Image getImage()
    {
        return Application.getInstance().getIcon();
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        // The title is set after the base configuration so it replaces the default progress title
        // that the base sets.
        shell.setText(Application.getInstance().getAppName());
    }
}
