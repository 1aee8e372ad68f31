/*
 * Text helpers. The two expand methods replace ${name} placeholders with the same scan, one asking
 * an Expander and the other a Map. lower and upper use a fixed locale, and escapeSpecialCharacters
 * backslash-escapes regex and quote characters.
 */
package com.sydalia.javaperf.util;

import java.text.StringCharacterIterator;
import java.util.Locale;
import java.util.Map;

/**
 * All members are static, and being abstract the class itself cannot be instantiated.
 */
public abstract class StringUtilities {

    // Query Operations ////////////////////////////////////////////////////////

	public static String expand(final String string, final Expander expander) {
	    // A null input gives null; an empty input gives an empty result because the loop never
	    // runs.
	    if (null == string) return null;
	    
	    final StringBuffer buffer = new StringBuffer();
	    final char[] chars = string.toCharArray();
	    final int length = string.length();

	    int last = 0;
	    char token = 0;

	    // Each branch sets last to the first unconsumed index, which becomes the next index; e.g.
	    // "x${a}y" with a→"1" reads "x", then "${a}" as "1", then "y", giving "x1y".
	    for (int index = 0; index < length; index = last, last = 0) {
	        if ('$' == chars[index] && (index + 1 < length) && '{' == chars[index + 1]) {
	            // The search for the closing brace starts after "${"; placeholders do not nest,
	            // and replacement values are not expanded again.
	            last = index + 2;  /* '${', index == '$' */
	            
	            while (last < length) {
	                if ('}' == (token = chars[last])) break;
	                last++;
	            }
	            
	            String value = null;
	            
	            // Only a found brace yields a name; "${" with no later "}" runs last to the end,
	            // and the whole tail is kept as text.
	            if ((last < length) && ('}' == token)) {
	                final String name = new String(chars, index + 2, last - (index + 2));  /* '{',index == '$' */
	                last++;  /* '}' */
	                
	                // A null expander, or one returning null, leaves the placeholder as written,
	                // so "${b}" with b unknown stays "${b}"; "${}" looks up the empty name.
	                value = (null != expander) ? expander.expand(name) : null;
	            }
	            
	            if (null == value)
	            value = new String(chars, index, last - index);
	            
	            buffer.append(value);
	        } else if ('$' == chars[index]) {
	            // A '$' not followed by '{' is copied alone, and scanning resumes right after it.
	            last = index + 1;
	            buffer.append('$');
	        } else {
	            last = index;
	            
	            int target = index;
	            
	            // Literal text is taken in one run up to the next '$' or the end.
	            while (last < length) {
	                if ('$' == (token = chars[last])) break;
	                chars[target++] = chars[last++];
	            }
	            
	            buffer.append(chars, index, target - index);
	        }
	    }
	    
	    return buffer.toString();
	}

	/**
	 * Same scan as the Expander version; a value of any type is appended in its string form, and a
	 * missing key or a null map keeps the placeholder.
	 */
	public static String expand(final String string, final Map values) {
	    if (null == string) return null;

	    final StringBuffer buffer = new StringBuffer();
	    final char[] chars = string.toCharArray();
	    final int length = string.length();

	    int last = 0;
	    char token = 0;

	    for (int index = 0; index < length; index = last, last = 0) {
	        if ('$' == chars[index] && (index + 1 < length) && '{' == chars[index + 1]) {
	            last = index + 2;  /* '${', index == '$' */
	            
	            while (last < length) {
	                if ('}' == (token = chars[last])) break;
	                last++;
	            }
	            
	            Object value = null;
	            
	            if ((last < length) && ('}' == token)) {
	                final String name = new String(chars, index + 2, last - (index + 2));
	                last++;  /* '}' */
	                
	                value = (null != values) ? values.get(name) : null;
	            }
	            
	            if (null == value)
	            value = new String(chars, index, last - index);
	            
	            buffer.append(value);
	        } else if ('$' == chars[index]) {
	            last = index + 1;
	            buffer.append('$');
	        } else {
	            last = index;
	            
	            int target = index;
	            
	            while (last < length) {
	                if ('$' == (token = chars[last])) break;
	                chars[target++] = chars[last++];
	            }
	            
	            buffer.append(chars, index, target - index);
	        }
	    }

	    return buffer.toString();
	}

    public static String lower(final String string) {
        return string.toLowerCase(Locale.ENGLISH);
    }

    public static String upper(final String string) {
        return string.toUpperCase(Locale.ENGLISH);
    }
    
    /**
     * Method to escape all special characters for use in a
     * {@link java.util.regex.Pattern}.
     * </br> Example : <b>( how are you (someone))</b> the above String after applying the 
     * escape method will be <b>\( how are you \(someone\)\)</b>
     * @param originalStr the str which needs to be escaped.
     * @return {@link String} which is escaped.
     */
    public static String escapeSpecialCharacters(final String originalStr){
    	// Letters and digits, as judged by Character, are copied as is, and each listed character
    	// gets a preceding backslash, e.g. "a(b)" becomes "a\(b\)"; anything else, whitespace
    	// included, is copied unchanged.
    	StringBuffer resultSbf = new StringBuffer();
		StringCharacterIterator iterator = new StringCharacterIterator(originalStr);
		char character =  iterator.current();
		// An empty string starts at DONE, giving an empty result.
		while (character != StringCharacterIterator.DONE ){
		  if((Character.isLetter(character)) || (Character.isDigit(character))) {
			  resultSbf.append(character);
		  }	else if (character == '[') {
			   resultSbf.append("\\[");
		  } else if (character == ']') {
		    resultSbf.append("\\]");
		  } else if (character == '>') {
			resultSbf.append("\\>");
		  } else if (character == '<') {
			resultSbf.append("\\<");
		  } else if (character == '^') {
			resultSbf.append("\\^");
		  } else if (character == '$') {
			resultSbf.append("\\$");
		  } else if (character == '|') {
			resultSbf.append("\\|");
		  } else if (character == '?') {
			resultSbf.append("\\?");
		  } else if (character == '*') {
			resultSbf.append("\\*");
		  } else if (character == '+') {
			resultSbf.append("\\+");
		  } else if (character == '(') {
			resultSbf.append("\\(");
		  } else if (character == ')') {
			resultSbf.append("\\)");
		  } else if (character == '{') {
			resultSbf.append("\\{");
		  } else if (character == '}') {
			resultSbf.append("\\}");
		  } else if (character == '=') {
			resultSbf.append("\\=");
		  } else if (character == '\"') {
		    resultSbf.append("\\\"");
		  } else if (character == '\'') {
		    resultSbf.append("\\'");
		  }else {
		    resultSbf.append(character);
		  }
		  character =  iterator.next();
		}	
		return resultSbf.toString();
    }

}
