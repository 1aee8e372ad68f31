package com.sydalia.api.dataloader.steps;

import com.sydalia.api.dataloader.utilities.DataLoaderException;

/**
 * This class is used for all the step exceptions.
 */
public class StepException extends DataLoaderException {
    
    public StepException() {
    }
    
    public StepException(String aMSG) {
        // Passes the message to the base exception.
        super(aMSG);
    }
    
    public StepException(Exception aEX) {
        // Wraps the cause so it can be passed up through step code.
        super(aEX);
    }
}
