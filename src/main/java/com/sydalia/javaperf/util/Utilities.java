/*
 * Small helpers that accept null: trimming, hashing and equality, reflective array copying and
 * resizing, quiet stream closing, reflective access to public fields of a class with failures
 * logged through Trace, and turning slash-separated class names into dotted ones.
 */
package com.sydalia.javaperf.util;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public class Utilities
{
	static public String trim(String string)
	{
		if (string == null)
			return(string);
		
		return(string.trim());
	}

	static public String trim(String string, String defaultValue)
	{
		if (string == null)
			return(defaultValue);

		return(string.trim());
	}

	static public int hashCode(Object object)
	{
		return((object != null) ? object.hashCode() : 0);
	}

	static public boolean equals(Object lhs, Object rhs)
	{
		return(lhs == rhs ||
				(lhs != null &&
				 lhs.equals(rhs)));
	}

	/**
	 * Copies elements[start, start+length) into a new array of elementType; null elements gives
	 * null.
	 */
	static public Object newArray(Object elements, Class elementType, int start, int length)
	{
		if (elements == null)
			return(null);
		
		final Object nelements = Array.newInstance(elementType, length);
		System.arraycopy(elements, start, nelements, 0, length);
		
		return(nelements);
	}

	/**
	 * Copies the leading min(old, new) elements into a new array, so a 5-element array set to
	 * length 3 keeps its first 3, and set to 8 gains 3 default slots.
	 */
	static public Object setLength(Object elements, Class elementType, int nlength)
	{
		final int length = (elements != null) ? Array.getLength(elements) : 0;
		final Object nelements = Array.newInstance(elementType, nlength);

		if (length > 0 && nlength > 0)
			System.arraycopy(elements, 0, nelements, 0, Math.min(length, nlength));

		return(nelements);
	}

	/**
	 * Returns elements itself when ncapacity is not above length, otherwise a new array of exactly
	 * ncapacity.
	 */
	static public Object setCapacity(Object elements, Class elementType, int length, int ncapacity)
	{
		if (ncapacity <= length)
			return(elements);

		return(setLength(elements, elementType, ncapacity));
	}
	
	static public void close(InputStream in)
	{
		if (in != null)
		{
			try
			{ in.close(); }
			catch(IOException ignored)
			{ Trace.getInstance(Utilities.class).log(TraceLevel.WARNING, "ignored", ignored); }
		}
	}
	
	/**
	 * Any failure, such as a missing field, is logged at ERROR and gives null; getIntField gives 0
	 * the same way.
	 */
	static public Object getField(Class target, String fieldName)
	{
		try
		{ return(target.getField(fieldName).get(target)); }

		catch(Throwable unexpected)
		{ Trace.getInstance(Utilities.class).log(TraceLevel.ERROR, "unexpected", unexpected); }
		
		return(null);
	}
	
	static public int getIntField(Class target, String fieldName)
	{
		try
		{ return(target.getField(fieldName).getInt(target)); }
		
		catch(Throwable unexpected)
		{ Trace.getInstance(Utilities.class).log(TraceLevel.ERROR, "unexpected", unexpected, new Object[] { target, fieldName }); }
		
		return(0);
	}

	static public void setField(Class target, String fieldName, Object value)
	{
		try
		{ target.getField(fieldName).set(target, value); }

		catch(Throwable unexpected)
		{ Trace.getInstance(Utilities.class).log(TraceLevel.ERROR, "unexpected", unexpected, new Object[] { target, fieldName }); }
	}
	
	/**
	 * "java/lang/String" becomes "java.lang.String".
	 */
	static public String fix(String className)
	{
		return((className != null) ? className.replace('/', '.') : null);
	}
}
