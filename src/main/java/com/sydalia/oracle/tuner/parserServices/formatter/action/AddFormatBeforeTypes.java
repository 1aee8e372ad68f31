/*
 * Format action that inserts its stored token ahead of the run of skip-listed token types that
 * directly precedes the token with the given USN, that is, right after the nearest earlier token
 * whose type isn't skipped. Nothing is inserted when that token is a FORMATTED_NL or when the walk
 * reaches the start of the list.
 */
package com.sydalia.oracle.tuner.parserServices.formatter.action;

import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

import java.util.HashSet;
import java.util.ListIterator;

/**
 * Insert format before a token, skipping back over tokens of the given types
 * 
 */
public class AddFormatBeforeTypes implements InterfaceFormatAction
{

    private InterfaceFormatable m_tokenToAdd;

    /**
     * Token types, boxed as Integer, to step over; a null types array leaves it empty, so only the
     * immediate predecessor is checked.
     */
    private HashSet m_skipList;

    public AddFormatBeforeTypes(InterfaceFormatable token, int[] types)
    {
        m_skipList = new HashSet();
        m_tokenToAdd = token;

        if (types != null)
        {
            for (int i = 0; i < types.length; i++)
            {
                m_skipList.add(new Integer(types[i]));
            }

        }
    }

    public void addFormat(TokensFormatter formatter, int usn)
    {
        ListIterator pos = formatter.locate(usn);
        InterfaceFormatable token;
        if (pos == null)
        {
            return;
        }

        // locate leaves the cursor after the USN token; this previous() steps over that token
        // itself, so the loop starts with the token before it.
        token = (InterfaceFormatable) pos.previous();

        do
        {

            if (!pos.hasPrevious())
            {
                return;
            }

            token = (InterfaceFormatable) pos.previous();

        }
        while (m_skipList.contains(new Integer(token.getType())));

        // Example: X, WS, U (usn) with WS skipped: the walk passes WS and stops at X; if X isn't a
        // FORMATTED_NL, next() moves past X and the new token goes between X and WS.
        if (token.getType() != TokensFormatter.FORMATTED_NL)
        {
            pos.next();
            pos.add(m_tokenToAdd);
        }

    }
}
