package com.sydalia.db.dblayer;

/**
 * Marks a database error caused by a statement that was interrupted because its timeout expired.
 */
public class TimeoutException extends DBLayerException {

    public TimeoutException(Throwable cause, String stmtText, Object[] bindVar) {
        super("Statement timeout expired.", cause, stmtText, bindVar);
    }
}
