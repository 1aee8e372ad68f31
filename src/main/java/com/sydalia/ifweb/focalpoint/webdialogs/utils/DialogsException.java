/*
 * A checked dialog exception built on PssInternalException, carrying a message and optionally a
 * cause.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import com.sydalia.shared.util.exception.PssInternalException;

public class DialogsException extends PssInternalException {


    public DialogsException(String theMessage) {
        super(theMessage);
    }


    /**
     * The base constructor takes the cause first and the message second, so the arguments are
     * passed in reverse order.
     */
    public DialogsException(String theMessage, Throwable theException) {
        super(theException, theMessage);
    }
}
