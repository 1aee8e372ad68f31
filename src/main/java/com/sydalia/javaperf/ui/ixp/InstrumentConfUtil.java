/*
 * Static helpers for reading and deduplicating class entries in an InstrumenterConfig.
 * getClassesCustom and getClassesIgnore read the custom and ignore sections, returning an empty
 * array where a section or its class list is missing. removeDuplicates groups entries by getName
 * and uses findByInvTypeAndMethods, getType and isEqualMethods to decide whether a later entry
 * repeats an earlier one in its group.
 */
package com.sydalia.javaperf.ui.ixp;

import com.sydalia.javaperf.instrument.conf.InstrumenterConfig;
import com.sydalia.javaperf.instrument.conf.JavaClass;
import com.sydalia.javaperf.instrument.conf.JavaClasses;
import com.sydalia.javaperf.instrument.conf.Method;
import com.sydalia.javaperf.instrument.conf.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/***
 * 	Helper class with static utility methods for operation on JavaClass objects
 *
 */
public class InstrumentConfUtil {

	
	public static JavaClass[]  getClassesCustom(InstrumenterConfig conf)
	{	
		JavaClasses newClasses = null; 
		JavaClass[] retval = null; 
		
		if(conf.getCustomConfig() != null)
		{
			newClasses = conf.getCustomConfig().getJavaClasses();
		}
		
		if(newClasses != null)
		{
			retval = newClasses.getJavaClass(); 
		}

		// An empty array instead of null lets callers loop without a null check.
		return retval == null ? new JavaClass[0] : retval;
	}
	
	public static JavaClass[] getClassesIgnore(InstrumenterConfig conf) {
		JavaClasses  newClasses = null;
		JavaClass[] retval = null;
		
		if(conf.getIgnoreConfig() != null)
		{
			newClasses = conf.getIgnoreConfig().getJavaClasses();
		}
		if(newClasses != null)
		{
			retval = newClasses.getJavaClass();
		}
		
		return retval == null ? new JavaClass[0] : retval;	
		
	}
	
	
	/**
	 * Falls back to the interface name for interface entries; the result may still be null, and
	 * removeDuplicates then groups such entries under a null key.
	 */
	public static String getName(JavaClass javaClass) {
		String name = javaClass.getClassName();
		if (name == null) {
			name = javaClass.getInterfaceName();
		}
		return name;
	}

	public static boolean isEqualMethods(Methods methods1, Methods methods2) {
		if (methods1 == null && methods2 == null) {
			return true;
		}
		
		if (methods1 == null || methods2 == null) {
			return false;
		}
		
		// Compares by method name only, so overloads that share a name count as one name. The
		// counts must match, and every name in methods2 must appear in methods1. For example,
		// {a,b} against {a,a} is equal, but {a,a} against {a,b} is not.
		if (methods1.getMethodCount() != methods2.getMethodCount()) {
			return false;
		}
		
		
		HashSet set = new HashSet();			
		for (Iterator iter = methods1.iterateMethod(); iter.hasNext();) {
			Method method = (Method) iter.next();
			set.add(method.getName());
		}
		
		for (Iterator iter = methods2.iterateMethod(); iter.hasNext();) {
			Method method = (Method) iter.next();
			
			if (set.contains(method.getName()) == false) {
				return false;
			}
		}
		
		return true;
	}
	
	public static void removeDuplicates(JavaClasses classes)
	{
		if (classes == null) {
			return;
		}	
		
		Iterator iter = classes.iterateJavaClass();
		
		
		// Maps each name to the entries kept so far for that name, so the first entry of any
		// duplicate group is the one that survives.
		HashMap nameClassMap = new HashMap();
		while(iter.hasNext())
		{
			JavaClass javaClass = (JavaClass)iter.next();
			String name = getName(javaClass);
			ArrayList list = (ArrayList)nameClassMap.get(name);
			if (list == null) {
				list = new ArrayList();
				nameClassMap.put(name, list);
				list.add(javaClass);
			} else {
				JavaClass baseClass = findByInvTypeAndMethods(list, javaClass);
				if (baseClass != null) {
					// Removes the repeat through the iterator, which changes the classes object
					// passed in. The removed entry is not added to the list.
					iter.remove();			
					continue;
				}
				
				// Same name but a different invocation type or method set, so the entry is kept
				// and later entries are also compared against it.
				list.add(javaClass);
			}	
		}
	}
	
	
	
	public static String getType(JavaClass javaClass) {
		String invocationType = javaClass.getInvocationType();
		// Null maps to "" so that a null type and an empty type compare as equal.
		if (invocationType == null) {
			invocationType = "";
		}
		
		return invocationType;
	}
	
	/**
	 * Returns the first kept entry whose invocation type and method names both match newClass, or
	 * null if there is none.
	 */
	private static JavaClass findByInvTypeAndMethods(ArrayList list, JavaClass newClass) {
		String invocationType = getType(newClass);
		Methods methods = newClass.getMethods();
		
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			JavaClass baseClass = (JavaClass) iterator.next();
			
			if (getType(baseClass).equals(invocationType) == true) {
			
				if (isEqualMethods(baseClass.getMethods(), methods) == true) {
					return baseClass;
				}	
			}
		}
		
		return null;
	}


	
}
