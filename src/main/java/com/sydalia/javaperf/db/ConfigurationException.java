package com.sydalia.javaperf.db;

/**
 * Thrown when the database configuration (the SQL configuration file or a
 * connection pool) is missing or incorrect.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
