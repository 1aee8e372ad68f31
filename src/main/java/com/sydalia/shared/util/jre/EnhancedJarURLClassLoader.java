/*
 * Reverses the usual parent-first order: a class already loaded by this loader is returned, then
 * this loader's own URLs are searched, and only after that is the parent asked.
 */
package com.sydalia.shared.util.jre;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader that looks in its own URLs before delegating to the parent.
 */
public class EnhancedJarURLClassLoader extends URLClassLoader
{
	public EnhancedJarURLClassLoader(URL[] urls, ClassLoader classLoader)
	{
		super(urls, classLoader);
	}

	@Override
	protected synchronized Class<?> loadClass(String s, boolean flag) throws ClassNotFoundException
	{
		Class<?> class1 = findLoadedClass(s);
		if(class1 != null) return class1;
		try
		{
			// Any failure here is swallowed, so the lookup falls through to the parent.
			class1 = findClass(s);
			if(class1 != null) return class1;
		}
		catch(Exception e)
		{
		}
		class1 = findLoadedClass(s);
		if(class1 == null && super.getParent() != null) class1 = super.getParent().loadClass(s);
		if(flag) resolveClass(class1);
		return class1;
	}
}
