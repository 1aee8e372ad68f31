/*
 * Converts between comma-separated source type names and JVM descriptors such as "(I[JLx;)V", and
 * finds single parameters inside descriptors. toInternalSignatureFormat appends each parameter and
 * then the return type into one buffer through toInternalTypeFormat. getArgumentCount and
 * getArgumentTypes step through parameters with scan, sharing a one-element int array as the
 * cursor it advances.
 */
package com.sydalia.javaperf.util;

import java.util.StringTokenizer;

public final class TypeUtilities
{
	/**
	 * {"int", "java.lang.String[]"} with "void" gives "(I[Ljava/lang/String;)V"; a null return
	 * type leaves the result ending at ')'.
	 */
	public static String toInternalSignatureFormat(String[] parameterTypes, String returnType)
	{
		if (parameterTypes == null)
			return(null);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		
		int parameterTypeCount = (parameterTypes != null) ? parameterTypes.length : 0;
		
		for (int parameterTypeIndex=0; parameterTypeIndex<parameterTypeCount; ++parameterTypeIndex)
			toInternalTypeFormat(parameterTypes[parameterTypeIndex], buffer);
		
		buffer.append(")");
		
		if (returnType != null)
			toInternalTypeFormat(returnType, buffer);
		
		return(buffer.toString());
	}
	/**
	 * An empty type appends nothing to the buffer.
	 */
	public static void toInternalTypeFormat(String type, StringBuffer buffer)
	{
		final int length = type.length();
		
		if (length == 0)
			return;
		
		int end = length;
		
		// one '[' per trailing "[]" pair
		while(end-2 >= 0 && type.regionMatches(end-2, "[]", 0, 2))
		{
			buffer.append("[");
			end -= 2;
		}
		
		// From here on only type[0, end) is compared, so "int[][]" gives "[[I".
		if ("boolean".regionMatches(0, type, 0, end))
		{
			buffer.append("Z");
		}
		
		else if ("byte".regionMatches(0, type, 0, end))
		{
			buffer.append("B");
		}
		
		else if ("char".regionMatches(0, type, 0, end))
		{
			buffer.append("C");
		}
		
		else if ("double".regionMatches(0, type, 0, end))
		{
			buffer.append("D");
		}
		
		else if ("float".regionMatches(0, type, 0, end))
		{
			buffer.append("F");
		}
		
		else if ("int".regionMatches(0, type, 0, end))
		{
			buffer.append("I");
		}
		
		else if ("long".regionMatches(0, type, 0, end))
		{
			buffer.append("J");
		}
		
		else if ("short".regionMatches(0, type, 0, end))
		{
			buffer.append("S");
		}
		
		else if ("void".regionMatches(0, type, 0, end))
		{
			buffer.append("V");
		}
		
		else
		{
			// Other names become class references with dots turned into slashes: "java.util.Map"
			// gives "Ljava/util/Map;".
			buffer.append("L");
			
			buffer.append(type.substring(0, end).replace('.', '/'));
			buffer.append(";");
		}
	}
	
	/**
	 * "(int,java.lang.String)void" gives {"int", "java.lang.String"}; tokens keep any surrounding
	 * spaces.
	 */
	public static String[] toExternalSignatureFormat(String signature)
	{
		if (signature == null)
			return(null);
		
		// Drop anything after the closing parenthesis, such as a return type:
		
		final int indexOfParen = signature.indexOf(")");
		
		if (indexOfParen >= 0)
			signature = signature.substring(0, indexOfParen+1);
		
		StringTokenizer tokens = new StringTokenizer(signature, ",()");
		
		String[] parameterTypes = new String[tokens.countTokens()];
		
		int tokenIndex=0;
		
		while (tokens.hasMoreElements())
		{
			parameterTypes[tokenIndex] = tokens.nextToken();
			tokenIndex++;
		}
		
		return(parameterTypes);
	}
	
	/**
	 * Returns the local-variable slot of parameter index, counting long and double as two and
	 * everything else as one; in "(JILx;)V" index 2 gives 2+1 = 3. A negative or too-large index,
	 * no '(' or an empty list gives -1.
	 */
	public static int getArgumentOffset(String signature, int index)
	{
		if (index < 0)
			return(-1);
		
		final int length = signature.length();
		
		int offset;
		
		for (offset=0; offset<length; )
			if (signature.charAt(offset++) == '(')
				break;
		
		if (offset >= length ||
				signature.charAt(offset) == ')')
			return(-1);
		
		// simply count the # of slots
		// and once reached the correct index
		// identified, return the accumulated sum
		
		int argc = 0;
		
		while (index > 0)
		{
			// The code is read before any '[' is skipped, so "[D" counts as one slot.
			final char typeReference = signature.charAt(offset);
			
			while (offset<length &&
					signature.charAt(offset) == '[')
				offset ++;
			
			if (offset>=length ||
					signature.charAt(offset) == ')')
				return(-1);
			
			if (signature.charAt(offset) == 'L')
			{
				++ offset;
				while (offset<length && signature.charAt(offset) != ';')
					++ offset;
			}
			
			offset ++;
			index --;
			argc += ((typeReference == 'D' || typeReference == 'J')) ? 2 : 1;
		}
		
		// handle corner cases
		
		if (offset >= length ||
				signature.charAt(offset) == ')')
			return(-1);
		
		return(argc);
	}
	
	/**
	 * Returns the first descriptor character of parameter index, e.g. '[' for index 1 of
	 * "(I[JLx;)V", or 0 when there is no '(' or the index is at or past the parameter count.
	 */
	public static char getTypeCode(String signature, int index)
	{
		final int length = signature.length();
		
		int offset;
		
		for (offset=0; offset<length; )
			if (signature.charAt(offset++) == '(')
				break;
		
		if (offset >= length ||
				signature.charAt(offset) == ')')
			return(0);
		
		// skip past the preceding arguments
		
		for (; index>0; --index)
		{
			while (offset<length &&
					signature.charAt(offset) == '[')
				offset ++;
			
			if (offset>=length ||
					signature.charAt(offset) == ')')
				return(0);
			
			if (signature.charAt(offset) == 'L')
			{
				++ offset;
				while (offset<length && signature.charAt(offset) != ';')
					++ offset;
			}
			
			offset ++;
		}
		
		// handle corner cases
		
		if (offset >= length ||
				(signature.charAt(offset) == ')'))
		{
			return(0);
		}
		
		return(signature.charAt(offset));
	}
	
	/**
	 * The signature must begin with '(' and contain ')'; "(I[JLx;)V" gives 3.
	 */
	public static int getArgumentCount(String signature)
	{
		int argc = 0;
		final int length = signature.length();
		final int[] end = new int[] { 1 };	// start just past the opening '('
		
		while(scan(signature, end, length) != -1)
			++ argc;
		
		return(argc);
	}
	
	/**
	 * Slot i holds parameter i: "(I[Lx;)V" gives {null, "I", "[Lx;"}.
	 */
	public static String[] getArgumentTypes(String signature)
	{
		final int argc = getArgumentCount(signature);
		
		// slot 0 is left unused
		String[] types = new String[argc+1];
		int index = 1;
		int start;
		
		final int length = signature.length();
		final int[] end = new int[] { 1 };
		
		while ((start = scan(signature, end, length)) != -1)
			types[index ++] = signature.substring(start, end[0]);
		
		return(types);
	}
	
	/**
	 * Returns where the next descriptor starts and moves start[0] past it, or returns -1 at ')'
	 * without moving it, so later calls keep returning -1.
	 */
	public static int scan(String signature, int[] start, int length)
	{
		int offset = start[0];
		
		// Skip past the opening '(':
		
		if (offset == 0)
			offset = 1;
		
		// quick check for the end of the argument list
		
		if (signature.charAt(offset) == ')')
			return(-1);
		
		final int first = offset;
		
		while(offset<length && signature.charAt(offset) == '[')
			offset ++;
		
		// for a reference type skip till the terminating character ';'
		// by convention, always move one beyond (including ';')
		
		if (signature.charAt(offset) == 'L')
		{
			offset ++;
			while(true)
			{
				if (signature.charAt(offset) == ';')
					break;
				offset ++;
			}
		}
		
		offset++;
		start[0] = offset;
		return(first);
	}
	
	/**
	 * "(I)V" gives "V"; null or a string with no ')' gives null.
	 */
	public static String getReturnType(String signature)
	{
		if (signature == null)
			return(null);
		
		int indexOfParen = signature.indexOf(")");
		
		if (indexOfParen < 0)
			return(null);
		
		return(signature.substring(indexOfParen+1));
	}
}
