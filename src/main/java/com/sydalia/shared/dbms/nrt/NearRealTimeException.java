/*
 * Exception raised by near-real-time loading that carries a numeric error id; the three-argument
 * constructor also keeps the cause.
 */
package com.sydalia.shared.dbms.nrt;

import com.sydalia.shared.util.exception.PssInternalException;

public class NearRealTimeException extends PssInternalException {
   
    private static final long serialVersionUID = 1L;

    public NearRealTimeException(int errroId, String msg) {
        super(errroId, msg);
    }
    
    public NearRealTimeException(int errroId, String msg, Throwable cause) {
        super(msg, cause);
        setErrorNumber(errroId);
    }
}
