/*
 * Shows a Throwable in a JFace error dialog whose only buttons are Exit, which ends the process
 * with status 1, and optionally Continue, which closes the dialog with OK. The status text comes
 * from getExceptionMesage, and the static openError helpers build the dialog and return its open
 * result.
 */
package com.pelnovio.swt.windows;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ExceptionErrorDialog extends ErrorDialog
{
   private boolean continueAllowed;

   /**
    * Uses the localized message, and for an ExceptionInInitializerError with a wrapped exception
    * appends that exception's message recursively: a null outer message and an inner message of
    * bad value give just bad value. With no message at all, toString is used instead.
    */
   private static String getExceptionMesage(Throwable t)
   {
      String message = t.getLocalizedMessage();

      if (t instanceof ExceptionInInitializerError
            && ((ExceptionInInitializerError)t).getException() != null)
      {
         final ExceptionInInitializerError e = (ExceptionInInitializerError)t;

         message = (message != null ? (message + ": ") : "") + getExceptionMesage(e.getException());
      }

      return message != null ? message : t.toString();
   }

   public static int openError(Shell parentShell, Throwable t, boolean allowContinue)
   {
      final ErrorDialog dialog = new ExceptionErrorDialog(parentShell, t, allowContinue);

      return dialog.open();
   }

   public static int openError(Shell parentShell, Throwable t, String dialogTitle, String message,
         boolean allowContinue)
   {
      final ErrorDialog dialog = new ExceptionErrorDialog(parentShell, t, dialogTitle, message,
            allowContinue);

      return dialog.open();
   }

   public static int openError(Throwable t, boolean allowContinue)
   {
      final ErrorDialog dialog = new ExceptionErrorDialog(t, allowContinue);

      return dialog.open();
   }

   public ExceptionErrorDialog(Shell parentShell, Throwable t, boolean allowContinue)
   {
      this(parentShell, t, "Error", "An error has occurred.", allowContinue);
   }

   public ExceptionErrorDialog(Shell parentShell, Throwable t, String dialogTitle, String message,
         boolean allowContinue)
   {
      // The status is built with ERROR severity and the same ERROR display mask, so the dialog is
      // shown rather than skipped.
      super(parentShell, dialogTitle, message, new Status(IStatus.ERROR, "none", 32,
            getExceptionMesage(t), t), IStatus.ERROR);

      continueAllowed = allowContinue;
   }

   public ExceptionErrorDialog(Throwable t, boolean allowContinue)
   {
      this(null, t, allowContinue);
   }

   protected void buttonPressed(int id)
   {
      // The "Exit" button terminates the application
      if (id == IDialogConstants.ABORT_ID)
      {
         // Exits before the superclass handles the id, so no return code is ever set for Exit.
         System.exit(1);
      }

      super.buttonPressed(id);
   }

   protected void createButtonsForButtonBar(Composite parent)
   {
      if (isContinueAllowed())
      {
         createButton(parent, IDialogConstants.OK_ID, "Continue", false);
      }

      // The id must match the check in buttonPressed. Since the superclass method is not called,
      // these are the only buttons, and Exit is the default.
      createButton(parent, IDialogConstants.ABORT_ID, "Exit", true);
   }

   public boolean isContinueAllowed()
   {
      return continueAllowed;
   }

   public void setContinueAllowed(boolean continueAllowed)
   {
      this.continueAllowed = continueAllowed;
   }
}
