/*
 * Standalone entry point that creates a ScriptOutputHandler in setup mode and calls done without
 * giving it an output stream.
 */
package com.sydalia.infra.update.test;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;

public class MainTest
{
	public static void main(String a_args[]) throws PssInternalException
	{
		ScriptOutputHandler handler = new ScriptOutputHandler();
		handler.setSetupMode(true);
		handler.done();			
	}

}
