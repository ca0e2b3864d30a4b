package com.pelnovio.swt.controller;

import com.pelnovio.ojb.DatabaseErrorHandler;
import com.pelnovio.ojb.EditingContext;
import com.pelnovio.swt.util.ImageCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The single application of a program: its display, name, data directories,
 * preferences and images. run() initializes it and runs the event loop until
 * stop(). The system properties app.data.directory and app.user.data.directory
 * point the data directories elsewhere; by default they are the folder the
 * program is started from and ".appname" in the user's home.
 */
public class Application
{
   /**
    * Name of the application icon among the cached images.
    */
   public static final String ICON = "icon.gif";

   private static Application s_instance;

   private String f_appName;

   private Display f_display;

   private ImageCache f_imageCache;

   private Properties f_preferences;

   private boolean f_stopped;

   /**
    * Creates the application and makes it the one getInstance() returns. An
    * application that handles database errors receives them from every
    * editing context.
    * 
    * @param display
    *        the display of the event loop.
    */
   protected Application(Display display)
   {
      f_display = display;
      s_instance = this;

      if (this instanceof DatabaseErrorHandler)
      {
         EditingContext.setErrorHandler((DatabaseErrorHandler) this);
      }
   }

   public static Application getInstance()
   {
      return s_instance;
   }

   protected ImageCache createImageCache()
   {
      return new ImageCache(getDisplay());
   }

   public String getAppDataDirectory()
   {
      return System.getProperty("app.data.directory", System.getProperty("user.dir"));
   }

   public String getAppName()
   {
      return f_appName;
   }

   protected Display getDisplay()
   {
      return f_display;
   }

   public Image getIcon()
   {
      return getImageCache().get(ICON);
   }

   public ImageCache getImageCache()
   {
      if (f_imageCache == null)
      {
         f_imageCache = createImageCache();
      }

      return f_imageCache;
   }

   /**
    * @return the value stored under name, or null when there is none.
    */
   public String getPreference(String name)
   {
      return getPreferences().getProperty(name);
   }

   private Properties getPreferences()
   {
      if (f_preferences == null)
      {
         f_preferences = new Properties();
         File file = getPreferenceFile();

         if (file.isFile())
         {
            try (InputStream in = new FileInputStream(file))
            {
               f_preferences.load(in);
            }
            catch (IOException e)
            {
               reportError(e);
            }
         }
      }

      return f_preferences;
   }

   private File getPreferenceFile()
   {
      return new File(getUserDataDirectory(), "preferences.properties");
   }

   protected String getUserDataDirectory()
   {
      return System.getProperty("app.user.data.directory",
         System.getProperty("user.home") + File.separator + "." + getAppName().toLowerCase());
   }

   /**
    * Called by run() before the event loop starts.
    */
   protected void initialize()
   {
      getPreferences();
      getImageCache();
   }

   /**
    * Logs the cause, then reports it as logged.
    */
   public void reportError(Throwable cause)
   {
      cause.printStackTrace();
      reportError(cause, true);
   }

   /**
    * Logs the cause unless it was logged already.
    */
   protected void reportError(Throwable cause, boolean causeWasLogged)
   {
      if (!causeWasLogged)
      {
         cause.printStackTrace();
      }
   }

   /**
    * Initializes the application, then dispatches events until stop() is
    * called or the display is disposed.
    */
   protected void run(String[] args)
   {
      initialize();

      while (!f_stopped && !f_display.isDisposed())
      {
         if (!f_display.readAndDispatch())
         {
            f_display.sleep();
         }
      }
   }

   protected void setAppName(String appName)
   {
      f_appName = appName;
   }

   /**
    * Stores the value under name and saves the preferences at once.
    */
   public void setPreference(String name, String value)
   {
      getPreferences().setProperty(name, value);
      File file = getPreferenceFile();
      file.getParentFile().mkdirs();

      try (OutputStream out = new FileOutputStream(file))
      {
         f_preferences.store(out, getAppName() + " preferences");
      }
      catch (IOException e)
      {
         reportError(e);
      }
   }

   /**
    * Ends the event loop of run().
    */
   public void stop()
   {
      f_stopped = true;

      if (!f_display.isDisposed())
      {
         f_display.wake();
      }
   }
}
