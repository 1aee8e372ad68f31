package com.sydalia.api.retriever.FocalPoint;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.exception.PssInternalException;

public class FocalPointException extends PssInternalException {

    public FocalPointException (int errNumber)
    {
        super(errNumber);
    }

    public FocalPointException (int errorId, String msg) {
        super(errorId, msg);
    }

    public FocalPointException(int errorId, String msg, Throwable cause) {
        // The superclass has no (id, msg, cause) constructor in use here, so the id is set after
        // construction.
        super(msg, cause);
        setErrorNumber(errorId);
    }

    public int getExternalErrorId() {
        return getErrorNumber();
    }

    public String getErrorId() {
        return Integer.toString(getErrorNumber());
    }

    public FocalPointException(int errorId, Throwable cause) {
        super(cause);
        setErrorNumber(errorId);
    }

    /**
     * Creates the exception from a numeric error id by delegating to the string variant.
     * @param externalErrorId the error id
     */
    @Deprecated
    public static FocalPointException createException(int externalErrorId) {
        return createException(Integer.toString(externalErrorId));
    }

    /**
     * Creates the exception with the dictionary message for the given error id.
     * Message parameters can be filled in afterwards, e.g.
     * <code> 
         FocalPointException ex = FocalPointException.createException("2230");
         ex.setParameters(new String[]{"text","text"});
         throw ex;
     </code>
     */
    public static FocalPointException createException(String errorId) {

        // The message is looked up by id in the log message dictionary. Integer.valueOf throws
        // NumberFormatException for a non-numeric id.
        String msg = Logger.getLogMSG(errorId, null);
        int errorCode = Integer.valueOf(errorId);
        return new FocalPointException(errorCode, msg);

    }
}
