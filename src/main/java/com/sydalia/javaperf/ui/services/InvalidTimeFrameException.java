/*
 * Checked exception for an invalid time frame, with or without a message.
 */
package com.sydalia.javaperf.ui.services;

public class InvalidTimeFrameException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    public InvalidTimeFrameException() {
        super();
    }

    public InvalidTimeFrameException(String message) {
        super(message);
    }

}
