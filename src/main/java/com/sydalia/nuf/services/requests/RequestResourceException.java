package com.sydalia.nuf.services.requests;

/**
 * RequestResourceException - thrown when a request resource cannot be loaded.
 */
public class RequestResourceException extends Exception {
    /**
     * Keeps the original failure as the cause.
     */
    public RequestResourceException(String message, Throwable e) {
        super(message, e);
    }

    /**
     * Used when there is no underlying failure to attach.
     */
    public RequestResourceException(String message) {
        super(message);
    }
}
