/*
 * Adapts an AppLogger to SmartlinkLoggerInterface so the SmartLink collector can log through the
 * application's logger. Each method forwards to the matching AppLogger call and reshapes the
 * arguments where the signatures differ.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;

public class StcSmartLinkLogWrapper implements SmartlinkLoggerInterface
{
	private AppLogger logger;

	public StcSmartLinkLogWrapper(AppLogger logger)
	{
		this.logger = logger;
		// This changes the AppLogger that was passed in, since the field holds that same
		// reference. The ignored class name therefore stays set for every other user of that
		// logger.
		this.logger.setWrapperClassNameToIgnore(this.getClass().getName());
	}
	
	public void logFine(String msg)
	{
		logger.fine(msg);
	}

	public void logFineMsg(String msg, String[] params)
	{
		logger.fine(msg, params);
	}

	public void logFine(String msg, Object data)
	{
		// The single data object is wrapped in a one-element array to fit AppLogger's parameter
		// form.
		logger.fine(msg, new Object[] {data});
	}
	
	public void logConfig(String msg)
	{
		// The interface supplies only a message here, so "-1" is passed as the message id and null
		// as the parameters.
		logger.config("-1",msg,null);
	}

	public void logInfo(String msgId, String alternateText, String[] params)
	{
		logger.info(msgId,alternateText,params);
	}
	
	public void logFiner(String msg)
	{
		logger.finer(msg);
	}

	public void logWarning(String msg, String alternateText)
	{
		logger.warning(msg, alternateText);
	}

	public void logWarning(String msgId, String alternateText, Object[] parms, Throwable e)
	{
		logger.warning(msgId, alternateText, parms, e);
	}

	public void logWarning(String msgId, String alternateText, String[] params, Throwable e)
	{
		logger.warning(msgId, alternateText, params, e);
	}

	public void logWarning(String msgId, String alternateText, Object[] parms)
	{
		logger.warning(msgId, alternateText, parms);
	}

	public void logWarning(String msgId, String alternateText, String[] params)
	{
		logger.warning(msgId, alternateText, params);
	}
	
	public void logSevere(String msgId, String alternateText, String[] params)
	{
		logger.severe(msgId, alternateText, params);
	}
	
	public void logSevere(String msgId, String alternateText, String[] params, Throwable e)
	{
		logger.severe(msgId, alternateText, params, e);		
	}

	public boolean isDebugLevelFine()
	{
		return logger.isDebugLevelFine();
	}

	public boolean isDebugLevelFiner()
	{
		return logger.isDebugLevelFiner();
	}
}
