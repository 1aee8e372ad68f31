package com.sydalia.shared.util.string;

public class StringUtil
{

	public static final String ENCODING = "UTF-8";

	/**
	 * Replaces the last 'suffix.length' characters of the input string with
	 * the input suffix.
	 * @param inputString The string in which the suffix is to be replaced.
	 * @param suffix The replacement suffix.
	 * @return The modified inputString.
	 * @throws ArrayIndexOutOfBoundsException In case the inputString is smaller
	 * than the suffix parameter.
	 */
	public static String replaceSuffix (String inputString, String suffix) throws ArrayIndexOutOfBoundsException
	{
		// An empty suffix returns the input unchanged; replaceSuffix("file.txt", "log") gives
		// "file.log".
		if ( inputString.length() < suffix.length() )
		{
			throw new ArrayIndexOutOfBoundsException ("Received suffix \"" + suffix +
		            "\" which is longer than the input string \"" + inputString + "\".");
		}
		return ( inputString.substring ( 0, inputString.length() - suffix.length() ) + suffix );
	}

  public static String findAndReplace(String text, String find, String replace)
  {
    if ((text == null) || (find == null) || (replace == null))
      throw new NullPointerException("findAndReplace doesn't work on nulls.");
    int replaceStart = text.indexOf(find);
    // With no match the same String instance is returned without building a copy.
    if (replaceStart == -1)
      return text;
    EnhancedString theEnhancedString = new EnhancedString(text);
    return theEnhancedString.replaceAll(find, replace);
  }

	public static StringBuffer findAndReplace (StringBuffer text, String find, String replace)
	{
		if ( text == null )
		{
			throw new NullPointerException ( "findAndReplace doesn't work on nulls.");
		}
		String result = findAndReplace ( text.toString(), find, replace );
		return ( new StringBuffer ( result ) );
	}
	
	public static StringBuilder findAndReplaceBuilder(StringBuilder text, String find, String replace)
	{
		if (text == null)
			throw new NullPointerException("findAndReplace doesn't work on nulls.");
		
		String result = findAndReplace(text.toString(), find, replace);
		return new StringBuilder(result);
	}

	public static boolean startsWithNumber (String myString)
	{
		// An empty string throws ArrayIndexOutOfBoundsException and null throws
		// NullPointerException; only ASCII '0'-'9' counts as a number.
		char[] tmp = myString.toCharArray();
		if (tmp[0] >= 48 && tmp[0] <= 57)
		{
			return true;  // starts with number
		}
		else
		{
			return false;
		}
	}

	/**
	 * True only for a non-empty string made of ASCII digits alone; signs, dots and blanks make it
	 * false, and any length is accepted.
	 */
	public static boolean isNumeric (String myString)
	{
		if ((myString == null) || (myString.equals("")))
		{
			return false;
		}
		char[] tmp = myString.toCharArray();

		for (int i = 0; i < tmp.length; i++)
		{
			if (tmp[i] < 48 || tmp[i] > 57)
			{
				return false; // Not number
			}
		} 

		return true;
	}

	/**
	 * Returns true when the int value is a character of a-z, A-Z, and 0-9
	 */
	public static boolean isAlphaNumeric (int myChar)
	{
		// The ranges are ASCII '0'-'9', 'A'-'Z' and 'a'-'z'; letters outside ASCII are false.
		if (myChar > 47 && myChar < 58) 
		{
			return true; // Numeric
		}
		else if (myChar > 64 && myChar < 91) {

			return true; // Upper case alpha
		} 
		else if (myChar > 96 && myChar < 123) 
		{
			return true; // Lower case alpha
		}

		return false;
	}
}
