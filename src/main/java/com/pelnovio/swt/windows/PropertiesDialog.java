package com.pelnovio.swt.windows;

import com.pelnovio.swt.widgets.PropertiesPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * A dialog showing PropertiesPage instances in a tab folder.
 */
public abstract class PropertiesDialog extends Dialog
{
   /**
    * Both limits are in dialog units and are converted to pixels using the dialog font.
    */
   private static final int MIN_DIALOG_HEIGHT = 250;

   private static final int MIN_DIALOG_WIDTH = 300;

   private List pages = new ArrayList();

   /**
    * A PreferenceStore created without a file name lives in memory, and all pages share it through
    * getPropertyStore.
    */
   private PreferenceStore propertyStore = new PreferenceStore();

   private TabFolder tabFolder;

   /**
    * Creates a new PropertiesDialog instance.
    * 
    * @param parentShell
    *        The parent shell.
    */
   public PropertiesDialog(Shell parentShell)
   {
      super(parentShell);
   }

   /**
    * This works only inside createPages, because tabFolder is created in createDialogArea just
    * before that call.
    */
   protected void addPage(PropertiesPage page)
   {
      Composite pageComposite = new Composite(this.tabFolder, SWT.NONE);
      GridLayout layout = new GridLayout();

      layout.marginWidth = 10;
      layout.marginHeight = 10;
      pageComposite.setLayout(layout);
      // The page's control must exist before layout data is set on it, and the container must be
      // set before initialize runs.
      page.createControl(pageComposite);
      page.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));

      final TabItem item = new TabItem(this.tabFolder, SWT.NONE);

      item.setText(page.getTitle());
      item.setControl(pageComposite);
      page.setContainer(this);
      page.initialize();
      this.pages.add(page);
   }

   /**
    * Creates and returns the contents of this dialog (except for the buttons).
    * 
    * @param parent
    *        The parent being used to create the dialog's controls.
    * @return The dialog's control.
    */
   protected Control createDialogArea(Composite parent)
   {
      final Composite compositeParent = (Composite)super.createDialogArea(parent);

      this.tabFolder = new TabFolder(compositeParent, SWT.NONE);
      this.tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

      createPages(this.tabFolder);

      // createPages must add at least one page, otherwise get(0) throws. The first page is the one
      // that gets activated.
      final PropertiesPage page = (PropertiesPage)this.pages.get(0);

      page.activate();

      return compositeParent;
   }

   /**
    * Adds the pages to the dialog.
    * 
    * @param tabFolder
    *        The tab folder holding the pages
    */
   protected abstract void createPages(TabFolder tabFolder);

   protected Point getInitialSize()
   {
      final Point minSize = getMinimumSize();
      final Point initialSize = super.getInitialSize();

      // The width is always the minimum width, e.g. 300 dialog units, whatever the preferred
      // width. The height is the larger of the minimum and the preferred height.
      return new Point(minSize.x, Math.max(convertVerticalDLUsToPixels(MIN_DIALOG_HEIGHT),
            initialSize.y));
   }

   /**
    * Returns the size limit.
    */
   protected Point getMinimumSize()
   {
      return new Point(convertHorizontalDLUsToPixels(MIN_DIALOG_WIDTH),
            convertVerticalDLUsToPixels(MIN_DIALOG_HEIGHT));
   }

   public IPreferenceStore getPropertyStore()
   {
      return propertyStore;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.dialogs.Dialog#okPressed()
    */
   protected void okPressed()
   {
      // Every page runs performOk in the order it was added, before the dialog closes.
      final Iterator i = this.pages.iterator();

      while (i.hasNext())
      {
         final PropertiesPage page = (PropertiesPage)i.next();

         page.performOk();
      }

      super.okPressed();
   }
}
