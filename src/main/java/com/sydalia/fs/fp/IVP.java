/*
 * Declares an empty entry point that does nothing.
 */
package com.sydalia.fs.fp;

public class IVP
{
	
	public static void main(String args[])
	{
	}
}
