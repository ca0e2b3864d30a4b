/*
 * Opens the ordering-information page of the English manual with the desktop's default program.
 */
package agenda.ui.swt.actions;

import com.pelnovio.swt.controller.Application;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

public class PurchaseAction
    extends Action {

    public PurchaseAction() {
        super("&Purchase...");
        setToolTipText("Purchase a license");
    }

    //// Overrides Action ////////////////////

    public void run() {
        StringBuffer    buffer;
        char            separator;

        // The path is dataDir/Manual/en/Reference/OrderingInfo.htm, built with File.separatorChar,
        // so on Windows the parts are joined with backslashes.
        separator = File.separatorChar;
        buffer = new StringBuffer();
        buffer.append(Application.getInstance().getAppDataDirectory());
        buffer.append(separator);
        buffer.append("Manual");
        buffer.append(separator);
        buffer.append("en");
        buffer.append(separator);
        buffer.append("Reference");
        buffer.append(separator);
        buffer.append("OrderingInfo.htm");

        Program.launch(buffer.toString());
    }

}
