/*
 * Checked exception that keeps a wrapped exception in its own innerException field, not in the
 * standard cause. getMessage and both printStackTrace overloads look through to that inner
 * exception, while getMessage0 still returns the wrapper's own text. isA walks the chain of
 * wrapped ApiException and ApiRTException objects and tests each class with
 * ExceptionUtils.isOneOfAny.
 */
package com.sydalia.api.sharedutil.utilities;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;

public class ApiException extends Exception {

	public ApiException() {}

	/**
	 * The wrapper's own message stays null here, so printStackTrace prints only the inner trace,
	 * with no header line.
	 */
	public ApiException(Exception cause) {innerException = cause;}

	public ApiException(String msg) {super(msg);}

	public ApiException(Exception cause,String msg) {
		this(msg);
		this.innerException = cause;
	}

	/**
	 * An inner exception's message takes precedence: new ApiException(e, "x").getMessage() returns
	 * e.getMessage(), not "x".
	 */
	public String getMessage() {
		if (innerException == null) {
			return super.getMessage();
		} else {
			return innerException.getMessage();	
		}
	}

	protected String getMessage0() {return super.getMessage();}

	public final static String CONTAINS_STR = " (Contains Exception): ";

	/**
	 * Once an inner exception exists, the wrapper's own frames are not printed. Output is at most
	 * one header line (class name, CONTAINS_STR, own message), followed by the inner trace.
	 */
	public void printStackTrace(PrintWriter s) {
		if (innerException == null) {
			super.printStackTrace(s);
		} else if ((innerException instanceof ApiException) ||
				   (innerException instanceof ApiRTException) ){
			if (getMessage0() == null) {
				innerException.printStackTrace(s);
			} else {
				s.println(this.getClass().getName() + CONTAINS_STR + getMessage0());
				innerException.printStackTrace(s);
			}
		} else {
			if (getMessage0() != null) {s.println(this.getClass().getName() + CONTAINS_STR + ((getMessage0()!= null)?getMessage0():""));}
			innerException.printStackTrace(s);
		}
	}

	public void printStackTrace(PrintStream s) {
		if (innerException == null) {
			super.printStackTrace(s);
		} else if ((innerException instanceof ApiException) ||
				   (innerException instanceof ApiRTException) ){
			if (getMessage0() == null) {
				innerException.printStackTrace(s);
			} else {
				s.println(this.getClass().getName() + CONTAINS_STR + getMessage0());
				innerException.printStackTrace(s);
			}
		} else {
			if (getMessage0() != null) {s.println(this.getClass().getName() + CONTAINS_STR + ((getMessage0()!= null)?getMessage0():""));}
			innerException.printStackTrace(s);
		}
	}

	protected Exception innerException = null;
	
	
	/**
	 * Entries match by isAssignableFrom, so a superclass in col matches its subclasses. A plain
	 * inner exception is tested only by its own class, and its getCause chain is not followed.
	 */
	public boolean isA(Collection<Class<?>> col){
		if (ExceptionUtils.isOneOfAny(col,this.getClass())){
			return true;
		}
		if (innerException != null){
			if (innerException instanceof ApiException){
				return ((ApiException)innerException).isA(col);
			} else if (innerException instanceof ApiRTException){
				return ((ApiRTException)innerException).isA(col);
			} else {
				Class<?> innerExceptionClass= innerException.getClass();
				return ExceptionUtils.isOneOfAny(col,innerExceptionClass);
			}
		}
		return false;
	}
	
}
