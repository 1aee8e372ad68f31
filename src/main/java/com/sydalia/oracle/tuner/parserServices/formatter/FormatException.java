/*
 * Checked exception that carries a message for formatter failures.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

public class FormatException extends Exception {
	static final long serialVersionUID = 198658726328387463L;
	
	public FormatException(String s) {
		super(s);
	}
}
