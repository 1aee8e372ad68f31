/*
 * Tracks the clock offset of one server relative to this process, then writes it out.
 * getServerDiffOnce runs once per sampling loop. Each call asks the server for its GMT time,
 * subtracts that from the local clock, and keeps the smallest difference seen. updateResults then
 * acts only if at least one sample succeeded: it stores the offset in the database, pushes it to
 * the server via "in-gmt-set", and returns a "name diff~" fragment for the history log.
 */
package com.sydalia.infra.time.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;

import org.jdom.Element;

public class ServerTimeDetails {
	private DbServer m_mainServer;
	private DbServer m_server;
	private String m_serverName;
	private long m_diff;
	private boolean m_done;

	public ServerTimeDetails(DbServer server, DbServer mainServer) throws PssInternalException
	{
		super();
		this.m_server = server;
		this.m_mainServer = mainServer;
		m_done = false;
		m_serverName = m_server.getName();
	}
	

	public long getServerDiffOnce() 
	{
		CommonTimeLogger.logFine("starting server:(" + m_serverName + ")");
		try
		{
			// The main server is not queried but is still marked done, so its offset is written as
			// 0.
			if (!m_mainServer.equals(m_server)) 
				getServerDiffOnceSafe();
			// Reached only when the sample succeeded; any exception skips this, and that sample is
			// just logged.
			m_done = true;
		}
		catch (Exception e)
		{
			CommonTimeLogger.logWarning(1001002, "cannot get server offset", e, new Object[]{m_serverName});
		}
		return m_diff;
	}

	private synchronized void getServerDiffOnceSafe() throws PssInternalException
	{
		 String dummy = "<root><get-gmt/></root>";
		 ClientData data = new ClientData(new EnhancedString(dummy).getInputStream());
		 ClientRequestor requestor = new ClientRequestor("in-gmt-get", "/server_id/" + m_server.getId());
		 data = requestor.sendAndReceive(data);
		 InputStream in = data.getReturnedInputStream();
		 // The local time is read after the reply arrives, so network delay inflates the
		 // difference. Taking the minimum favours the fastest round trip: samples of 30 and then
		 // 12 keep 12.
		 long i3Gmt = System.currentTimeMillis();
		 Element result = new XmlBuilder(in).getRoot();
		 Element gmt = result.getChild("gmt-time");
		 // A non-numeric or missing gmt-time throws here and is caught in getServerDiffOnce.
		 long localGMT = new Long(gmt.getText());
		 CommonTimeLogger.logFine("server (" + m_server.getName() + ") local time is (" + localGMT + "), i3time is (" + i3Gmt + ")");
		 long diff = i3Gmt - localGMT;
		 findBestDiff(diff, localGMT);
	}

	// keeps the smallest offset seen across all loops
	private void findBestDiff(long diff, long localGMT) {
		// m_done is still false during the first successful sample, so that sample is always
		// stored.
		if (!m_done || m_diff > diff) {
			m_diff = diff;
		}
	}


	public String updateResults() throws PssInternalException
	{
		if (!m_done) 
			return "";
		// A database failure propagates to the caller, while a failure pushing to the server is
		// only logged.
		updateDiffInDb();
		try {
			updateDiffInServer();
		}
		catch (Exception e)
		{
			String errmsg = "failed syncronizing server offset";
			CommonTimeLogger.logWarning( 1001002,errmsg,e, new Object[]{m_server.getName()} );
		}
		return m_server.getName() + " " + m_diff + "~";
		
	}

	private void updateDiffInServer() throws PssInternalException
	{
		String input = Long.toString(m_diff);
		ClientData data = new ClientData(new EnhancedString(input).getInputStream());
		ClientRequestor requestor = new ClientRequestor("in-gmt-set", "/server_id/" + m_server.getId());
		data = requestor.sendAndReceive(data);
		InputStream in = data.getReturnedInputStream();
		// Throws if the server's XML answer reports an error at any level.
		XmlAnswer.checkNoErrorAllLevels(new XmlBuilder(in).getRoot());
	}


	private void updateDiffInDb() throws PssInternalException
	{
		Parameters hash = new Parameters();
		hash.setParameter( "id", m_server.getId());
		hash.setParameter( "diff", m_diff );
		I3DbQuery.runAndCheck( "UpdateServerTimeSync",
				 "in_common_time.xml", hash );
	}
}
