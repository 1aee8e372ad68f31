/*
 * Checked SmtException subtype with the same two constructors and no added state.
 */
package com.sydalia.smartune.util;

public class SmtKBException extends SmtException {

    public SmtKBException() {
        super();
    }

    public SmtKBException(String msg) {
        super(msg);
    }

}
