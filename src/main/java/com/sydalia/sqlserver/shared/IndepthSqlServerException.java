package com.sydalia.sqlserver.shared;

public class IndepthSqlServerException extends RuntimeException {

    /**
     * Tells handlers whether the details were already logged, so they can avoid logging them
     * twice.
     */
    public final boolean logged;

    /**
     * @param message the message to be displayed to the user
     */
    public IndepthSqlServerException(String message, boolean loggedDetails) {
        super(message);
        logged = loggedDetails;
    }

    public IndepthSqlServerException(String message) {
        this(message, false);
    }
}
