/*
 * Keeps an application window at or above a minimum size and persists its bounds and window state
 * as application preferences, keyed by the window name plus Location, Size, Maximized or
 * Minimized. configureShell hooks resize, move, iconify and deiconify events so that each one
 * writes the state through saveState. initializeBounds restores the stored state when both a size
 * and a location exist. Without a name nothing is saved or restored, so setName has to be called
 * before the shell is created for persistence to work.
 */
package com.pelnovio.swt.windows;

import com.pelnovio.swt.controller.Application;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.WindowManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A window that sets a minimum size, stores/restores its location, size and
 * state.
 */
public class EnhancedApplicationWindow extends ApplicationWindow
{
   /**
    * Null means no lower limit; otherwise constrainShellSize enforces each dimension separately.
    */
   private Point f_minimumSize;

   private String f_name;

   /**
    * @param parentShell
    *        the parent shell.
    */
   public EnhancedApplicationWindow(Shell parentShell)
   {
      this(parentShell, null);
   }

   /**
    * Creates a new EnhancedApplicationWindow instance.
    * 
    * @param parentShell
    *        the parent shell.
    * 
    * @param windowManager
    *        the window manager
    */
   public EnhancedApplicationWindow(Shell parentShell, WindowManager windowManager)
   {
      super(parentShell);

      if (windowManager != null)
      {
         windowManager.add(this);
      }
   }

   protected void configureShell(Shell newShell)
   {
      super.configureShell(newShell);

      // Shared by move and iconify events, which cannot shrink the shell and so only need saving.
      final Listener saveListener = new Listener()
      {
         public void handleEvent(Event event)
         {
            saveState();
         }
      };

      newShell.addListener(SWT.Resize, new Listener()
      {
         public void handleEvent(Event event)
         {
            // Enforces the minimum before saving, so a stored normal size is never below it.
            constrainShellSize();
            saveState();
         }
      });
      newShell.addListener(SWT.Move, saveListener);
      newShell.addListener(SWT.Iconify, saveListener);
      newShell.addListener(SWT.Deiconify, saveListener);
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.window.Window#constrainShellSize()
    */
   protected void constrainShellSize()
   {
      super.constrainShellSize();

      final Point minimumSize = getMinimumSize();

      if (minimumSize != null)
      {
         final Shell shell = getShell();
         final Point size = shell.getSize();
         // Each axis is raised on its own: a minimum of 400x300 and a current size of 350x500 give
         // 400x500.
         final Point newSize = new Point(Math.max(minimumSize.x, size.x), Math.max(minimumSize.y,
               size.y));

         // The check keeps setSize from being called when nothing changes, which matters because
         // this runs from the shell's own resize listener.
         if (newSize.x != size.x || newSize.y != size.y)
         {
            shell.setSize(newSize);
         }
      }
   }

   /**
    * @return Returns the minimumSize.
    */
   public Point getMinimumSize()
   {
      return f_minimumSize;
   }

   /**
    * @return Returns the name.
    */
   public String getName()
   {
      return f_name;
   }

   /*
    * (non-Javadoc)
    * 
    * @see org.eclipse.jface.window.Window#initializeBounds()
    */
   protected void initializeBounds()
   {
      // restoreState(false) also reapplies a maximized or minimized state; with no stored size and
      // location, the default JFace bounds are used and saved at once so the next start finds
      // them.
      if ( !restoreState(false))
      {
         super.initializeBounds();
         saveState();
      }
   }

   protected Point loadLocation()
   {
      final Application application = Application.getInstance();
      final String name = getName();
      Point temp = null;

      if (name != null)
      {
         final String location = application.getPreference(name + "Location");

         if (location != null)
         {
            // asPoint returns the null default when the stored text cannot be parsed, which
            // restoreState treats like a missing entry.
            temp = StringConverter.asPoint(location, null);
         }
      }

      return temp;
   }

   protected boolean loadMaximized()
   {
      final Application application = Application.getInstance();
      // No name check here: restoreState only calls this after loadSize and loadLocation
      // succeeded, which requires a name.
      final String maximized = application.getPreference(getName() + "Maximized");

      return maximized != null ? StringConverter.asBoolean(maximized, false) : false;
   }

   protected boolean loadMinimized()
   {
      final Application application = Application.getInstance();
      final String minimized = application.getPreference(getName() + "Minimized");

      return minimized != null ? StringConverter.asBoolean(minimized, false) : false;
   }

   protected Point loadSize()
   {
      final Application application = Application.getInstance();
      final String name = getName();
      Point temp = null;

      if (name != null)
      {
         final String size = application.getPreference(name + "Size");

         if (size != null)
         {
            temp = StringConverter.asPoint(size, null);
         }
      }

      return temp;
   }

   /**
    * Returns true only when both a size and a location are stored. With minimumOnly set, stored
    * maximized or minimized flags are ignored and the saved normal bounds are applied.
    */
   protected boolean restoreState(boolean minimumOnly)
   {
      final Point size = loadSize();
      final Point location = loadLocation();

      if (size != null && location != null)
      {
         final Shell shell = getShell();

         if (loadMaximized() && ! minimumOnly)
         {
            shell.setMaximized(true);
         }
         else if (loadMinimized() && !minimumOnly)
         {
            shell.setMinimized(true);
         }
         else
         {
            shell.setSize(size);
            shell.setLocation(location);
         }

         return true;
      }

      return false;
   }

   protected void saveLocation()
   {
      final String name = getName();

      if (name != null)
      {
         Application.getInstance().setPreference(name + "Location",
               StringConverter.asString(getShell().getLocation()));
      }
   }

   protected void saveMaximized()
   {
      String name = getName();

      if (name != null)
      {
         Application.getInstance().setPreference(name + "Maximized",
               StringConverter.asString(getShell().getMaximized()));
      }
   }

   protected void saveMinimized()
   {
      final String name = getName();

      if (name != null)
      {
         Application.getInstance().setPreference(name + "Minimized",
               StringConverter.asString(getShell().getMinimized()));
      }
   }

   protected void saveSize()
   {
      final String name = getName();

      if (name != null)
      {
         Application.getInstance().setPreference(name + "Size",
               StringConverter.asString(getShell().getSize()));
      }
   }

   protected void saveState()
   {
      final Shell shell = getShell();

      saveMaximized();
      saveMinimized();

      // Bounds are stored only in the normal state, so the saved size and location stay the last
      // unmaximized ones, and those are what restoreState applies.
      if ( !shell.getMaximized() && !shell.getMinimized())
      {
         saveSize();
         saveLocation();
      }
   }

   /**
    * @param minimumSize
    *        The minimumSize to set.
    */
   public void setMinimumSize(Point minimumSize)
   {
      f_minimumSize = minimumSize;
   }

   /**
    * @param name
    *        The name to set.
    */
   public void setName(String name)
   {
      f_name = name;
   }
}
