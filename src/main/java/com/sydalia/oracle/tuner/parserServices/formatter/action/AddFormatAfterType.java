/*
 * Format action that walks back from the token with the given USN to the nearest token of the
 * configured type and inserts its stored token just after it. Nothing is inserted when no such
 * token exists, or when the token right after it already has the inserted token's type.
 */
package com.sydalia.oracle.tuner.parserServices.formatter.action;

import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

import java.util.ListIterator;

/**
 * Insert format after a token of a specific type
 * 
 */
public class AddFormatAfterType implements InterfaceFormatAction
{

    private int m_type;

    private InterfaceFormatable m_tokenToAdd;

    public AddFormatAfterType(int type, InterfaceFormatable token)
    {
        m_type = type;
        m_tokenToAdd = token;
    }

    public void addFormat(TokensFormatter formatter, int usn)
    {
        ListIterator pos = formatter.locate(usn);
        InterfaceFormatable token;
        boolean prevWasSame = false;
        int tt = m_tokenToAdd.getType();

        if (pos != null && pos.hasPrevious())
        {
            // locate leaves the cursor just after the USN token, so this first previous() returns
            // that token itself; if it already has m_type, the loop is skipped and the insert
            // lands right after it.
            token = (InterfaceFormatable) pos.previous();

            while (token.getType() != m_type && pos.hasPrevious())
            {
                // When the loop ends, prevWasSame describes the token that directly follows the
                // found one in list order, because it is set from the token visited just before
                // the last step back.
                prevWasSame = (tt == token.getType());
                token = (InterfaceFormatable) pos.previous();
            }

            if (token.getType() == m_type && !prevWasSame)
            {
                // next() moves back over the found token so add() places the new token directly
                // after it. Example: T (type m_type), W, U (usn): the walk visits U, W, then T,
                // and if W already has the added type nothing is inserted.
                pos.next();
                pos.add(m_tokenToAdd);
            }
        }
    }
}
