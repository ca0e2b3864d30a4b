/*
 * Builds an SWT group that shows one license as a grid of labelled fields and copies values
 * between that group and an ILicenseData. createControl must run first, because it creates every
 * widget and fills the TextField and DateField wrappers that updateEditor and updateLicense later
 * read and write. Each wrapper hides whether its value sits in an editable Text or DateChooser or
 * in a read-only bordered Label, so the update methods treat both kinds alike. Serial number,
 * digest and creation date are always shown read-only, while the other fields follow the editable
 * flag.
 */
package agenda.ui.swt.viewers;

import agenda.model.ILicenseData;
import agenda.model.LicenseType;

import com.pelnovio.swt.widgets.DateChooser;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LicenseEditor {

   /**
    * Width of the group's grid. Each row built here adds up to this many columns, so the next row
    * starts on a fresh line.
    */
   private static int COLUMNS = 12;

   private TextField appVersion;

   private DateField created;

   /**
    * Long style in the default locale, used only to render the creation date in its read-only
    * label.
    */
   private DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG);

   private TextField digest;

   private Group group;

   private Combo licenseType;

   private TextField maxUsers;

   private TextField operatingSystem;

   private TextField ownerCity;

   private TextField ownerCompany;

   private TextField ownerCountry;

   private TextField ownerEmail;

   private TextField ownerFirstName;

   private TextField ownerLastName;

   private TextField ownerMiddleName;

   private TextField ownerPhone;

   private TextField ownerPostalCode;

   private TextField ownerState;

   private TextField ownerStreet1;

   private TextField ownerStreet2;

   private TextField serialNumber;

   public Control createControl(Composite parent, boolean editable) {
      // Create layout data...
      GridLayout layout = new GridLayout(COLUMNS, false);

      // Create group...
      group = new Group(parent, SWT.NONE);
      group.setLayout(layout);
      group.setText("License");

      new Label(group, SWT.NONE).setText("License type");
      licenseType = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
      licenseType.setItems(LicenseType.getNames());
      licenseType.setEnabled(editable);
      // The combo spans the 11 columns left after its label, matching the full width of the text
      // rows.
      GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      data.horizontalSpan = COLUMNS - 1;
      licenseType.setLayoutData(data);

      // Serial number and digest are passed false, so they become read-only labels whatever
      // editable flag the caller gave.
      TextField[] fields = createTextLine(new String[] { "Serial number", "Digest" }, false);

      serialNumber = fields[0];
      digest = fields[1];

      fields = createTextLine(new String[] { "First name", "Middle name", "Last name" }, editable);

      ownerFirstName = fields[0];
      ownerMiddleName = fields[1];
      ownerLastName = fields[2];

      ownerCompany = createTextLine("Company", editable);

      ownerStreet1 = createTextLine("Street1", editable);
      ownerStreet2 = createTextLine("Street2", editable);

      fields = createTextLine(new String[] { "City", "State" }, editable);

      ownerCity = fields[0];
      ownerState = fields[1];

      fields = createTextLine(new String[] { "Postal Code", "Country" }, editable);

      ownerPostalCode = fields[0];
      ownerCountry = fields[1];

      fields = createTextLine(new String[] { "Phone", "Email" }, editable);

      ownerPhone = fields[0];
      ownerEmail = fields[1];

      fields = createTextLine(new String[] { "App version", "OS", "Max users" }, editable);

      appVersion = fields[0];
      operatingSystem = fields[1];
      maxUsers = fields[2];
      created = createDateLine("Created", false);
      // Return group...
      return getControl();
   }

   /**
    * Read-only values use a bordered Label painted in the group's own colours, so they look like
    * framed fields but cannot be typed into.
    */
   private Label createDataLabel() {
      Label label = new Label(group, SWT.BORDER);
      label.setBackground(group.getBackground());
      label.setForeground(group.getForeground());

      return label;
   }

   private DateField createDateLine(String name, boolean editable) {
      DateField field;

      // The editable branch puts a DateChooser in its own titled group spanning all 12 columns.
      // The read-only branch uses a name label plus a data label spanning the other 11.
      if (editable) {
         GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
         data.horizontalSpan = COLUMNS;

         Group groupDate = new Group(group, SWT.NONE);
         groupDate.setText(name);
         groupDate.setLayout(new RowLayout());
         groupDate.setLayoutData(data);
         DateChooser chooser = new DateChooser(groupDate, SWT.NONE);

         field = new DateField(chooser);
      } else {
         new Label(group, SWT.NONE).setText(name + ":");

         GridData data = new GridData(GridData.FILL_HORIZONTAL);
         data.horizontalSpan = COLUMNS - 1;

         Control c = createDataLabel();
         c.setLayoutData(data);
         field = new DateField(c);
      }
      return field;
   }

   private TextField createTextLine(String name, boolean editable) {
      return createTextLine(new String[] { name }, editable)[0];
   }

   /**
    * Lays out one grid row with a label and a field for each name, and returns the wrappers in the
    * order of names.
    */
   private TextField[] createTextLine(String[] names, boolean editable) {
      int cols = names.length;
      // Each name takes one label column plus width field columns. One name gives (12-1)/1 = 11.
      // Two give 5 each, so 2*(1+5) = 12. Three give 3 each, so 3*(1+3) = 12.
      int width = (this.COLUMNS - cols) / cols;

      TextField[] fields = new TextField[cols];

      for (int i = 0; i < names.length; i++) {
         new Label(group, SWT.NONE).setText(names[i] + ":");
         GridData data = new GridData(GridData.FILL_HORIZONTAL);
         data.horizontalSpan = width;

         // Editable rows get a bordered Text, and read-only rows get a data label. TextField reads
         // and writes either kind.
         Control c = editable ? new Text(group, SWT.BORDER) : createDataLabel();

         c.setLayoutData(data);
         fields[i] = new TextField(c);
      }
      return fields;
   }

   public Control getControl() {
      return group;
   }

   public Group getGroup() {
      return group;
   }

   /**
    * A null license clears every field and shows "none" for the date. Otherwise each field is
    * filled from the license, with numbers turned into text.
    */
   public void updateEditor(ILicenseData license) {
      if (license != null) {
         serialNumber.setText(String.valueOf(license.getSerialNumber()));
         digest.setText(license.getDigest());
         appVersion.setText(license.getAppVersion());
         created.setDate(license.getCreated());
         // Selects by index, so each LicenseType's int value must equal its position in the names
         // array that filled the combo.
         licenseType.select(license.getType().getValue());
         maxUsers.setText(String.valueOf(license.getMaxUsers()));
         operatingSystem.setText(license.getOperatingSystem());
         ownerCity.setText(license.getOwnerCity());
         ownerCompany.setText(license.getOwnerCompany());
         ownerCountry.setText(license.getOwnerCountry());
         ownerEmail.setText(license.getOwnerEmail());
         ownerFirstName.setText(license.getOwnerFirstName());
         ownerMiddleName.setText(license.getOwnerMiddleName());
         ownerLastName.setText(license.getOwnerLastName());
         ownerPhone.setText(license.getOwnerPhone());
         ownerPostalCode.setText(license.getOwnerPostalCode());
         ownerState.setText(license.getOwnerState());
         ownerStreet1.setText(license.getOwnerStreet1());
         ownerStreet2.setText(license.getOwnerStreet2());
      } else {
         serialNumber.setText("");
         digest.setText("");
         appVersion.setText("");
         created.setDate(null);
         licenseType.setText("");
         maxUsers.setText("");
         operatingSystem.setText("");
         ownerCity.setText("");
         ownerCompany.setText("");
         ownerCountry.setText("");
         ownerEmail.setText("");
         ownerFirstName.setText("");
         ownerMiddleName.setText("");
         ownerLastName.setText("");
         ownerPhone.setText("");
         ownerPostalCode.setText("");
         ownerState.setText("");
         ownerStreet1.setText("");
         ownerStreet2.setText("");
      }
   }

   /**
    * Copies the displayed values into data and then recomputes its digest rather than reading the
    * digest back from the form.
    */
   public void updateLicense(ILicenseData data) {
      data.setAppVersion(appVersion.getText());
      data.setCreated(created.getDate());
      // Integer.parseInt throws NumberFormatException for empty or non-numeric text, for example
      // after updateEditor(null) cleared the field. In that case the setters already called stay
      // applied and the digest is not recomputed.
      data.setMaxUsers(Integer.parseInt(maxUsers.getText()));
      data.setOperatingSystem(operatingSystem.getText());
      data.setOwnerCity(ownerCity.getText());
      data.setOwnerCompany(ownerCompany.getText());
      data.setOwnerCountry(ownerCountry.getText());
      data.setOwnerEmail(ownerEmail.getText());
      data.setOwnerFirstName(ownerFirstName.getText());
      data.setOwnerMiddleName(ownerMiddleName.getText());
      data.setOwnerLastName(ownerLastName.getText());
      data.setOwnerPhone(ownerPhone.getText());
      data.setOwnerPostalCode(ownerPostalCode.getText());
      data.setOwnerState(ownerState.getText());
      data.setOwnerStreet1(ownerStreet1.getText());
      data.setOwnerStreet2(ownerStreet2.getText());
      data.setSerialNumber(Integer.parseInt(serialNumber.getText()));

      // The digest is recomputed only after every setter above has run, so it covers the new
      // values.
      try {
         data.updateDigest();
      } catch (NoSuchAlgorithmException e) {
         // A missing digest algorithm is printed and shown in an error dialog but not rethrown,
         // and the values already set on data stay in place.
         e.printStackTrace();

         MessageDialog.openError(group.getShell(), "Indigestion", "Failed to update license digest: "
               + e.getLocalizedMessage());
      }
   }

   /**
    * Wraps the creation-date control, which is either a DateChooser or a read-only Label.
    */
   private class DateField {

      private Control control;

      public DateField(Control control) {
         this.control = control;
      }

      public Control getControl() {
         return control;
      }

      public Date getDate() {
         if (control instanceof DateChooser) {
            return ((DateChooser) control).getSelectedDate();
         } else if (control instanceof Label) {
            // The label keeps the Date itself as widget data, so this returns the exact value last
            // set instead of parsing the formatted text. After setDate(null) it returns null.
            return (Date) ((Label) control).getData();
         }
         throw new IllegalStateException("Invalid date control type");
      }

      public void setControl(Control control) {
         this.control = control;
      }

      /**
       * Any control other than a DateChooser or Label makes both accessors throw
       * IllegalStateException.
       */
      public void setDate(Date date) {
         if (control instanceof DateChooser) {
            ((DateChooser) control).setSelectedDate(date);
         } else if (control instanceof Label) {
            Label label = (Label) control;

            label.setText(date != null ? dateFormatter.format(date) : "none");
            label.setData(date);
         } else {
            throw new IllegalStateException("Invalid date control type");
         }
      }
   }

   /**
    * Same pattern as DateField, for text values held by either a Label or a Text.
    */
   private class TextField {

      private Control control;

      public TextField(Control control) {
         this.control = control;
      }

      public Control getControl() {
         return control;
      }

      public String getText() {
         if (control instanceof Label) {
            return ((Label) control).getText();
         } else if (control instanceof Text) {
            return ((Text) control).getText();
         }
         throw new IllegalStateException("Invalid text control type");
      }

      public void setControl(Control control) {
         this.control = control;
      }

      public void setText(String text) {
         if (control instanceof Label) {
            ((Label) control).setText(text);
         } else if (control instanceof Text) {
            ((Text) control).setText(text);
         } else {
            throw new IllegalStateException("Invalid text control type");
         }
      }
   }
}
