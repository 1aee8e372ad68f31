package com.sydalia.api.pwdataload;

import com.sydalia.api.sharedutil.utilities.Logger;

/**
  * LoggerContextInterface is an interface containing the
  * context names of each packages.
 */
public interface LoggerContextInterface
{
	/**
	 * This is evaluated once when the interface is first used. The fallback prefix applies if the
	 * Logger has no context at that point.
	 */
	String PW_DATA_LOAD_CONTEXT = (Logger.getContext() == null ? "com.sydalia.api" : Logger.getContext()) + ".pwdataload"; // context of the core package
	String FILE_HANDLER_CONTEXT = PW_DATA_LOAD_CONTEXT + ".filehandler";					           // context of the file handler package
}
