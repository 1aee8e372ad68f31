package com.sydalia.api.retriever.utils;

import com.sydalia.api.retriever.query.InfoObject;
import com.sydalia.shared.retriever.BindVariable;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class Utils {
	/**
	 * Creates a copy of any simple query object
	 * @param from Object to copy
	 * @return Copy of required object
	 */
	public static InfoObject createCopySimple(InfoObject from){
		if (from != null){
			return from.createCopy();
		}
		return null;
	}
	
	/**
	 * Creates a copy of Array list filled with any kind of simple query objects
	 * @param fromList The list to copy from
	 * @param toList The list to create the copy in
	 */
	@SuppressWarnings("unchecked")
	public static <T> void createCopyArrayList(List<T> fromList,List<T> toList){
		if (fromList != null && toList != null){
			T o;
			for (int i = 0 ; i < fromList.size() ; i++){
				o = fromList.get(i);
				// Strings, string arrays and bind variables are shared between the lists, not
				// copied.
				if (o instanceof String)
					toList.add(o);
				else if (o instanceof String[])
					toList.add(o);
				else if (o instanceof BindVariable)
					toList.add(o);
				else
				{
					// Anything not a String, String[] or BindVariable must be an InfoObject, or
					// this cast throws ClassCastException.
					InfoObject infoObject = ((InfoObject)fromList.get(i)).createCopy();
					toList.add((T)infoObject);
				}
			}
		}
	}
	
	/**
	 * Calculates 2 to the power of the required number
	 * @param number Power
	 * @return Result
	 */
	public static int twoPower(int number){
		// Zero yields 0, not 1, so twoPower(0)=0 while twoPower(3)=8; callers may rely on this.
		if (number == 0)
			return 0;
		
		return (int)Math.pow(2, number);
	}
	
    /**
     * summeryLevelStringToNum - Gets String of logical name and returns its REAL number in PSS
     * @param type Logical name of summery level
     * @return Real number in PSS
     */
    public static int summeryLevelStringToNum(String type){
            // Unknown or null names yield 0, which summeryLevelNumToString maps back to null.
            int rc = 0;
            if (type != null){
	            // "T5" is tested before "T", but matching is whole-string, so the order does not
	            // matter here.
	            if (type.equalsIgnoreCase("S"))
	                    rc = 8;
	            else if (type.equalsIgnoreCase("U"))
	                    rc = 9;
	            else if (type.equalsIgnoreCase("V"))
	                    rc = 10;
	            else if (type.equalsIgnoreCase("X"))
	                    rc = 11;
	            else if (type.equalsIgnoreCase("Z"))
	                    rc = 12;
	            else if (type.equalsIgnoreCase("T5"))
	                    rc = 1;
	            else if (type.equalsIgnoreCase("T"))
	                    rc = 2;
	            else if (type.equalsIgnoreCase("H"))
	                    rc = 3;
	            else if (type.equalsIgnoreCase("G"))
	                    rc = 4;
	            else if (type.equalsIgnoreCase("D"))
	                    rc = 5;
	            else if (type.equalsIgnoreCase("W"))
	                    rc = 6;
	            else if (type.equalsIgnoreCase("M"))
	                    rc = 7;
            }
            
            return rc;
    }

    /**
     * summeryLevelNumToString - Gets number of PSS TABLE and returns logical name of summery level
     */
    public static String summeryLevelNumToString(int type){
            // Codes outside 1 to 12 return null; this mapping must stay the inverse of
            // summeryLevelStringToNum.
            String rc = null;
            
            switch(type){
            case 1:
            	rc = "T5";	
            	break;
            case 2:
            	rc = "T";
            	break;
            case 3:
            	rc = "H";
            	break;
            case 4:
            	rc = "G";
            	break;
            case 5:
            	rc = "D";
            	break;
            case 6:
            	rc = "W";
            	break;
            case 7:
            	rc = "M";
            	break;
            case 8:
            	rc = "S";
            	break;
            case 9:
            	rc = "U";
            	break;
            case 10:
            	rc = "V";
            	break;
            case 11:
            	rc = "X";
            	break;
            case 12:
            	rc = "Z";
            	break;
            }
            
            return rc;
    }
	
	/**
	 * Adjust Date Value for inner needs.
	 * @param dateStr  - Date String to adjust
	 * @return String with the converted date values.
	 */
	public static String adjustDateValue(String dateStr) {
		String newDate = null;
		// Drops everything from the first dot on, e.g. "2020-01-01 10:00:00.0" becomes "2020-01-01
		// 10:00:00". A null argument throws.
		int pos = dateStr.indexOf(".");
		// A dot at index 0 is kept, since pos must be positive.
		if (pos > 0) {
			newDate = dateStr.substring(0, pos);
		}
		return newDate == null ? dateStr : newDate;
	}
	
    public static String translateLogicalNames(String str,HashMap<?,?> params)
    {
            StringBuffer buf = null;
            
            if ((str != null) && (params != null) && (params.size() > 0))
            {
                // Delimiters are returned as tokens so "#name#" arrives as "#", "name", "#".
                StringTokenizer tok = new StringTokenizer(str, "#", true);
                
                // Fewer than three tokens cannot hold a full #name# pair, so the input is returned
                // unchanged.
                if (tok.countTokens() >= 3)
                {
                        buf = new StringBuffer();
                        String tmp;
                                
                        while (tok.hasMoreTokens())
                        {
                                tmp = tok.nextToken();
                                
                                if (tmp.equalsIgnoreCase("#"))
                                {
                                	if (tok.hasMoreTokens())
                                	{
	                                        String val = tok.nextToken();
	                                        
	                                        // A "##" pair emits nothing, so both signs are
	                                        // dropped.
	                                        if (!val.equalsIgnoreCase("#")) {
                                        		if(tok.hasMoreTokens()){
		                                        	// value of logical field requested
		                                        	tmp = tok.nextToken();	// skip the # sign
		    	
		                                        	// Lookup key is the trimmed, upper-cased name;
		                                        	// unmatched names are written without their # signs.
		                                        	String transVal = (String) params.get(val.trim().toUpperCase());
		                                        	buf.append(transVal != null ? transVal : val); 
                                        		}
                                        		else{
                                        			// A trailing "#name" with no closing sign keeps the
                                        			// name but drops the sign.
                                        			buf.append(val);
                                        		}
	                                        }
                                	}
                                }
                                else{ // no need to change anything - just add to buffer
                                	buf.append(tmp);
                                }
                        }
                }
            }
            
            return (buf == null ? str : buf.toString());
    }
    
	/*
	 * Change the date format from YYYY-MM-DD HH24:MI:SS to presentation format 
	 */
    public static String dateToPres(String dateVal){
    	if(dateVal != null){
    		//already converted the string date val,return it as it is
    		if(dateVal.length() >= 13 && dateVal.substring(0, 13).equalsIgnoreCase("{pss to_date("))
    			return dateVal;
    		
    		return "{pss to_date('" + dateVal + "','YYYY-MM-DD HH24:MI:SS')}";
    	}
    	
    	return null;
    }
    
    /**
     * replace all ' (single-quotation) in the string with ''
     * @param str is the string to process
     * @return the processed string
     */
    public static String strForDB(String str){
    	String res = null;
    	
    	if(str != null)
    		res = str.replaceAll("'", "''");
    		
		return res;
    }
    
    /**
     * The function findMatchingClosingBracketIndex, finds the index of the matching closing bracket entry
     * for the given string.
     * 
     * @param str - The string to search in
     * @return Integer - index of the closing bracket entry of the first Pres block found in the given string, if exists. -1 otherwise.
     */
    public static int findMatchingClosingBracketIndex(String str) {
    	// Only a string that starts with "{" is scanned; a brace elsewhere returns -1.
    	if ((str != null) && (str.length() != 0)) { 
    		if(str.startsWith("{")) {
    			// Nested braces raise the counter; the index returned is the "}" that brings it
    			// back to zero, e.g. "{a{b}c}d" gives 6.
    			int openingBracketsCounter = 1; // Number of Pres blocks that were opened and not yet closed
    		    for (int i = 1 ; i < str.length(); i++) { //start in the 2nd char, cuz the first is my opening bracket
    		        switch (str.charAt(i)) {
    		        case '{' : openingBracketsCounter++; break;
    		        case '}' : if(openingBracketsCounter == 1) 
    		        			return i;
    		        		   else 
    		        			openingBracketsCounter--; break;
    		        default  : break;
    		        }
    		    }
    		}
    	}
    	
	    // Also reached when the opening brace is never closed.
	    return -1;
    }
	 	   
}
