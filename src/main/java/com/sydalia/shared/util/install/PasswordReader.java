package com.sydalia.shared.util.install;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * This class supplies a way to read a password from
 * standard input while masking the echo output on the
 * standard output with stars.
 */

public class PasswordReader
{
	private static BufferedReader stdinReader;
	/**
     * This method prints out a prompt (passed as the prompt argument), and 
     * then reads a password from standard input without prompting it, 
     * and returns it as a String. It also prints character erasers 
     * onto standard output while reading. 
     * In this way we suppress any exposure of the typed password.
     */
	public static String readPassword(String prompt)
	{
		// print the prompt
		System.out.print(prompt);

		// start masking the typed characters with the Eraser thread
		Eraser eraser = new Eraser(System.out);
		// Masking runs on a separate thread while readLine blocks on the main thread.
		eraser.start();

		// read the password from the System.in
		if(stdinReader == null)
		{
			stdinReader = new BufferedReader(new InputStreamReader(System.in));
		}
		BufferedReader in = stdinReader;
		// An IOException leaves the empty string. At end of input readLine returns null, so the
		// result can be null.
		String password = "";
		try
		{
			password = in.readLine();
		}
		catch(IOException ioe)
		{
		}

		// stop printing eraser characters and finish the Eraser thread
		eraser.interrupt();

		// give the Eraser thread time to finish
		try
		{
			// Gives the eraser thread time to leave its loop before the caller prints anything
			// else.
			Thread.sleep(100);
		}
		catch(InterruptedException inte)
		{
		}

		// return the password
		return password;
	}

	/**
     * This method prints out two prompts (prompt and retypePrompt 
     * respectively), and then reads two passwords from standard input without 
     * prompting text but with stars.
     * If both passwords match, it returns the password String.
     * Otherwise, outputs a message (differMessage) and asks for passwords
     * again until a match it.
     * @param prompt Any prompting text outputted before reading till the first
     * newline, or EOF is encountered.
     * @param retypePrompt Note that the retypePrompt will not be written 
     * until after the first newLine/EOF is encountered (The original password 
     * entered by user).
     */
	public static String readAndVerifyPassword(String prompt, String retypePrompt, String differMessage)
	{
		String password = null;
		String retypePassword = null;

		// read the password from the user until he successfully typed the same password again.
		for(boolean samePasswords = false; !samePasswords;)
		{
			// A null result from end of input would make equals throw a NullPointerException here.
			password = readPassword(prompt);
			retypePassword = readPassword(retypePrompt);

			// Loops until both entries match exactly, with no limit on attempts.
			if(password.equals(retypePassword))
			{
				samePasswords = true;
			}
			else
			{
				System.out.println(differMessage);
			}
		}
		return password;
	}

	/**
	 * a little test of the methods in this class 
	 */
	public static void main(String[] args)
	{

		System.out.println(readAndVerifyPassword("Enter password: ", "Retype password: ", "Passwords differ!"));
	}
}
