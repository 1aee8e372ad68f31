package com.sydalia.autodiscovery.shared.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectionUtils
{
	/**
	 * Creates an object from <em>className</em> and calls its constructor according to the specified <em>constructorArgsType</em>.
	 * The constructor can be any kind: private, protected or public.
	 * 
	 * @param className the fully qualified name of the class
	 * @param constructorArgsType the arguments type
	 * @param arguments the arguments
	 * @return an object of type <em>className</em>.
	 * 
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws InvocationTargetException
	 */
	public static Object createObject(final String className,
			final Class<?>[] constructorArgsType, final Object[] arguments)
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException
	{
		Object object = null;

		// Load the class specified by <em>className</em>.
		final Class<?> _class = Class.forName(className);

		// Get the class's constructor that suits the specified <em>constructorArgsType</em>.
		// <em>argClasses</em> holds the classes of the objects that should be
		// used to create the same type object when calling newInstance.
		Class<?>[] argClasses = null;
		// With no arguments the lookup uses the no-arg constructor, whatever constructorArgsType
		// holds. Otherwise constructorArgsType must line up one-for-one with arguments.
		if (arguments == null || arguments.length == 0)
		{
			argClasses = new Class[0];
		}
		else
		{
			argClasses = constructorArgsType;
		}
		// getDeclaredConstructor also finds private and protected constructors. newInstance still
		// enforces Java access checks unless the constructor is made accessible.
		final Constructor<?> constructor = _class
				.getDeclaredConstructor(argClasses);
		constructor.setAccessible(true);

		// Invokes the constructor's newInstance method and sets the created object.
		object = constructor.newInstance(arguments);

		return object;
	}

	public static Object createObject(final Class<?> _class)
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException
	{
		// Goes through the class name, so the class is loaded again with Class.forName from this
		// class's loader.
		return createObject(_class.getName());
	}

	public static Object createObject(final String className)
			throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException,
			InvocationTargetException
	{
		// Null arguments select the no-arg constructor.
		return createObject(className, null, null);
	}
}
