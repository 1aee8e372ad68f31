package com.sydalia.db.dblayer;

/**
 * Marks a database error caused by violating a unique constraint (duplicate key).
 */
public class UniqueConstraintException extends DBLayerException {

    public UniqueConstraintException(Throwable cause, String stmtText, Object[] bindVar) {
        super("Unique constraint violated.", cause, stmtText, bindVar);
    }
}
