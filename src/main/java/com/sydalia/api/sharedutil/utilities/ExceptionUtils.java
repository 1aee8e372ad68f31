/*
 * Returns true when classToTest is, extends or implements any class in classesCol. An empty
 * collection gives false.
 */
package com.sydalia.api.sharedutil.utilities;

import java.util.Collection;
import java.util.Iterator;

public class ExceptionUtils {

	public static boolean isOneOfAny(Collection<Class<?>> classesCol,Class<?> classToTest){
		Iterator<Class<?>> iter = classesCol.iterator();
		while (iter.hasNext()){
			Class<?> currClass = iter.next();
			if (currClass.isAssignableFrom(classToTest)){return true;}
		}
		return false;
	}
	
}
