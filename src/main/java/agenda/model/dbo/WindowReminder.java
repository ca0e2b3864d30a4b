package agenda.model.dbo;

import com.pelnovio.ojb.EditingContext;

import java.text.DateFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Reminder that notifies the user with a message dialog window.
 */
public class WindowReminder
	extends Reminder
{
	// mandatory default constructor for OJB
	/* default package */ WindowReminder()
	{
	}

	//
	// Instance creation methods
	//

	/**
	 * Creates a new reminder.
	 * 
	 * @param context
	 * @param recurrence
	 */
	public WindowReminder(EditingContext context, Recurrence recurrence)
	{
		super(context, recurrence);
	}
	
	//
	// Operation methods
	//
	/**
	 * Runs the reminder task specific to this reminder class.
	 */
	public void run(boolean missed)
	{
		// The missed flag changes both the dialog title and the message prefix.
		String reminderLabel = missed ? "Missed Reminder" : "Reminder";
		Recurrence recurrence = getRecurrence();
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
			
		String message = reminderLabel + ": " + recurrence.getTitle() 
			+ " at " + format.format(recurrence.getStart());
		Dialog dialog = new MessageDialog(
			Display.getCurrent().getActiveShell(),
			reminderLabel,
			null,
			message,
			MessageDialog.INFORMATION,
			new String[] { "OK" }, 0);
			
		dialog.create();
		// forceActive brings the dialog in front of other windows before it opens.
		dialog.getShell().forceActive();
		dialog.open();
		dialog.close();
	}
}
