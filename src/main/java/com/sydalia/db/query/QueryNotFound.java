package com.sydalia.db.query;

/**
 * Thrown when a query was not found
 */

public class QueryNotFound extends Exception {

    /**
     * Always carries the same fixed message; it has no constructor taking details.
     */
    public QueryNotFound() {
        super("Failed to identify appropriate query.");
    }
}
