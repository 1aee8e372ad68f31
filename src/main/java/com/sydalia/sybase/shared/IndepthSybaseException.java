/*
 * Unchecked exception with a message and a logged flag; the one-argument constructor sets the flag
 * to false.
 */
package com.sydalia.sybase.shared;

public class IndepthSybaseException extends RuntimeException {
	public final boolean logged;
	
	public IndepthSybaseException(String s,boolean logged){
		super(s);
		this.logged = logged;
	}
	public IndepthSybaseException(String s){
		this(s,false);
	}

}
