/*
 * Checked exception with only a no-argument constructor and no added state.
 */
package com.sydalia.end2end.shared.Exceptions;

public class RegistryException extends Exception
{
	private static final long serialVersionUID = -3872576389692324427L;

}
