/*
 * Checked exception holding only a message; its constructor is package-private.
 */
package com.sydalia.javaperf.advisor;

public class NoRootsException extends Exception
{
	private static final long serialVersionUID = 1L;

	NoRootsException(String m)
	{
		super(m);
	};
}
