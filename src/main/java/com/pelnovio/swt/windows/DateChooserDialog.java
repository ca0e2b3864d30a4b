/*
 * Shows a DateChooser in a JFace dialog with OK, Cancel and an extra Today button. The constructor
 * only records the selection mode, initial date and hour, and createDialogArea hands them to the
 * chooser. Once super.open returns, open copies the chooser's date back into selectedDate, so
 * getSelectedDate reflects the user's choice after the dialog has been opened.
 */
package com.pelnovio.swt.windows;

import com.pelnovio.swt.widgets.DateChooser;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DateChooserDialog extends Dialog
{
   /**
    * CLIENT_ID is the first id JFace leaves free for custom buttons, so Today cannot be mistaken
    * for OK or Cancel in buttonPressed.
    */
   private static final int TODAY_BUTTON = IDialogConstants.CLIENT_ID;

   private DateChooser chooser;

   private Date selectedDate;

   private int selectedHour;

   private int selectionMode;

   public DateChooserDialog(Shell parentShell, int style, Date selectedDate, int selectedHour)
   {
      super(parentShell);

      this.selectionMode = style;
      this.selectedDate = selectedDate;
      this.selectedHour = selectedHour;
   }

   /**
    * The superclass handles OK and Cancel but does nothing for Today, so the dialog stays open
    * while both the field and the chooser jump to the current date and time.
    */
   protected void buttonPressed(int buttonId)
   {
      super.buttonPressed(buttonId);

      if (buttonId == TODAY_BUTTON)
      {
         this.selectedDate = new Date();
         this.chooser.setSelectedDate(this.selectedDate);
      }
   }

   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);
      newShell.setText("Select a date");
   }

   protected void createButtonsForButtonBar(Composite parent)
   {
      super.createButtonsForButtonBar(parent);
      // Created after the superclass's OK and Cancel buttons, and not as the default button.
      createButton(parent, TODAY_BUTTON, "Today", false);
   }

   protected Control createDialogArea(Composite parent)
   {
      final Composite compositeParent = (Composite)super.createDialogArea(parent);

      this.chooser = new DateChooser(compositeParent, SWT.NONE, this.selectionMode,
            this.selectedDate, this.selectedHour);
      this.chooser.setLayoutData(new GridData(GridData.FILL_BOTH));

      // Copies the chooser's first font description and sets its height to 12 points; the derived
      // font is a new resource the dialog must release itself.
      FontData fontData = chooser.getFont().getFontData()[0];

      fontData.setHeight(12);

      final Font font = new Font(chooser.getDisplay(), fontData);

      if (font != null)
      {
         chooser.setFont(font);
         chooser.layout();
         // The font is released with the chooser when the dialog closes.
         chooser.addDisposeListener(new DisposeListener()
         {
            public void widgetDisposed(DisposeEvent e)
            {
               font.dispose();
            }
         });
      }

      return compositeParent;
   }

   public Date getSelectedDate()
   {
      return this.selectedDate;
   }

   public int open()
   {
      int result = super.open();

      // Runs after super.open returns, so the chooser's current date, including one set by Today,
      // replaces the constructor's initial value.
      this.selectedDate = this.chooser.getSelectedDate();

      return result;
   }
}
