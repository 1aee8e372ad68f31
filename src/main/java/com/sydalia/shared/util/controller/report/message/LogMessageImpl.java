/*
 * Reads a log message id and a log level from configuration on top of the message text handled by
 * the parent class.
 */
package com.sydalia.shared.util.controller.report.message;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.logger.Level;

/**
 * This is the default LogMesageInfo implementation.
 * <p>
 */
public class LogMessageImpl extends MessageImpl
{

	@SuppressWarnings("unused")
	public void init(Conf configuration) throws Exception 
	{
		super.init(configuration);
		m_logMsgId = configuration.getString("log-msg-id");
		String level = configuration.getString("log-level");
		// The configured "log-level" string must exactly match the name of a static field declared
		// on Level; otherwise reflection throws and init fails.
		m_logLevel = (Level)Level.class.getDeclaredField(level).get(null);
	}
	public Level getLogLevel()
	{
		return m_logLevel;
	}
	
	public String getLogMsgId()
	{
		return m_logMsgId;
	}
	
	private String m_logMsgId;
	private Level  m_logLevel; 

	
}
