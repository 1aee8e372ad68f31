package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * The DecryptUtility class is used to encrypt a given string signature.
 * 
 * This utility is expected to be executed using the following command line:
 * 
 *  DecryptUtility <signature>
 *  
 *  where <signature> is a string to encrypt.
 *
 */
public class DecryptUtility
{

	/**
	 * Prints the encrypted form of the first argument. It throws ArrayIndexOutOfBoundsException
	 * when no argument is given.
	 */
	public static void main(String[] args)
	{
		String	signature = args[0];
		
		try
		{
			// Any PssInternalException is swallowed, so a failure prints nothing at all.
			signature = new I3Encrypt().encrypt(signature);
			System.out.println("signature: " + signature);
		}
		catch (PssInternalException exp) {}

	}

}
