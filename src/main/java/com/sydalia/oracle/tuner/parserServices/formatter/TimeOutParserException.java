/*
 * Unchecked exception for a parse that timed out, which Formatter turns into a ParserException.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

public class TimeOutParserException extends RuntimeException {

	static final long serialVersionUID = 681767434375252L;
	public static final String m_thrower = "PARSER"; 
	
	public TimeOutParserException() {
		super();
	}
	
	public TimeOutParserException(String text) {
		super(text);
	}

}
