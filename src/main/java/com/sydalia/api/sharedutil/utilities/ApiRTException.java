/*
 * Unchecked counterpart of ApiException with the same wrapping scheme. The cause sits in
 * innerException, getMessage returns the inner message when there is one, and printStackTrace
 * prints an optional header line and then delegates. isA and ApiException.isA call each other, so
 * a chain that mixes checked and unchecked wrappers is walked to its innermost ApiException or
 * ApiRTException.
 */
package com.sydalia.api.sharedutil.utilities;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;

public class ApiRTException extends  RuntimeException {
    
    public ApiRTException() {}

    /**
     * Only innerException is set here; the wrapper's own message stays null.
     */
    public ApiRTException(Exception cause) {innerException = cause;}

    public ApiRTException(String msg) {super(msg);}

    public ApiRTException(Exception cause,String msg) {
        this(msg);
        this.innerException = cause;
    }
     
    /**
     * Returns the inner exception's message if a cause is present, otherwise the wrapper's own
     * message. Either result can be null.
     */
    public String getMessage() {
        String msg;
        if (innerException == null) {
            msg = super.getMessage();
        }
        else {
            msg = innerException.getMessage();
        }
        
        return msg;
    }
    
    /**
     * Gives subclasses and the printStackTrace overloads the wrapper's own message, bypassing the
     * look-through in getMessage.
     */
    protected String getMessage0() {return super.getMessage();}
    
    public void printStackTrace(PrintWriter s) {
        if (innerException == null) {
            super.printStackTrace(s);
        } else if ( (innerException instanceof ApiException) ||
                    (innerException instanceof ApiRTException) ) {
            if (getMessage0() == null) {
                innerException.printStackTrace(s);
            } else {
                s.println(this.getClass().getName() + ApiException.CONTAINS_STR + getMessage0());
                innerException.printStackTrace(s);
            }
        } else {
			if (getMessage0() != null) {s.println(this.getClass().getName() + ApiException.CONTAINS_STR + ((getMessage0()!= null)?getMessage0():""));}
            innerException.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintStream s) {
        if (innerException == null) {
            super.printStackTrace(s);
        } else if ( (innerException instanceof ApiException) ||
                    (innerException instanceof ApiRTException) ) {
            if (getMessage0() == null) {
                innerException.printStackTrace(s);
            } else {
                s.println(this.getClass().getName() + ApiException.CONTAINS_STR + getMessage0());
                innerException.printStackTrace(s);
            }
        } else {
            // Unlike the PrintWriter overload, this branch prints the header line even when there
            // is no own message. In that case it prints the header with an empty text after
            // CONTAINS_STR.
            s.println(this.getClass().getName() + ApiException.CONTAINS_STR + ((getMessage0()!= null)?getMessage0():""));
            innerException.printStackTrace(s);
        }
    }
    /**
     * Example: col holds IOException.class, and this wraps an ApiException that wraps a
     * FileNotFoundException. Neither wrapper class matches, the recursion reaches the plain
     * exception, and isAssignableFrom returns true.
     */
    public boolean isA(Collection<Class<?>> col){
        if (ExceptionUtils.isOneOfAny(col,this.getClass())){
            return true;
        }
        if (innerException != null){
            if (innerException instanceof ApiException){
                return ((ApiException)innerException).isA(col);
            } else if (innerException instanceof com.sydalia.api.sharedutil.utilities.ApiRTException){
                return ((com.sydalia.api.sharedutil.utilities.ApiRTException)innerException).isA(col);
            } else {
                Class<?> innerExceptionClass= innerException.getClass();
                return ExceptionUtils.isOneOfAny(col,innerExceptionClass);
            }
        }
        return false;
    }
    
    protected Exception innerException = null;
    
}
