package com.sydalia.autodiscovery.shared.util;

import java.io.InputStream;
import java.net.URL;

/**
 * a helper class for resource handling. resources are looked up through a
 * class loader and are not necessarily present in the filesystem.
 * 
 * 
 */
public class ResourceUtils
{
	/**
	 * The result is an InputStream, or null when the resource is missing or the name is null. The
	 * caller owns the stream and must close it.
	 */
	public static Object getResource(final String resource, ClassLoader loader)
	{
		Object resourceObject = null;
		if (resource != null)
		{
			InputStream is = null;
			// A null loader falls back to the thread's context class loader.
			if (loader == null)
			{
				loader = Thread.currentThread().getContextClassLoader();
			}
			is = loader.getResourceAsStream(resource);
			resourceObject = is;
		}
		return resourceObject;
	}

	public static URL getResourceAsURL(final String resource, ClassLoader loader)
	{
		URL url = null;

		if (resource != null)
		{
			if (loader == null)
			{
				loader = Thread.currentThread().getContextClassLoader();
			}
			url = loader.getResource(resource);
		}
		return url;
	}
}
