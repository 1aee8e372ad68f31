/*
 * Wraps a Class, given directly or loaded by name, and derives facts from it. These are its name
 * after the last dot, a new instance made through the no-argument constructor, and its .class
 * resource path. getLocation passes that resource path to the class's own loader to find where the
 * class was loaded from, and rewrites the result to backslash form on Windows.
 */
package com.sydalia.shared.util.jre;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.string.EnhancedString;

import java.net.URL;

/**
 * Tools to work with Class object.
 */
public class EnhancedClass<MyType>
{
	private Class< ? extends MyType> m_class;

	public EnhancedClass(Class< ? extends MyType> myClass)
	{
		m_class = myClass;
	}

	public EnhancedClass(String className) throws PssInternalException
	{
		try
		{
			// Any load failure is caught as Throwable and rethrown as InfraException carrying the
			// class name, including errors raised while the class initialises.
			m_class = (Class<? extends MyType>)Class.forName(className);
		}
		catch (Throwable e)
		{
			throw new InfraException(e, "failed loading class " + className);
		}
	}

	/**
	 * Returns Class simple name (without package).
	 */
	public String getShortName()
	{
		return getShortName(m_class.getName());
	}

	public static String getShortName(String className)
	{
		// Example: "a.b.MyClass" has its last dot at index 3, so the result is "MyClass"; a name
		// with no dot comes back unchanged.
		int position = className.lastIndexOf(".");
		if(position == -1)
		{
			return className;
		}

		return className.substring(position+1);
	}

	public MyType newInstance() throws PssInternalException
	{
		try
		{
			return m_class.newInstance();
		}
		catch(Exception e)
		{
			throw new InfraException(e, "failed creating new instance for class " + m_class.getName() + ". ensure the class has empty constructor");
		}
	}

	/**
	 * Returns the location of this class jar.
	 */
	public String getLocation() throws PssInternalException
	{
		ClassLoader loader = m_class.getClassLoader();
		String className = getClassResource();
		URL location = loader.getResource(className);
		if(location == null)
		{
			throw new InfraException(null, "cannot locate class " + className);
		}
		String path = location.getPath();
		if(new LocalOsDetails().isWindowsMachine())
		{
			// A URL path such as "/C:/dir/x.jar" loses its leading slash to become "C:/dir/x.jar";
			// a path starting with "//" keeps both slashes.
			if(!path.startsWith("//") && path.startsWith("/"))
			{
				path = path.substring(1);//remove the first slash
			}
			path = new EnhancedString(path).replaceAll("/", "\\");
		}
		return path;
	}

	/**
	 * Translates this class name to a resource name: org/my/test/MyClassName.class
	 */
	public String getClassResource()
	{
		String className = m_class.getName();
		className = new EnhancedString(className).replaceAll(".", "/") + ".class";
		return className;
	}

}
