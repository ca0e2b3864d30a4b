/*
 * Caches SWT images keyed by resource path, on top of the inherited resource lookup. When a key
 * misses the registry, get and getDescriptor call getResource, which stores a descriptor built
 * from the found URL, and then read the registry again. Paths that resolve to no URL give null.
 */
package com.pelnovio.swt.util;

import com.pelnovio.util.resources.ResourceCollection;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Image Registry implementation that uses the undelying
 * resource loading mechanisim.
 */
public class ImageCache extends ResourceCollection
{

    // ------------------------ INSTANCE VARIABLES -------------------

    private ImageRegistry registry;


    // ---------------------------- CONSTRUCTORS ---------------------

    public ImageCache ()
    {
        this(null);
    }

    public ImageCache (Display display)
    {
        // Without a display, the registry is built with its no-argument constructor.
        if (display == null)
           registry = new ImageRegistry ();
        else
           registry = new ImageRegistry (display);
    }


    // -------------------------- OVERRIDDEN METHODS -----------------

    public URL getResource (String path)
    {
        URL url = super.getResource (path);
        // Only found paths are registered, so a missing resource leaves the registry unchanged.
        if (url != null)
            registry.put (path, ImageDescriptor.createFromURL(url));
        return url;
    }


    // ------------------------------ ACCESSORS ----------------------

    public Image get (String key)
    {
       Image img = registry.get (key);
       // The second read sees the descriptor that getResource just stored under this same key.
       if ((img == null) && (getResource(key)!= null))
           img = registry.get (key);
       return img;
    }

    public ImageDescriptor getDescriptor (String key)
    {
       ImageDescriptor descriptor = registry.getDescriptor (key);
       // This takes the same load-on-miss path as get, but returns the descriptor without creating
       // an Image.
       if ((descriptor == null) && (getResource(key) != null))
           descriptor = registry.getDescriptor (key);
       return descriptor;

    }

}
