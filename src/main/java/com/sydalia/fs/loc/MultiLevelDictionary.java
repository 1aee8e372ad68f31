/*
 * Adds template expansion to the plain lookup. get(String) keeps replacing the first ${key} with
 * its translation until none remains. The three-argument get also fills $P{name} from a parameter
 * map and $A{n} from an argument array, then applies the $TC and $SC case markers. Each pass finds
 * one token with find, splices the replacement into the whole string and recurses, so text brought
 * in by a replacement is expanded in turn.
 */
package com.sydalia.fs.loc;

import com.sydalia.fs.shared.Parameter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 
 * Dictionary that resolves translation keys in the form ${key} recursively,
 * parameters in the form $P{name}, arguments in the form $A{n} and the
 * case markers $TC{...} (title case) and $SC{...} (sentence case).
 * 
 */
public class MultiLevelDictionary extends SimpleDictionary {

    public static final String startKey = "${";
    public static final String startParam = "$P{";
    public static final String startArg = "$A{";
    public static final String titleCase = "$TC{";
    public static final String sentenceCase = "$SC{";
    /**
     * Every marker closes at the first '}' after it, so the marked text cannot itself contain '}'.
     */
    public static final String endToken = "}";
    
    /**
     * Recursively decode the given value (@see startKey,endToken)
     */
    @Override
    public String get(String key) {
        // The text inside ${...} is looked up as a String key, while a key with no complete ${...}
        // is tried whole as an Integer key. Recursion ends only when no complete ${...} is left,
        // and a missing key expands to "". For example, with greet→"Hi ${who}" and who→"Ann",
        // "${greet}!" becomes "Hi ${who}!" and then "Hi Ann!".
        String returnedValue = key;

        String translation = null;
        if (langHash != null) {
            Token t = find(key, startKey, endToken);
            if (t.isFound()) {
                translation = langHash.get(t.value);
                if ( translation == null)
                    translation = "";
                returnedValue = get(new StringBuffer(key).
                        replace(t.start, t.end+1, translation).toString());
            } else {
                try {
                    int nkey = Integer.parseInt(key);
                    String tran = langHash.get(new Integer(nkey));
                    if (tran!=null)
                        returnedValue = tran;
                } catch (Exception e) {};
            }
        }
        
        // Expands ${...} tokens brought in by an Integer-key translation, such as "7" mapping to
        // "See ${help}".
        Token t = find(returnedValue, startKey, endToken);
        if (langHash != null && t.isFound()) {
            translation = langHash.get(t.value);
            if ( translation == null)
                translation = "";
            returnedValue = get(new StringBuffer(returnedValue).replace(t.start, t.end+1, translation).toString());
        } 
        
        return returnedValue;
    }
    
    public String getTranslatedStr(String key) {
    	return get(MultiLevelDictionary.startKey + key + MultiLevelDictionary.endToken);
    }
    
    /**
     * This entry will decode strings with parameters in the form $P{paramName}
     * where paramName exists in parameters
     */
    public String get(String key, Map<String, Object> parameters, Object[] args) {
        // Token kinds are handled in strict order: every ${...} is resolved before any $P{...},
        // then $A{...}, and case markers are applied only once none of these remain. $A is
        // one-based, so "$A{1}" takes args[0].
        Token t = find(key, startKey, endToken);
        String translation = "";
        
        if (t.isFound()) {
            translation = get(startKey + t.value + endToken);
        } else {
            t = find(key, startParam, endToken);
            if (t.isFound()) {
                Object param = parameters.get(t.value);
                // A value that is not a Parameter is cast directly, so it must be a String.
                if (param instanceof Parameter)
                    translation = ((Parameter)param).getRealValue();
                else
                    translation = (String)param;
            } else {
                t = find(key, startArg, endToken);
                if (t.isFound()) {
                    int idx = Integer.parseInt(t.value);
                    translation = args[idx-1].toString();
                } else {
                    return handleCase(key);
                }
            }
        }
        return get(new StringBuffer(key).replace(t.start, t.end+1, translation).toString(), parameters, args);
    }

    
    /**
     *   handle title case ('Hello Mello Bello') and sentence case (hello, mello. bello) 
     */
    private String handleCase(String key) {
        // All $TC markers are applied before any $SC marker, one per recursive pass.
        Token t = find(key, titleCase, endToken);
        String result;
        if (t.isFound()) {
            result = toTitleCase(new StringBuffer(t.value)).toString();
        } else {
            t = find(key, sentenceCase, endToken);
            if (t.isFound()) {
                result = toSentenceCase(new StringBuffer(t.value)).toString();
            } else {
                return key;
            }
        }
        return handleCase(new StringBuffer(key).replace(t.start, t.end+1, result).toString());
    }

    
    /**
     * Upper-cases the first letter or digit of each run of letters and digits and leaves every
     * other character unchanged, e.g. "hello mello-bello" becomes "Hello Mello-Bello".
     */
    StringBuffer toTitleCase(StringBuffer title) {
        boolean inWord = false;
        
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                if (! inWord) {
                    title.setCharAt(i, Character.toUpperCase(title.charAt(i)));
                    inWord = true;
                }
            } else if (inWord) {
                inWord = false;
            }
        }
        return title;
    }
    
    
    /**
     * Upper-cases the first letter or digit at the start and after each '.', e.g. "hello, mello.
     * bello" becomes "Hello, mello. Bello". The second inner loop stops on the '.', and the first
     * loop then steps past it.
     */
    StringBuffer toSentenceCase(StringBuffer sentence) {
        for (int i = 0; i < sentence.length(); ) {
            for (; i < sentence.length(); i++) {
                if (Character.isLetterOrDigit(sentence.charAt(i))) {
                    sentence.setCharAt(i, Character.toUpperCase(sentence.charAt(i)));
                    break;
                }
            }
            for (; i < sentence.length(); i++) {
                if (sentence.charAt(i) == '.') {
                    break;
                }
            }
        }
        return sentence;
    }
    
    /**
     * finds the first occurrence of 'what' within 'where' and return the start and end position and the string itself.
     */
  private Token find(String where, String what, String end) {
      // value stays null when either the marker or the end token is missing, which isFound reports
      // as not found. For "a${b}c" this gives start 1, end 4 and value "b", and callers replace
      // start..end inclusive.
      Token t = new Token();
      
      t.start=where.indexOf(what);
      if( t.start==-1)
          return t;
      t.end=where.indexOf(end, t.start);
      if( t.end==-1)
          return t;
      t.value=where.substring(t.start+what.length(),t.end);
      return t;
  }

  static class Token {
      int start=-1;
      int end=-1;
      String value= null;
      boolean isFound()  {
          Character.isTitleCase('a');
          return value != null;
      }
  }
  
  public ArrayList<String> get(ArrayList<String> list)
  {
  	ArrayList<String> returnList = new ArrayList<String>();
  	
  	for ( int i = 0; i < list.size(); i++)
  	{
  		String value = list.get(i);
  		
  		// Adding at index i appends, so the result keeps the input order.
  		returnList.add(i, get(value));
  	}
  	
  	return returnList;
  }
}
