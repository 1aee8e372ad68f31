/*
 * Wraps the shared main Oracle FP logger. It passes an empty second argument and puts a single
 * parameter into a one-element array, so callers give only a message id, optional parameters and
 * an optional Throwable. getLogger returns a new wrapper on each call, and all wrappers delegate
 * to the same static logger. fine takes free text, while config and severe take message ids.
 */
package com.sydalia.oracle.install;

import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.logger.Logger;

public class VersionUpdateLogger
{
	private Logger logger = PssOracleFpLoggers.mainLogger;

	private VersionUpdateLogger()
	{
	}

	public static VersionUpdateLogger getLogger()
	{
		return new VersionUpdateLogger();
	}

	public String getMessageText(String msgId)
	{
		// Looks up the translated text for msgId. The empty array means the text has no parameters
		// filled in.
		return logger.getMSGTranslation(msgId, "", new Object[0]);
	}

	public String getMessageText(String msgId, String param)
	{
		Object[] params = new Object[] {param};
		return logger.getMSGTranslation(msgId, "", params);
	}

	public String getMessageText(String msgId, Object[] params)
	{
		return logger.getMSGTranslation(msgId, "", params);
	}

	public void fine(String msg)
	{
		// The free text goes in the slot that every other method leaves empty, under the fixed id
		// "-1" with no parameters.
		logger.fine("-1", msg, new Object[0]);
	}

	public void config(String msgId)
	{
		// Forwards with an empty array, so the underlying logger always receives a non-null
		// parameter array.
		config(msgId, new Object[0]);
	}

	public void config(String msgId, String param)
	{
		Object[] params = new Object[] {param};
		logger.config(msgId, "", params);
	}

	public void config(String msgId, Object[] params)
	{
		logger.config(msgId, "", params);
	}

	public void config(String msgId, Object[] params, Throwable t)
	{
		// The Throwable variants add it as the last argument, after the empty string and the
		// parameters.
		logger.config(msgId, "", params, t);
	}

	public void config(String msgId, String param, Throwable t)
	{
		Object[] params = new Object[] {param};
		logger.config(msgId, "", params, t);
	}

	public void config(String msgId, Throwable t)
	{
		config(msgId, new Object[0], t);
	}

	/************
	 * severe *
	 ************/

	public void severe(String msgId)
	{
		// Mirrors config: the no-parameter forms forward with an empty array, and a single String
		// is wrapped in a one-element array.
		severe(msgId, new Object[0]);
	}

	public void severe(String msgId, String param)
	{
		Object[] params = new Object[] {param};
		logger.severe(msgId, "", params);
	}

	public void severe(String msgId, Object[] params)
	{
		logger.severe(msgId, "", params);
	}

	public void severe(String msgId, Object[] params, Throwable t)
	{
		logger.severe(msgId, "", params, t);
	}

	public void severe(String msgId, String param, Throwable t)
	{
		Object[] params = new Object[] {param};
		logger.severe(msgId, "", params, t);
	}

	public void severe(String msgId, Throwable t)
	{
		severe(msgId, new Object[0], t);
	}
}
