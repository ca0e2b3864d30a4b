/*
 * Opens the English manual's index page with the desktop's default program. The path is built from
 * the application's data directory.
 */
package agenda.ui.swt.actions;

import com.pelnovio.swt.controller.Application;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

public class HelpAction
    extends Action {

    public HelpAction() {
        super("&Help Topics...");
        setToolTipText("Get help about using the application");
    }

    //// Overrides Action ////////////////////

    public void run() {
        char separator;
        StringBuffer buffer;

        separator = File.separatorChar;
        buffer = new StringBuffer();
        buffer.append(Application.getInstance().getAppDataDirectory());
        buffer.append(separator);
        buffer.append("Manual");
        buffer.append(separator);
        buffer.append("en");
        buffer.append(separator);
        buffer.append("index.html");

        // The path is dataDir + separator + "Manual" + separator + "en" + separator +
        // "index.html", using File.separatorChar. On Windows that gives backslashes, for example
        // "...\Manual\en\index.html".
        Program.launch(buffer.toString());
    }

}
