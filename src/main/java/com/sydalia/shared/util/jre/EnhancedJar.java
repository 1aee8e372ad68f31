package com.sydalia.shared.util.jre;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Execute methods inside jar.
 */
public class EnhancedJar
{
	private String m_jarPath;

	public EnhancedJar(String jarPath) throws PssInternalException
	{
		m_jarPath = jarPath;
		// The file's existence is checked only here, not on later calls.
		if(!new File(m_jarPath).exists())
		{
			throw new InfraException(null, m_jarPath + " not found");
		}
	}

	/**
	 * Load one of the classes inside jar.
	 */
	public Class<?> loadClass(String className) throws PssInternalException
	{
		try
		{
			// The "jar:file:<path>!/" form addresses the root of the jar, for example
			// "jar:file:/opt/x.jar!/".
			URL url = new URL("jar:file:" + m_jarPath+"!/");
			// A new loader is built on every call, so classes loaded by separate calls are
			// distinct and share no static state.
			EnhancedJarURLClassLoader loader = new EnhancedJarURLClassLoader(new URL[] { url }, this.getClass().getClassLoader());
			// Passing true also links (resolves) the class before it is returned.
			return loader.loadClass(className, true);
		}
		catch(Throwable e)
		{
			throw new InfraException(e, "unable to load class " + className + " from jar " + m_jarPath);
		}
	}

	/**
	 *  Executes a method of a class inside the jar, on a new instance of that class.
	 *  
	 * @param className - class to be executed (should be a full path, like - abc.def.myClass)
	 * @param methodName - method name
	 * @param parametersType - array of parameters types. example class is String class[]={String.class,String.class}
	 * @param parametersValues - array of parameters values
	 */
	public void runMethod(String className, String methodName, Class<?> parametersType[], Object parametersValues[]) throws Exception
	{
		Class<?> loadedClass=loadClass(className);
		// Finds only methods declared by this class itself, of any access, not inherited ones. The
		// parameter types must match exactly.
		Method method = loadedClass.getDeclaredMethod(methodName, parametersType);
		// A fresh instance is created on each call and needs a no-argument constructor.
		Object instance = loadedClass.newInstance();
		// Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException.
		method.invoke(instance, parametersValues);
	}
}
