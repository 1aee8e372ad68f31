package com.sydalia.api.sharedutil.utilities;

import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.shared.util.logger.Level;

/**
 * <p>
 * Abstract data type interface for any Logger implementation used by {@link Logger}.<br>
 * <p>
 */
public interface LoggerInterface extends Configurable {

	/**
	 * Marker strings shared by implementations when formatting messages; changing them alters how
	 * stored message text is read.
	 */
	public static final String PARAMETER = "%";
    public static final String NEW_LINE_DELIMITER = "~";
   
    /**
	 * Dumps the message to the log.
	 * Level is used to prioritize the message.
	 *
	 * @param level specifies the level of message this is (for prioritizing)
	 * @param id a unique id for the message we want to dump. optional. null is ok.
	 * @param message the message to dump
	 * @param dumpableObjects an array of objects which toString() method will be called (and contents referred to
	 * 							as dump contents). if none supply null.
	 */
	public void trace(String context,final Level level, String id,final Object message,final Object[] dumpableObjects);

	/**
	 * Dumps the message to the log together with its parameters.
	 * Level is used to prioritize the message.
	 *
	 * @param level the level to use for logging prioritization.
	 * @param id a unique id for the message we want to dump. optional. null is ok.
	 * @param message the message to dump
	 * @param params optional list of message parameters
	 * @param dumpableObjects optional list of objects that will have their toString method called
	 * and dumped onto the log as an appendix to the message
	 */
	public void trace(String context,final Level level, String id,final Object message,final Object[] params,final Object[] dumpableObjects);

	/**
	 * check if dumping this level is feasible.
	 * needed in general to avoid unnessessary heavy computing required to logg some messages.
	 * such message should be check with this method.
	 *
	 * @param level the level to check validity of.
	 */
	public boolean isLoggerLevelEnabled(String context,Level level);
}
