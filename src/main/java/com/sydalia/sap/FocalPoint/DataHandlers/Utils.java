/*
 * Static helpers with no shared state. They copy strings, info objects and mixed lists, returning
 * null for null input, and map letter codes (T5, T, G, H, D, W, M) to table-type constants and
 * back. They also shape strings for SQL text: trimming a fractional part, swapping #-delimited
 * logical names for mapped values, wrapping dates in a to_date escape and doubling single quotes.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Utils
{
	public static InfoObject createCopySimple(InfoObject from) 
	{
		if(from != null) return from.createCopy();
		return null;
		
	}
	
	public static String createCopyString(String from) 
	{
		if(from != null) return new String(from);
		return null;
		
	}

	/**
	 * Appends a copy of each element of from to the end of to, in order, keeping what to already
	 * holds; nothing happens if either list is null. Strings become new String objects and
	 * String[] entries are added as the same array reference. Every other element is cast to
	 * InfoObject and copied with createCopy, so an element of any other type throws
	 * ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public static void createCopyArrayList(ArrayList from, ArrayList to)
	{
		int i;
		
		if(from != null && to != null)
		{
			for(i = 0; i < from.size(); i++)
			{
				Object o = from.get(i);
				if(o instanceof String)
				{
					to.add(new String(((String)from.get(i))));
				}
				else if(o instanceof String[])
				{
					to.add(((String[])from.get(i)));
				}
				else
				{
					to.add(((InfoObject)from.get(i)).createCopy());
				}
			}	
		}
	}
	
	public static int twoPower (int number)
	{
		// An input of 0 returns 0, and a positive input returns 2 to that power, e.g. 3 gives 8. A
		// negative input gives a fraction that the int cast truncates to 0.
		if (number == 0)
			return 0;
		
		return (int)(Math.pow (2,number));
	}
	
	public static int summeryLevelStringToNum (String type)
	{
		// Matching ignores case, so "t5" and "T5" both give TABLE_TYPE_T5; null or an unmatched
		// code leaves the result at 0.
		int rc = 0;
		if (type != null)
		{
			if (type.equalsIgnoreCase ("T5"))
			{
				rc = Constants.TABLE_TYPE_T5;
			}
			else if (type.equalsIgnoreCase ("T"))
			{
				rc = Constants.TABLE_TYPE_T;
			}
			else if (type.equalsIgnoreCase ("G"))
			{
				rc = Constants.TABLE_TYPE_G;
			}
			else if (type.equalsIgnoreCase ("H"))
			{
				rc = Constants.TABLE_TYPE_H;
			}
			else if (type.equalsIgnoreCase ("D"))
			{
				rc = Constants.TABLE_TYPE_D;
			}
			else if (type.equalsIgnoreCase ("W"))
			{
				rc = Constants.TABLE_TYPE_W;
			}
			else if (type.equalsIgnoreCase ("M"))
			{
				rc = Constants.TABLE_TYPE_M;
			}
		}
			
		return rc;
			
	}
		
	public static String summeryLevelNumToString (int type)
	{
		// Numbers map back to upper-case codes; any unmatched number returns null.
		String rc = null;
		switch (type)
		{
		case Constants.TABLE_TYPE_T5: 
		{
			rc = "T5";
			break;
		}
		case Constants.TABLE_TYPE_T: 
		{
			rc = "T";
			break;
		}
		case Constants.TABLE_TYPE_H: 
		{
			rc = "H";
			break;
		}
		case Constants.TABLE_TYPE_G: 
		{
			rc = "G";
			break;
		}
		case Constants.TABLE_TYPE_D: 
		{
			rc = "D";
			break;
		}
		case Constants.TABLE_TYPE_W: 
		{
			rc = "W";
			break;
		}
		case Constants.TABLE_TYPE_M: 
		{
			rc = "M";
			break;
		}		
		default:
		{
			break;
		}
		}
				
		return rc;
			
	}
		
	public static String adjustDateValue (String dateStr)
	{
		String newDate = null;
		// Cuts at the first dot, e.g. "12:30:45.7" becomes "12:30:45". A string with no dot, or
		// with its first dot at position 0, is returned unchanged.
		int pos = dateStr.indexOf (".");
		if (pos > 0)
		{
			newDate = dateStr.substring (0, pos);
		}
		
		return (newDate == null ? dateStr : newDate);
	}
	
	public static String translateLogicalNames (String str, HashMap params)
	{
		StringBuffer buf = null;
		if (str != null && params != null && params.size () > 0)
		{
			// Delimiters come back as tokens so the loop can tell a # from text. A marker such as
			// #x# gives the tokens #, x, #, so with fewer than three tokens the input is returned
			// as it is.
			StringTokenizer tok = new StringTokenizer (str, "#", true);
			if (tok.countTokens () >= 3)
			{
				buf = new StringBuffer ();
				while (tok.hasMoreTokens ())
				{
					String tmp = tok.nextToken ();
					if (tmp.equalsIgnoreCase ("#"))
					{
						if (tok.hasMoreTokens ())
						{
							String val = tok.nextToken ();
							// Two # in a row append nothing. A trailing #name with no closing mark
							// appends the name without the #.
							if (!val.equalsIgnoreCase ("#"))
							{
								if (tok.hasMoreTokens ())
								{
									// The token after the name is taken as the closing mark. The
									// name is looked up trimmed and upper-cased, so "a #x# b" with
									// X mapped to "col1" gives "a col1 b"; an unmapped name is
									// kept without its # marks.
									tmp = tok.nextToken ();
									String transVal = (String)params.get (val.trim ().toUpperCase ());
									buf.append ((transVal != null ? transVal : val));
								}
								else
								{
									buf.append (val);
								}
							}
						}
					}
					else
					{
						buf.append (tmp);
					}
				}
			}
		}
		
		return (buf == null ? str : buf.toString ());
	}
	
	public static String dateToPres (String dateVal)
	{
		if (dateVal != null)
		{
			// A value that already starts with the escape prefix, in any case, is returned as it
			// is, so a value is wrapped only once.
			if (dateVal.length () >= 13 && dateVal.substring (0, 13).equalsIgnoreCase ("{pss to_date("))
			{
				return dateVal;
			}
			else
			{
				return "{pss to_date('" + dateVal + "','YYYY-MM-DD HH24:MI:SS')}";
			}
		}
		
		return null;
	}
	
	public static String strForDB (String str)
	{
		String res = null;
		
		// Doubles each single quote, e.g. it's becomes it''s, so the value can sit inside a quoted
		// SQL literal.
		if (str != null)
			res = str.replaceAll ("'", "''");
		
		return res;
	}
	
}
