package com.sydalia.shared.util.requests.progress.process;

import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.progress.GuiApi;

/**
 * Add a standard logger for logging the caught exceptions.
 */
public abstract class GuiInteractiveWrapperStandardLog extends GuiInteractiveWrapper {

	/**
	 * Set logger and api required for agent side requests. 
	 * If wrapping such a call on the server side, pass null as the GUI api. 
	 */
	public GuiInteractiveWrapperStandardLog(GuiApi guiApi, Logger logger) {
		
		super(guiApi);
		
		m_logger = logger; 
		// WARNING is used until setLogLevel replaces it.
		m_level = Level.WARNING;  
	}

	/** 
	 * Replace the default logging level. Default is WARNING.
	 */
	public void setLogLevel(Level level)
	{
		m_level = level;
	}
	
	/** 
	 * Logger used to log events.
	 */
	private Logger m_logger;
	private Level m_level;	

	@Override
	protected void logException(PssInternalException e) throws PssInternalException 
	{
		// The returned XML error is not used here; only the logging side effect matters.
		ExceptionHandler.logAndReturnXmlError(e, m_logger, m_level);
	}
}
