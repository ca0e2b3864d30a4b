package com.pelnovio.util.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Looks resources up by name in a list of folders. A folder lies next to a class: folder "Images"
 * of agenda.Agenda is agenda/Images on the class path. Folders are searched in the order they were
 * added.
 */
public class ResourceCollection {
	private final List folders = new ArrayList();

	public void addFolder(Class anchor, String folder) {
		folders.add(new Object[] { anchor, folder });
	}

	/**
	 * Returns the first resource of that name in the folders, or null.
	 */
	public URL getResource(String path) {
		for (Iterator it = folders.iterator(); it.hasNext();) {
			Object[] folder = (Object[]) it.next();
			URL url = ((Class) folder[0]).getResource(folder[1] + "/" + path);
			if (url != null)
				return url;
		}
		return null;
	}

	/**
	 * Opens the resource found by getResource, or returns null if there is none.
	 */
	public InputStream getResourceAsStream(String path) throws IOException {
		URL url = getResource(path);
		return url == null ? null : url.openStream();
	}
}
