/*
 * Format action that inserts its stored token directly after the token with the given USN, through
 * the formatter's addAfter.
 */
package com.sydalia.oracle.tuner.parserServices.formatter.action;

import com.sydalia.oracle.tuner.parserServices.formatter.FormatException;
import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

/**
 * Add format after a token of a specific USN
 * 
 */
public class AddFormatAfterUSN implements InterfaceFormatAction
{

    private InterfaceFormatable m_tokenToAdd;

    public AddFormatAfterUSN(InterfaceFormatable token)
    {
        m_tokenToAdd = token;
    }

    public void addFormat(TokensFormatter formatter, int usn)
    {
        try
        {
            // A FormatException from addAfter, raised when formatting hasn't started or the USN is
            // absent, is caught, and the action then inserts nothing.
            formatter.addAfter(usn, m_tokenToAdd);
        }
        catch (FormatException fe)
        {
        }
    }
}
