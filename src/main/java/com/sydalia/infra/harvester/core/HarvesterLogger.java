/*
 * Static logging front for the harvester. Each method first makes sure the shared logger is
 * loaded, then passes the message on at a fixed level. Plain-text variants pass -1 as the message
 * id; the others pass the caller's message id with arguments, and some also pass a throwable.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class HarvesterLogger
{
    /**
     * Loaded on first use by init and kept for the rest of the run.
     */
    private static Logger m_logger = null;

    /**
     * Synchronized on the class, but it reassigns the field every time it is called. init calls it
     * only while the field is still null.
     */
    private synchronized static void getLogger()
    {
        m_logger = LogService.loadLogger("com.sydalia.shared.infra.harvester", null, "IN","INBA", null,null,false);
    }
	private static void init()     
	{
		if (m_logger == null)
			getLogger();
	}
	public static void logFine(String msg) 
	{
	    init();
		m_logger.fine(msg);
	}
	public static void logFine(String msg,Object data) 
	{
	    init();
		// The single data object is passed as a one-element parameter array.
		m_logger.log(Level.FINE,"-1",msg,null,new Object[]{data});
	}
	public static void logFine(String msgId, String[] args,Throwable ex) 
	{
	    init();
		m_logger.log(Level.FINE, msgId, args, ex);
	}
	public static void logConfig(String msg) 
	{
	    init();
		m_logger.config("-1", msg, null);
	}
	public static void logConfig(String msgId, String[] args) 
	{
	    init();
		m_logger.log(Level.CONFIG, msgId, args);
	}
	public static void logInfo(String msgId, String[] args) 
	{
	    init();
		m_logger.log(Level.INFO, msgId, args);
	}
	public static void logFiner(String msg) 
	{
	    init();
		m_logger.finer("-1",msg, null);
	}
	public static void logWarning(int id,String msg, Object[] params, Throwable ex) 
	{
	    init();
		// The numeric id is passed to the logger as its decimal string; for example, 1001350
		// becomes the text 1001350.
		m_logger.log(Level.WARNING, new Integer(id).toString(), msg, params, ex);
	}
	public static void logWarning(String msgId, String[] args,Throwable ex) 
	{
	    init();
		m_logger.log(Level.WARNING, msgId, args, ex);
	}
	public static void logWarning(String msg) 
	{
	    init();
		m_logger.log(Level.WARNING,"-1", msg, null);
	}
    public static void logWarning(String msgId, String[] args)
    {
        init();
        m_logger.log(Level.WARNING, msgId, args);
    }

	public static void logSevere(String msgId, String[] args,Throwable ex) 
	{
	    init();
		m_logger.log(Level.SEVERE, msgId, args, ex);
	}

}
