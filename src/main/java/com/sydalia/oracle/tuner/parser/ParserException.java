/*
 * Parser-specific TunerException that always tags itself with the thrower name "PARSER" and
 * carries either a cause or an internal code.
 */
package com.sydalia.oracle.tuner.parser;

import com.sydalia.oracle.tuner.util.TunerException;

public class ParserException extends TunerException{
    
	private static final long serialVersionUID = 48765876328326l;
    public final static String m_thrower = "PARSER";
	
	public ParserException(String message,Throwable t) {
		super(message, t, m_thrower);
	}
    
	public ParserException(String message, int internalCode) {
		super(message, m_thrower, internalCode);
	}
}
