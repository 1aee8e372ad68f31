package com.sydalia.alerts.settings.handlers;

import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Entry point that turns one GUI request element into a response rowset.
 */
public interface AlertsGUIRequestHandlerInterface {
		
	/**
	 * Public method the get a requestElement and returns a response
	 * Each inheriting handler is responsible for tour parsing and handling
	 * @param userId is the user id for permissions (if required)
	 * @param requestDocument is the request document from which we obtained the element (if more info is required)
	 * @param requestElement is the element of the update request
	 * @return a filled rowset rowset
	 * @throws PssInternalException
	 */
	public JaxbRowset handleRequest(String 		userId,
									Document 	requestDocument,
									Element 	requestElement) throws PssInternalException;

	
}
