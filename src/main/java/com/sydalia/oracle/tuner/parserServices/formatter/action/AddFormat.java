/*
 * Format action that inserts its stored token directly before the token with the given USN,
 * through the formatter's addBefore.
 */
package com.sydalia.oracle.tuner.parserServices.formatter.action;

import com.sydalia.oracle.tuner.parserServices.formatter.FormatException;
import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

/**
 * Add format action
 * 
 */
public class AddFormat implements InterfaceFormatAction
{

    private InterfaceFormatable m_tokenToAdd;

    public AddFormat(InterfaceFormatable token)
    {
        m_tokenToAdd = token;
    }

    public void addFormat(TokensFormatter formatter, int usn)
    {
        try
        {
            // If addBefore throws because formatting hasn't been started or the USN isn't in the
            // list, the exception is caught here and no token is inserted.
            formatter.addBefore(usn, m_tokenToAdd);
        }
        catch (FormatException fe)
        {
        }
    }
}
