/*
 * Checked exception for parse errors, with an optional message.
 */
package com.sydalia.api.dataloader.parser;

public class ParseException extends Exception 
{
    public ParseException()
    {
        super();
    }
    
    public ParseException(String msg)
    {
        super(msg);
    }
}
