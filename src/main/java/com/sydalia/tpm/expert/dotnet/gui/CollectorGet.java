package com.sydalia.tpm.expert.dotnet.gui;

import org.jdom.Element;

/**
 * Reads the settings of one collector file (get-file) from the .NET collector of one server, as
 * rowsets built by the entity and columns of the request parameters.
 */
public class CollectorGet extends CollectorDataChannel {

	public CollectorGet( String guiID, String serverName, Element parameters ) {
		super( guiID, serverName, parameters );
	}

	protected String getCommand() {
		return XMLTags.COMMAND_GET;
	}
}
