/*
 * Checked exception for an invalid configuration, with or without a message.
 */
package com.sydalia.javaperf.ui.services;

public class InvalidConfigurationException extends Exception {
    
    /**
     * A fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
     */
    static final long serialVersionUID = 231457862347856L;
    
    public InvalidConfigurationException() {
        super();
    }

    public InvalidConfigurationException(String message) {
        super(message);
    }
    
}
