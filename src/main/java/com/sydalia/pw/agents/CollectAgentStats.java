/*
 * Scheduled task that reads a host and port from the PW database, asks that host for a port with a
 * request/response message, and then sends a resample request to that port. runTask opens the
 * pooled connection before calling getPUPort, because getPUPort queries through it, and releases
 * the connection in finally. Host and port are shared instance fields: getPUPort sets both, a port
 * reply overwrites the port, and the second request uses the resulting pair.
 */
package com.sydalia.pw.agents;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.sql.Connection;
import java.sql.ResultSet;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

public class CollectAgentStats extends ReusableTask
{

	protected final static Logger logger = LogService.loadLogger(
			"com.sydalia.pw.agents", null, "PW", "FP", null, null,
			false, null);

	private ConnectionManager m_cm = null;
	private Connection m_con=null;
	protected static final int THRESHOLD_TIMESTAMP = 120000;//ms
	protected static final double THRESHOLD_DOWNTIME_PERCENT = 0.1;
	protected static final String J2EE_AGENT = "Precise for J2EE Agent";
	protected static final String AVAILABILITY_STRING = "Availability";
	/**
	 * Message code of the second request sent by runTask.
	 */
	private static final String messageCode = "pu-resample-for-agent-stats";
	/**
	 * Defaults kept when getPUPort finds no row; when several rows match, the last one read wins.
	 */
	private String m_host = "localhost";
	private int m_port = 0;

	public CollectAgentStats(int weekday, int hour, int mintues, int seconds,
			String timeUnits, int numUnits, int alarmId,
			String threadGroup, int eventTimeout) {

		super(weekday, hour, mintues, seconds, timeUnits, numUnits, alarmId, threadGroup, eventTimeout);
	}

	/**
	 * overriding abstract method runTask
	 */
	@Override
	public void runTask() {
		try {
			//get the connection
			m_cm = ConnectionManager.getInstance();
			m_con = m_cm.getConnection("pw");
			m_con.setAutoCommit(false);
			
			// Request body for the port query; the reply's root element must carry the port in its
			// value attribute.
			String outData = "<row><product>PU</product></row>";
			org.jdom.Document myDoc = null;

			myDoc = new org.jdom.input.SAXBuilder().build(new java.io.ByteArrayInputStream(
					outData.getBytes("UTF-8")));
				
			getPUPort();
			
			ClientData portData = new ClientData(myDoc);
			ClientRequestor portRequestor = new ClientRequestor("in-agents-portdata", m_host, m_port);
			
			ClientData portResp = portRequestor.sendAndReceive(portData);
			
			if (portResp != null && portResp.getReturnedXml() != null)
			{
				org.jdom.Document returnDoc = portResp.getReturnedXml();
				org.jdom.Element portElement = returnDoc.getRootElement();
				// A missing attribute or non-numeric text makes parseInt throw, and the outer
				// catch then logs the error and ends the run.
				String portVal = portElement.getAttributeValue("value");
				m_port = Integer.parseInt(portVal);
			}
			else
			{
				// With no reply, the port read by getPUPort is kept for the next request.
				m_logger.log(Level.SEVERE, "-1", "Could not fetch port from PU machine", null);
			}
			
			ClientData data = new ClientData(null, null);
			ClientRequestor requestor = new ClientRequestor(messageCode, m_host, m_port);
			requestor.setTimeout(1000*100);
			ClientData resp = requestor.sendAndReceive(data);
			Document xmlDoc = null;
    		// If reading the reply as XML throws, the raw stream is read and parsed instead; an
    		// error there reaches the outer catch.
    		try
    		{
    			xmlDoc = resp.getReturnedXml();
    		}
    		catch (Exception ec)
    		{
    			m_logger.log(Level.SEVERE, "-1", "Error getting data from communication by XML. server:(" + m_host + ") port:(" + m_port + "), trying by input stream:" + ec, null);
    			if (null == xmlDoc)
    			{
    				String xmlIn = "No XML";
    				xmlIn = Util.readDataStream(resp);
        			xmlIn = xmlIn.trim();
        			SAXBuilder builder = new SAXBuilder();
        			xmlDoc = builder.build(new java.io.ByteArrayInputStream(xmlIn.getBytes("UTF-8")));
    			}
    		}		
		} catch (Exception e) {
			logger.log(Level.SEVERE, "2000308", null, null, e);
			return;
		}
		finally
		{
			releaseResources();
		}
	}
	
	/**
	 * Self-joins the installation table: one row is matched by proxy id and fixed codes, and the
	 * other must be on the same server machine with its own codes. SQL errors are logged and the
	 * current host and port are kept.
	 */
	private void getPUPort ()
	{
		java.sql.Statement stmt = null;
		try
    	{
	    	int proxyId=0;
	   		try 
	   		{
	   			proxyId = PmdbManager.getLocalProxyId();
	   		} 
	   		catch (PssInternalException e) 
	   		{	
	   			// A failed proxy-id lookup leaves it at 0, and the query still runs with that
	   			// value.
	   			m_logger.config("6600100", "Failed to get proxy id", null, e);
	   		}
    	
	    	stmt = m_con.createStatement();

	    	ResultSet rset = stmt.executeQuery("select INSM_FULL_NAME, INSM_PORT from MN_INSM_SERVER_MACHINE sm, " +
	    			"MN_INLL_INSTALLATION ll, MN_INLL_INSTALLATION inll " +
	    			"where ll.INLL_INPX_ID = " + proxyId +
	    			" and ll.INLL_INPX_ID = sm.INSM_INPX_ID" +
	    			" and sm.INSM_ID = ll.INLL_INSM_ID" +
	    			" and ll.INLL_INIT_CODE = 'PUSNM'" +
	    			" and ll.INLL_INPR_CODE = 'PF' " +
	    			"and inll.INLL_INSM_ID = ll.INLL_INSM_ID " +
	    			"and inll.INLL_INPR_CODE = 'PU' " +
	    			"and inll.INLL_INIT_CODE = 'PUPNT'");
	    	
		    while(rset.next())
		    {	
		    	m_host = rset.getString(1);
		    	m_port = rset.getInt(2);
		    }
	 
		    rset.close();
		    stmt.close();
    	}
    	catch(java.sql.SQLException e)
    	{
    	    	m_logger.log(Level.SEVERE, "-1", "Failed to get PU port and host", null);
    	}
	}
	
	/**
	 * Called from finally in runTask, so it runs on every exit; it frees the connection only when
	 * the pool was obtained.
	 */
	private void releaseResources()
	{
		if(m_cm!=null) 
		{
			m_cm.freeConnection("pw",m_con);
			m_cm.release();
		}
	}
	
	/**
	 * Runs the task once with a fixed schedule, frees its own separately borrowed connection and
	 * exits.
	 */
	public static void main (String [] args)
	{
		try {
			ConnectionManager cm = ConnectionManager.getInstance();
			Connection con = cm.getConnection("pw");
			CollectAgentStats aa = new CollectAgentStats(0, 0, 15, 0, "HOURS", 1, 76, "AGENTAVAILABILITY", -1);
			aa.runTask();
			cm.freeConnection(con);
			System.exit(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
