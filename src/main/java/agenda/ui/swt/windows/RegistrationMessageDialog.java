/*
 * Shows a license message with three buttons (dismiss, purchase, register) and acts on the choice
 * before returning it. The static helpers build the dialog, wait for the modal result, close it
 * and pass the button index back. An ERROR dialog labels dismiss as Quit and stops the application
 * when it is chosen. An INFORMATION dialog labels it Later and only returns.
 */
package agenda.ui.swt.windows;

import agenda.ui.swt.actions.PurchaseAction;
import agenda.ui.swt.actions.RegisterAction;

import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class RegistrationMessageDialog extends MessageDialog
{
    private int dialogType;

    /**
     * These are button indices in the order given to the base constructor, and open's switch
     * depends on that order.
     */
    public static final int REG_CHOICE_DISMISS = 0;
    public static final int REG_CHOICE_ORDER = 1;
    public static final int REG_CHOICE_REGISTER = 2;

    private static int openRegistrationDialog(Shell parent, String title,
                                              String message, int dialogType)
    {
        RegistrationMessageDialog dialog =
            new RegistrationMessageDialog(parent, title, message, dialogType);
        final int result = dialog.open();
        dialog.close();
        return result;
    }

    public static int
        openRegistrationError(Shell parent, String title, String message)
    {
        return openRegistrationDialog(parent, title, message, ERROR);
    }

    public static int openRegistrationInformation(Shell parent,
                                                  String title,
                                                  String message)
    {
        return openRegistrationDialog(parent, title, message, INFORMATION);
    }

    public RegistrationMessageDialog(Shell parent, String title, String message, int dialogType)
    {
        // The trailing 0 makes the dismiss button the default button.
        super(parent, title, null, message, dialogType, new String[] {
            dialogType == INFORMATION ? "Later" : "Quit", "Purchase...", "Register..." }, 0 );
        this.dialogType = dialogType;
    }

    public int open()
    {
        // The base open blocks until a button is chosen, so the choice is handled only after the
        // dialog has gone.
        int result = super.open();
        switch (result) {
        case REG_CHOICE_DISMISS:
            // Dismissing an error dialog quits the application; dismissing an information dialog
            // does nothing further.
            if (dialogType == ERROR) {
                Application.getInstance().stop();
            }
            break;
        case REG_CHOICE_ORDER:
            new PurchaseAction().run();
            break;
        case REG_CHOICE_REGISTER:
            new RegisterAction().run();
            break;
        default:
            // Any result outside the three indices is rejected.
            throw new IllegalStateException("Invalid registration information choice");
        }
        return result;
    }
}
