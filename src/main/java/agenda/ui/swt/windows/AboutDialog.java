/*
 * Builds a modal about box showing the application icon, a heading line, the product name in large
 * type, the version, build number and build date, and a credits block. The dialog has only an OK
 * button. The constructor sets all text values and formats the build date once. When the dialog
 * opens, JFace calls configureShell, createDialogArea and createButton. The four fonts made while
 * building the dialog area are disposed together when that area is disposed.
 */
package agenda.ui.swt.windows;

import com.pelnovio.swt.controller.Application;

import java.text.DateFormat;
import java.text.ParseException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog {
    /**
     * Taken from the shared application object and not among the fonts disposed below, so this
     * dialog does not release it.
     */
    private Image appIcon;

    private String companyName;
    private String appName;
    private String appVersion;
    private String buildDate;
    private String buildNumber;

    public AboutDialog(Shell parentShell) {
        super(parentShell);

        Application app = Application.getInstance();

        this.companyName = "Samplesoft";
        this.appName = "Agenda";
        this.appIcon = app.getIcon();
        this.appVersion = "1.0.5";
        this.buildNumber = "252";

        // Get and format the build date
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        String dateStamp = "December 11, 2003 17:55:26";

        try {
            // DateFormat.parse(String) reads from the start of the text and ignores anything after
            // the match, so the time of day in the stamp is dropped and format returns only the
            // date in the locale's long style. If the locale's long pattern does not match the
            // stamp, the ParseException branch shows the raw stamp instead.
            this.buildDate = format.format(format.parse(dateStamp));
        } catch (ParseException e) {
            this.buildDate = dateStamp;
        }
    }

    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        shell.setText("About " + this.appName);
    }

    /**
     * JFace calls this for each standard button of the button bar. Returning null for every id
     * except OK leaves Cancel out, so the dialog closes only through OK or the window's own close
     * control.
     */
    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // Only create the OK button
        return id == IDialogConstants.OK_ID ? super.createButton(parent, id, label, defaultButton): null;
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        composite.setLayout(new GridLayout(1, false));

        Display display = composite.getDisplay();
        FontData fonts[] = display.getSystemFont().getFontData();
        // Only the first FontData entry of the system font is used. This one object is edited in
        // place before each Font is made, so each Font takes the height and style set just before
        // its constructor.
        FontData font = fonts[0];

        Composite titleArea = new Composite(composite, SWT.NONE);
        titleArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 0;
        titleArea.setLayout(layout);

        Label label = new Label(titleArea, SWT.NONE);
        label.setImage(this.appIcon);
        label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));

        Composite versionArea = new Composite(titleArea, SWT.NONE);
        versionArea.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        versionArea.setLayout(layout);

        font.setHeight(14);
        font.setStyle(SWT.ITALIC);

        Font smallFont = new Font(display, font);
        label = new Label(versionArea, SWT.NONE);
        label.setText(" " + this.companyName + " presents ");
        label.setFont(smallFont);
        label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));

        Font bigFont;

        // If SWT raises SWTError for the named typeface, the catch builds the same size and weight
        // from the system font data instead.
        try {
            // First ask for Black Chancery, bold, 32 point
            bigFont = new Font(display, "Black Chancery", 32, SWT.BOLD);
        } catch(SWTError e) {
            // Fall back to the system font, bold, 32 point
            font.setHeight(32);
            // Later steps set both height and style again before the next Font is made, so this
            // fallback state does not carry over.
            font.setStyle(SWT.BOLD);
            bigFont = new Font(display, font);
        }

        label = new Label(versionArea, SWT.CENTER);
        label.setText(" " + this.appName + " ");
        label.setFont(bigFont);
        label.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));

        label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        font.setHeight(11);
        font.setStyle(SWT.NONE);

        Font miniFont = new Font(display, font);
        label = new Label(composite, SWT.NONE);
        label.setText("Version " + this.appVersion + " \u2014 " + buildDate);
        label.setFont(miniFont);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        label = new Label(composite, SWT.NONE);
        label.setText("Build number " + this.buildNumber);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        font.setHeight(10);
        font.setStyle(SWT.NONE);

        Font nanoFont = new Font(display, font);
        StyledText styledText = new StyledText(composite, SWT.NONE);
        styledText.setFont(nanoFont);
        styledText.setBackground(composite.getBackground());
        styledText.setForeground(composite.getForeground());
        // With selection colours equal to the normal colours and the caret removed, the credits
        // block looks like plain text even when the user drags across it.
        styledText.setSelectionBackground(styledText.getBackground());
        styledText.setSelectionForeground(styledText.getForeground());
        styledText.setCaret(null);
        styledText.setText(
"\n" +
"Conceived, designed, and written by Jordan Sample.\n" +
"\n" +
"Written in 99% pure Java.\n" +
"Relational database: HSQLDB\n" +
"Database-to-object mapping software: OJB by Apache\n" +
"Windowing toolkit: SWT/JFace by the Eclipse Project\n" +
"\n" +
"Copyright \u00A9 2003 Jordan Sample"
        );

        // The four fonts made above go with the dialog area.
        final Font[] createdFonts = {smallFont, bigFont, miniFont, nanoFont};
        // SWT fonts are operating-system resources that the widgets using them do not free.
        // Disposing all four here ties their lifetime to the dialog area. The array holds bigFont
        // whichever branch created it.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                for (int i = 0; i < createdFonts.length; i++) {
                    createdFonts[i].dispose();
                }
            }
        });

        return composite;
    }
}
