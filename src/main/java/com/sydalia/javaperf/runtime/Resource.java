package com.sydalia.javaperf.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Represents an application resource, identified by a URL and readable
 * through an InputStream.
 */
public interface Resource {
	/**
	 * Get an URL that identifies this resource.
	 */
	public URL getURL();

	/**
	 * Get an InputStream from which the contents of this resource can be read.
	 */
	public InputStream getInputStream() throws IOException;
}
