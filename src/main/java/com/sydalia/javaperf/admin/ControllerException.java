/*
 * Checked exception for controller failures; only the no-argument constructor copies the debug
 * flag.
 */
package com.sydalia.javaperf.admin;

public class ControllerException extends Exception{

	private static final long serialVersionUID = 1L;
	boolean debug;
	public ControllerException ()
	{
		super ();
		debug = CommandProcessor.debug;
	}
	
	public ControllerException (String message)
	{
		super (message);
		
	}
}
