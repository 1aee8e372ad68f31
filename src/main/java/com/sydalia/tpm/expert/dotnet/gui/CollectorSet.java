package com.sydalia.tpm.expert.dotnet.gui;

import com.sydalia.shared.util.logger.Level;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Writes the rowsets of the request parameters into one collector file (set-file) on the .NET
 * collector of one server.
 * <ul>
 * <li>createIfNotExist tells the collector listener of the server to create the collector of
 * the instance when it is not running yet; otherwise only existing collectors get the settings.
 * <li>A configuration update (not a GUI request) has nobody to read the response, so an error
 * answered by the collector is written to the log.
 * </ul>
 */
public class CollectorSet extends CollectorDataChannel {

	public static final String CREATE_IF_NOT_EXIST = "create-if-not-exist";

	private boolean createIfNotExist;
	private boolean isConfigurationUpdate;

	public CollectorSet( String guiID, String serverName, Element parameters,
			boolean createIfNotExist, boolean isConfigurationUpdate ) {
		super( guiID, serverName, parameters );
		this.createIfNotExist = createIfNotExist;
		this.isConfigurationUpdate = isConfigurationUpdate;
	}

	protected String getCommand() {
		return XMLTags.COMMAND_SET;
	}

	protected void addRequestContent( Element request ) {
		request.setAttribute( CREATE_IF_NOT_EXIST, Boolean.toString( createIfNotExist ) );
	}

	protected void handleResponse( Document collectorResponse ) {
		if( !isConfigurationUpdate ) {
			return;
		}
		Element rowset = collectorResponse.getRootElement().getChild( XMLTags.ROWSET );
		Element error = ( rowset == null ) ? null : rowset.getChild( XMLTags.ERROR );
		if( error != null && !XMLTags.NO_ERROR_CODE.equals( error.getChildText( XMLTags.CODE ) ) ) {
			logger.log( Level.SEVERE, "Collector " + serverName + " failed to update its settings. Error code: "
				+ error.getChildText( XMLTags.CODE ) + " description: " + error.getChildText( XMLTags.DESCRIPTION ) );
		}
	}
}
