/*
 * Checked exception holding only a message, with a public constructor.
 */
package com.sydalia.javaperf.advisor;

public class ReloadPageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ReloadPageException(String m)
	{
		super(m);
	};
}
