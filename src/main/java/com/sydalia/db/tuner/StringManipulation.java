package com.sydalia.db.tuner;

import java.util.Locale;

public class StringManipulation {

    public final static String INDENT_STRING = "  ";

    // replace lowercase letters with uppercase
    // keep the quoted strings as is
    public static String normalizeName(String name) {
        // Throws on an empty name; a name starting with a double quote is kept case-sensitive.
        if (name.charAt(0) != '\"')
            return name.toUpperCase(Locale.ENGLISH);
        return name;
    }


    public static String getTabs(int indent) {
        // Capacity is only a hint; each level appends two spaces.
        StringBuffer result = new StringBuffer(indent * 3);
        for (int i=0; i < indent; i++) {
            result.append(INDENT_STRING);
        }
        return result.toString();
    }

    
    public static String getNewLine(int indent) {
        return '\n' + StringManipulation.getTabs(indent);
    }


    public static boolean isNameHasQuotes(String name) {
        if (name.charAt(0) == '\"'  )
            return true;
        return false;
    }

    /**
     * Assumes a quoted name also ends with a quote; the last character is dropped whatever it is.
     */
    public static String getStrippedName(String name)  {
        if (!isNameHasQuotes(name))
            return name.toUpperCase(Locale.ENGLISH);


        return name.substring(1,name.length()-1);
    }

    public static String replaceAll(String aInput, String aOldPattern, String aNewPattern) {
        // An empty pattern would match at every index without advancing, looping forever.
        if (aOldPattern.equals("") ) {
            throw new IllegalArgumentException("Old pattern must have content.");
        }

        StringBuffer result = new StringBuffer();

        //startIdx and idxOld delimit various chunks of aInput; these
        //chunks always end where aOldPattern begins
        int startIdx = 0;
        int idxOld = 0;
        while ((idxOld = aInput.indexOf(aOldPattern, startIdx)) >= 0) {
            //grab a part of aInput which does not include aOldPattern
            result.append( aInput.substring(startIdx, idxOld) );
            // add aNewPattern to take place of aOldPattern
            result.append( aNewPattern );

            //reset the startIdx to just after the current match, to see 
            //if there are any further matches
            startIdx = idxOld + aOldPattern.length();
        }
        //the final chunk will go to the end of aInput
        result.append( aInput.substring(startIdx) );
        return result.toString();
    }

    // check if we have a dummy column (currently only ROWID)
    public static boolean isDummyColumn(String columnName)
    {
        return "ROWID".equals(columnName);
    }

    // collapse whitespace into single spaces, keeping a space only where
    // it separates tokens; quoted text is copied unchanged
    public static String stripWhiteSpace(String text) {

        if(text == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();

        // variables used to define when to append whitespaces
        boolean wsRequired = false;// last appended char was not special, so a following whitespace matters
        boolean addWS = false;     // whitespaces chars should be added
        boolean addBrWS = false;   // whitespace should be added after a closing bracket followed by a letter
        boolean addQoWS = false;   // whitespace should be added after a closing single quote
        boolean addDoubleQoWS = false;
        boolean middleString = false; // are we in the middle of a string
        boolean middleDoubleString = false; // are we in the middle of a double quoted string

        int textLength = text.length();
        char currentChar;
        
        boolean star = false, endRemark = false;

        for(int charIndex = 0; charIndex < textLength; charIndex++) {
            currentChar = text.charAt(charIndex);

            // do not change anything inside strings.
            if(currentChar == '\'') {
                middleString = !middleString;
                if(!middleString) {
                    addQoWS = true;
                }
            }
            
            endRemark = (currentChar == '/') && star;
            star = (currentChar == '*');
            
            // After a closing double quote a space is forced unless a '.' follows, keeping
            // "schema"."name" joined.
            if(addDoubleQoWS) {
              if(currentChar != '.') {
                  addWS = true;
              }
              addDoubleQoWS = false;
            }
            
            // A space owed from before the opening quote is emitted first, then the literal is
            // copied as is.
            if(middleString) {
                if(addWS) {
                    addWS = false;
                    result.append(' ');
                }
                result.append(currentChar);
                continue;
            } // end handling strings

            if(currentChar == '"') {
                // Separates an opening double quote from a preceding word, e.g. select"X" becomes
                // select "X".
                if(!middleDoubleString && charIndex > 0 && !isSpecialChar(text.charAt(charIndex-1))) {
                    result.append(' ');
                }
                middleDoubleString = !middleDoubleString;
                if(!middleDoubleString) {
                    addDoubleQoWS = true;
                }

            }
            // note, that if we are in the middle of a double quoted string,
            // then no manipulation will be done
            else if(middleDoubleString) {
              result.append(currentChar);
              continue;
            }

            // collapse whitespace; a space is kept only after a non-special character
            if(isWS(currentChar)) {
                // Only the first whitespace after a word sets addWS; further whitespace and
                // whitespace after special chars are dropped.
                if(wsRequired) {
                    wsRequired = false;
                    addBrWS = false;
                    addWS = true;
                }
            }
            else {
                // After ')' a space is kept only before a letter, so ") and" stays split but "),("
                // joins.
                if(addBrWS) {
                    if(isalpha(currentChar)) {
                        result.append(' ');
                    }
                    addBrWS = false;
                }
                else if(addWS) {
                    addWS = false;
                    char nextChar = '#';
                    if(charIndex + 1 < textLength) {
                        nextChar = text.charAt(charIndex+1);
                    }

                    // The owed space is dropped before special chars, e.g. "a =" becomes "a=".
                    if(!isSpecialChar(currentChar, nextChar)) {
                        result.append(' ');
                    }
 
                } else if(currentChar == '/') {
                  char nextChar = '#';
                    if(charIndex + 1 < textLength) {
                        nextChar = text.charAt(charIndex+1);
                    }                  
                    // A '/' starting a comment gets a space before it even after a special char.
                    if(nextChar == '*') {
                      result.append(' ');
                    }
                }
                int resultPos = result.length();
                // keep "select *" separated from what follows
                if((currentChar == '*') && (resultPos>=6)) {
                  // The six chars before '*' are checked case-insensitively; "select *" keeps a
                  // space after it.
                  if(result.substring(resultPos-6, resultPos).compareToIgnoreCase("select") == 0) {
                    result.append(' ');
                    addWS = true;
                  }
                } else if(currentChar == ')') {
                    addBrWS = true;
                }
                if(addQoWS) {
                    addWS = true;
                    addQoWS = false;
                }

                // Keeps addWS already set and forces it after a comment close.
                addWS = (endRemark || addWS) ? true : false;

                result.append(currentChar);
                // Special chars absorb following whitespace; others need it kept.
                wsRequired = !isSpecialChar(currentChar);
            }
        }

        return result.toString();
    }

    // determines if the character is a whitespace character
    private static boolean isWS(char c) {
        if( c==' ' ||
            c=='\t' ||
            c=='\n' ||
            c=='\r') {
            return true;
        }
        return false;
    }

    // like isSpecialChar(c), except that a '/' starting a comment is not special
    private static boolean isSpecialChar(char c, char nextChar) {
        if( c=='/' && nextChar=='*') {
            return false;
        }
        return isSpecialChar(c);
    }
    
    private static boolean isSpecialChar(char c) {
      switch(c) {
          case ',': return true;
          case '=': return true;
          case '-': return true;
          case '+': return true;
          case '*': return true;
          case '<': return true;
          case '>': return true;
          case '(': return true;
          case ')': return true;
          case ';': return true;
          case '|': return true;
          case '/': return true;
          case '.': return true;
          case '\'': return true;
          case '\"': return true;
          case '^': return true;
          case '!': return true;
          default:  return false;
      }
    }

    // determines is character 'a'..'z' or 'A'..'Z'
    private static boolean isalpha(char c) {
        return( (c >= 'a' && c<= 'z') ||
                (c >= 'A' && c<= 'Z')
        );
    }

}
