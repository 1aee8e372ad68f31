package com.sydalia.tpm.expert.dotnet.gui;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <b>Description:</b><br>
 * A thread that sends one settings file request (get-file or set-file) to the .NET collector of
 * one server and keeps the collector's answer.
 * <ul>
 * <li>The request sent is a message-request holding the command and, in its body, the
 * parameters of the GUI request (file, param, entity and for set also the rowsets).
 * <li>The answer is the rowsets document found in the body of the collector's message-response.
 * <li>When the collector cannot be reached or answers with no rowsets, the response is an empty
 * response carrying the error.
 * </ul>
 */
public abstract class CollectorDataChannel extends Thread {

	/** The service and listener of the .NET collector on its server. */
	public static final String DN_COLLECTOR_NOTIFY_CODE = "ds-collector-notify";
	public static final String DN_COLLECTOR_LISTENER_CODE = "DS";

	/** The error code of a request that could not be answered by the collector. */
	public static final int COLLECTOR_ERROR_CODE = 36143;

	protected static Logger logger = SettingsManager.logger;

	protected String guiID;
	protected String serverName;
	protected Element parameters;
	private Document response = null;

	protected CollectorDataChannel( String guiID, String serverName, Element parameters ) {
		this.guiID = guiID;
		this.serverName = serverName;
		this.parameters = parameters;
	}

	/**
	 * @return the command sent to the collector.
	 */
	protected abstract String getCommand();

	/**
	 * Adds to the request what the command needs beyond the command and the parameters.
	 * @param request the message-request element
	 */
	protected void addRequestContent( Element request ) {
	}

	/**
	 * Handles the collector's answer after it was kept as the response.
	 * @param collectorResponse the rowsets document answered by the collector
	 */
	protected void handleResponse( Document collectorResponse ) {
	}

	/**
	 * @return the collector's answer, or an empty response carrying the error; null before the
	 * thread has run.
	 */
	public Document getResponse() {
		return response;
	}

	public void run() {
		try {
			Element request = new Element( XMLTags.MESSAGE_REQUEST );
			request.setAttribute( XMLTags.ID, guiID );
			request.addContent( new Element( XMLTags.COMMAND ).setText( getCommand() ) );
			Element body = new Element( XMLTags.BODY );
			body.addContent( (Element) parameters.clone() );
			request.addContent( body );
			addRequestContent( request );

			logger.finer( "Sending " + getCommand() + " request to collector " + serverName );
			ClientRequestor requestor = new ClientRequestor( DN_COLLECTOR_NOTIFY_CODE,
				"/server_n_code/" + serverName + "/" + DN_COLLECTOR_LISTENER_CODE );
			ClientData data = requestor.sendAndReceive( new ClientData( new Document( request ) ) );
			response = readResponse( data.getReturnedXml() );
			handleResponse( response );
		}
		catch( Exception e ) {
			logger.log( Level.SEVERE, "Unable to run " + getCommand() + " request on collector " + serverName, e );
			response = buildEmptyResponse( guiID, COLLECTOR_ERROR_CODE, e.toString() );
		}
	}

	/**
	 * Takes the rowsets out of the body of the collector's message-response. An answer without
	 * rowsets gives an empty response with the error of the message-response.
	 */
	private Document readResponse( Document message ) {
		Element root = message.getRootElement();
		Element body = root.getChild( XMLTags.BODY );
		Element rowsets = ( body == null ) ? null : body.getChild( XMLTags.ROWSETS );
		if( rowsets != null ) {
			rowsets.detach();
			return new Document( rowsets );
		}
		Element error = root.getChild( XMLTags.ERROR );
		if( error != null && !XMLTags.NO_ERROR_CODE.equals( error.getChildText( XMLTags.CODE ) ) ) {
			return buildEmptyResponse( guiID, Integer.parseInt( error.getChildText( XMLTags.CODE ) ),
				error.getChildText( XMLTags.DESCRIPTION ) );
		}
		return buildEmptyResponse( guiID, COLLECTOR_ERROR_CODE,
			"No data was returned by collector " + serverName );
	}

	/**
	 * Builds a response with one rowset holding only the error block.
	 * @param guiID the id of the GUI request, set as the rowset id
	 * @param errorCode the error code, 0 for no error
	 * @param desc the error description; null gives "No Error"
	 * @return the response document
	 */
	public static Document buildEmptyResponse( String guiID, int errorCode, String desc ) {
		if( desc == null ) {
			desc = XMLTags.NO_ERROR_DESC;
		}
		Element errorElement = new Element( XMLTags.ERROR );
		errorElement.addContent( new Element( XMLTags.CODE ).setText( Integer.toString( errorCode ) ) );
		errorElement.addContent( new Element( XMLTags.DESCRIPTION ).setText( desc ) );
		Element rowset = new Element( XMLTags.ROWSET );
		rowset.setAttribute( XMLTags.ID, guiID );
		rowset.addContent( errorElement );
		Element rowsets = new Element( XMLTags.ROWSETS );
		rowsets.addContent( rowset );
		return new Document( rowsets );
	}
}
