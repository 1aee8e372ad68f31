package com.sydalia.portal.uiObjects.renderers;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Initialice renderer according to class name
 */
public class RendererActivator {
 
	/**
	 * The class name is resolved inside the renderers package and must have a constructor that
	 * takes a HashMap.
	 */
	public static Object activate(String strClassName, HashMap hmParams) throws Exception
	{
		// get the class from name
 		Class classRenderer = Class.forName("com.sydalia.portal.uiObjects.renderers." + strClassName);

		// search for it's constructor
		Class classHashMap = Class.forName("java.util.HashMap");
	 	Class[] arrParamClasses = {classHashMap};
		
		Constructor constructor = classRenderer.getDeclaredConstructor(arrParamClasses);
		// activated and return the found constructor
		Object[] arguments = {hmParams};
		// Exceptions thrown by the renderer constructor arrive wrapped in
		// InvocationTargetException.
		return constructor.newInstance(arguments);
	}
}
