package com.sydalia.infra.license.core;

import java.util.StringTokenizer;

/**
 * 
 * A class that extends basic StringTokenizer functionality to 
 * support parsing of empty tokens delimited by a certain char. 
 *
 */
public class StringTokenizerExtension
{
    private StringTokenizer strTok;
    private String delimiter;
    /**
     * Starting as true makes a leading delimiter yield an empty first token. For example, ",a"
     * gives "", "a".
     */
    private boolean lastTokenWasDelim=true;
    private boolean finished = false;
    
    /**
     * Constructor
     * @param str - a string to be tokenized.
     * @param delim - string containing the delimiters.
     */
    public StringTokenizerExtension (String str, String delim)
    {
        //the supplied StringTokenizer returns delimiters as tokens
        strTok = new StringTokenizer(str, delim, true);
        delimiter = delim;
    }
    
    public boolean hasMoreTokens()
    {
        // After the underlying tokens run out, one extra empty token is reported when the input
        // ended on a delimiter or was empty. For example, "" gives one "".
        if (strTok.hasMoreTokens()) return true;
        // here if strTok has no more tokens, but still there is an empty token to deliver
        if (!finished && lastTokenWasDelim)
        {
            finished = true;
            return true;
        }
        else
        {
            // use the flag to prevent sequence of last token to be returned        
            finished = true;
            return false;
        }
    }
    
    public String nextToken()
    {
        if (finished) return "";
        
        String token = strTok.nextToken();
        // Tokens are compared to the whole delimiter string, so this matching works per single
        // delimiter character.
        if (!token.equals(delimiter))
        {
            lastTokenWasDelim=false;
            return token;
        } 
        else 
        {
            if(lastTokenWasDelim) return "";
            
            // The first delimiter after a value is consumed silently. A second consecutive
            // delimiter yields "". For example, "a,,b" gives "a", "", "b".
            lastTokenWasDelim=true;
            if (!strTok.hasMoreTokens())
            {
                // A trailing delimiter yields a final "". For example, "a," gives "a", "".
                finished = true;
                return "";
            }                 
            return nextToken();
        }    
    }        
}
