/*
 * Pushes SLA settings to collectors when an SLA update notification arrives. handleEvent runs the
 * GetSLADefinitionsByTech predefined query, and for each result row starts a CollectorSet thread
 * carrying an ActivityCollector.xml parameters document plus a copy of the whole query result. A
 * 'global' request is also sent whenever the row's server name differs from the previous row's.
 * The threads are started but never waited on, so handleEvent returns before the collectors are
 * updated.
 */
package com.sydalia.tpm.expert.dotnet.gui;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class SlaUpdater extends DstMsgHandlerNotifyOnly {
	private static Logger logger = LogService.loadLogger( "com.sydalia.dotnet.gui", null, "DN", "FP", null, null, false, null );
	public void handleEvent(DstRequestNotifyOnly data) throws PssInternalException {
		try {
			logger.fine( "Got sla update message" );

			QueriesBuilder qb1 = new QueriesBuilder("hsql", true);
			// Build the request using predefined query
			qb1.addPreDefinedRequest("11","GetSLADefinitionsByTech",SettingsManager.PDQ_FILE_NAME, null, null, null);
			Document doc = qb1.runRequestInFocal();
			if(getErrorCode(doc.getRootElement())!=0) {
				throw new PssInternalException("Unable to run predefined query.");	
			}
			String prevServer = null;
			Element rowsets = doc.getRootElement();
			Element rowset = rowsets.getChild("rowset");
			List rows = rowset.getChildren("row");
			for(int i=0; i<rows.size();i++) {
				Element row = (Element)rows.get(i);
				String serverName = row.getChildText("INSM_NAME");
				// Only the previous row is compared, so each server gets a single global request
				// only when the rows arrive grouped by server.
				if(prevServer == null || !prevServer.equals(serverName)) {
					// Detaching the root lets a clone of the entire result, every row included, be
					// attached to each request. The second detach below does nothing once the root
					// has no parent.
					rowsets.detach();
					Document request = buildRequest("global");
					request.getRootElement().addContent((Element)rowsets.clone());
					logger.fine( "Sending sla update to server :" +  serverName);
				
					// Send  global settings request to collector.
					CollectorSet cg = new CollectorSet( "11",serverName, request.getRootElement(),false,true );
					cg.start();
					prevServer = serverName;
				}
				rowsets.detach();
				String instanceName = row.getChildText("INSTANCE_NAME");
				Document request = buildRequest(instanceName);
				request.getRootElement().addContent((Element)rowsets.clone());
				logger.fine( "Sending sla update to server :" +  serverName);
				// Send instance settings request to collector.
				CollectorSet cg = new CollectorSet( "11", serverName, request.getRootElement(),false,true );
				cg.start();
			}	
		}
		catch(Exception e) {
			logger.log( Level.SEVERE,"Unable to update sla",e );
			throw new PssInternalException("Unable to update sla", e);
		}
	}

	/**
	 * Builds the parameters for one target, inserting instanceName as raw text into param. If a
	 * name breaks the XML, parsing fails and null is returned.
	 */
	private Document buildRequest(String instanceName) {
		try {
			String docString =
					"<parameters>" +
					"<file>ActivityCollector.xml</file>"+
					"<param>"+instanceName+"</param>"+
					"<entity path=\"activity-collector-config/aggregator\" alias=\"\" name=\"\">"+
					"<columns>"+
					"<column path=\"sla\" textValue=\"true\" alias=\"BREACH_SLA\"></column>"+
					"<column path=\"nearsla\" textValue=\"true\" alias=\"NEAR_SLA\"></column>"+
					"</columns>"+
					"</entity>"+
					"</parameters>";
			SAXBuilder builder = new SAXBuilder();
			StringReader sr = new StringReader(docString);
			return builder.build(sr);
		}
		catch(Exception je) {
			return null;
		}
	}
	
	protected int getErrorCode(Element response) {
		Element errorBlock = response.getChild("error");
		String error = errorBlock.getChildText("code");
		return new Integer(error).intValue();
	}
}
