/*
 * Gives the UDR exception a distinct type for depended-field errors, passing both constructor
 * forms straight to the superclass.
 */
package com.sydalia.fs.repgen.udr;

public class DependedFieldUDRException extends UDRException
{
    public DependedFieldUDRException(String resourceId, String message)
    {
	super(resourceId, message);
    }

    public DependedFieldUDRException(String resourceId, String message, String[] name, String[] value)
    {
	super(resourceId, message, name, value);
    }
}
