package com.sydalia.oracle.tuner.parserServices.formatter.action;

import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;

/**
 * The formatter may be configured with a list of format actions<br>
 * The token will be processed through this list of actions.<br>
 * The actions may add, limit or influence prefix/postfix formatting of a token
 * 
 */
public interface InterfaceFormatAction
{

    /**
     * Called with the usn of the token being processed; implementations insert format tokens
     * relative to it in the formatter's list.
     */
    public void addFormat(TokensFormatter formatter, int usn);
}
