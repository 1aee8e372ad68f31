/*
 * DBLayerException with a fixed message that keeps the cause, statement text and bind variables.
 */
package com.sydalia.db.dblayer;

public class ObjectNotExistException extends DBLayerException {

    public ObjectNotExistException(Throwable cause, String stmtText, Object[] bindVar) {
        super("Object doesn't exist.", cause, stmtText, bindVar);
    }
}
