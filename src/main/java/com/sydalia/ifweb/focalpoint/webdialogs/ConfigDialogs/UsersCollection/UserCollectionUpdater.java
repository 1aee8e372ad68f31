/*
 * Applies the user-collection changes posted by the dialog to the instances listed in the request,
 * through a UserCollectionRegistryUpdater. Each successful call answers with error code 0. The
 * constructor captures the INSTANCE_ID elements once. Each handler reads its own request fields,
 * converts dialog display values to registry values through ConfigDialogConsts, and passes them to
 * the updater with that list. An exception from the updater propagates before the response is
 * initialised, so no success document is returned in that case.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection;

import com.sydalia.ifweb.Shared.ConfigurationManager.UserCollection.FormRecord;
import com.sydalia.ifweb.Shared.userCollection.UserCollectionRegistryUpdater;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogConsts;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.ConfigDialogUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Document;
import org.jdom.Element;

public class UserCollectionUpdater
{
	protected LinkedList<Element> instancesList;
	protected Element requestElement; 
	protected UserCollectionRegistryUpdater regUpdater;
	protected Logger logger;
	
	public UserCollectionUpdater(Element requestElement, Logger logger) throws Exception
	{
		this.requestElement = requestElement;
		regUpdater = new UserCollectionRegistryUpdater();
		this.logger = logger;
		
		// Requires an "instances" child. The copied element list is shared by whichever handler is
		// called afterwards.
		instancesList = new LinkedList<Element>(requestElement.getChild("instances").getChildren("INSTANCE_ID"));
	}
	
	public Document handleUpdateMethodRequest() throws PssInternalException, Exception
	{
		Document responseDoc = new Document();
		
		String methodName = requestElement.getChildText("method");
		regUpdater.addMethod(instancesList, ConfigDialogConsts.getUserCollectionModeForRegistry(methodName));
		
		// Runs only after addMethod returns, so code 0 follows a completed update.
		ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "0");
				
		return responseDoc;
	}
	
	public Document handleUpdateUserDefinedRequest() throws PssInternalException, Exception
	{
		Document responseDoc = new Document();
		
		String methodName = requestElement.getChildText("method");
		String extractFrom = requestElement.getChildText("extract-from");
		String collectText = requestElement.getChildText("collect-text");
		
		// The method and extract-from are converted with their separate registry mappings, while
		// collect-text is passed unchanged.
		regUpdater.addUserDefinedMethod(instancesList, ConfigDialogConsts.getUserCollectionModeForRegistry(methodName), 
									ConfigDialogConsts.getUserDefinedCollectionTypeForRegistry(extractFrom),collectText);
		
		ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "0");
		
		return responseDoc;
	}
	
	public Document handleUpdateFormsRequest() throws PssInternalException, Exception
	{
		Document responseDoc = new Document();
		
		LinkedList<FormRecord> recordsList = new LinkedList<FormRecord>();
		
		@SuppressWarnings("unchecked")
		Iterator<Element> recordsIter = requestElement.getChild("form").getChild("rows").getChildren("row").iterator();
		
		while (recordsIter.hasNext())
		{
			Element recordElement = recordsIter.next();
			
			// The constructor takes URL, FORM_NAME, ACTION_TYPE and FIELD_NAME in that order; a
			// missing child element gives a null field.
			FormRecord record = new FormRecord(recordElement.getChildText("URL"),
												recordElement.getChildText("FORM_NAME"),
												recordElement.getChildText("ACTION_TYPE"),
												recordElement.getChildText("FIELD_NAME"));
			
			recordsList.add(record);
		}
		
		// All rows are gathered first, so the full list of forms is passed in a single call.
		regUpdater.addFormsMethod(instancesList, recordsList);
		
		ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "0");
		
		return responseDoc;
	}
}
