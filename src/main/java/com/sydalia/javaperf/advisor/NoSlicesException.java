/*
 * Checked exception holding only a message, with a public constructor.
 */
package com.sydalia.javaperf.advisor;

public class NoSlicesException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoSlicesException(String m)
	{
		super(m);
	};
}
