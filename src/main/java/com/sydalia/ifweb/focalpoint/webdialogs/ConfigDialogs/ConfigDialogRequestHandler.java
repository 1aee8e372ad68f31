/*
 * Serves configuration dialog requests. It reads the request XML, picks a builder or updater by
 * the key attribute of the request element, and returns the document that object produces.
 * Failures come back as response documents with an error code inside the rowset instead of being
 * thrown. Method registry updates use codes 3350 and 3356, other failures during dispatch use
 * 3351, and anything that escapes handleRequest uses 3354. A key that matches no branch yields an
 * empty Document.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.end2end.shared.Exceptions.RegistryException;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection.MethodInformationBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection.MethodListAfterImportBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection.MethodListBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection.UserCollectionUpdater;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.UsersCollection.UsersTabEntitiesListBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.parametersSettings.ParametersConfigEntityListBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.parametersSettings.ParametersSettingsInfoBuilder;
import com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs.parametersSettings.ParametersSettingsUpdater;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import org.jdom.Document;
import org.jdom.Element;

public class ConfigDialogRequestHandler implements ServerClassInterface {

	/**
	 * Static, so every instance shares it, and each constructor call replaces it. Any instance's
	 * methods use the logger loaded by the most recent construction.
	 */
	private static Logger logger;
	
	public ConfigDialogRequestHandler() {
		logger = LogService.loadLogger(ConfigDialogConsts.DIALOGS_LOGGER_NAME, null, "WW", "FP", null, null, false, null);
	}
	
	/**
	 * Called through ServerClassInterface. Exceptions from handleRequest or putXml are caught and
	 * answered with an error-code 3354 response, so the caller still receives a document.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		try {		
			Document requestDoc = data.getXml();
			Document responseDoc = handleRequest(requestDoc);		
			data.putXml(responseDoc);
		} catch(Exception e) {
			Document responseDoc = new Document();
			// The request element is read again from data so the error rowset can carry the
			// request id. If that element is absent, building the error response throws out of
			// this method.
			Element requestElement = data.getXml().getRootElement().getChild(ConfigDialogConsts.REQUEST_TAG);
			ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "3354");			
			logger.severe("6520005", e);
			data.putXml(responseDoc);
		}
	}
	
	protected Document handleRequest(Document requestDoc) {
		Element rootElement = requestDoc.getRootElement();
		Element requestElement = rootElement.getChild(ConfigDialogConsts.REQUEST_TAG);
		// A missing key attribute leaves requestKey null. The first equals call inside the try
		// below then throws, and the request gets error 3351.
		String requestKey = requestElement.getAttributeValue(ConfigDialogConsts.KEY_ATTR);
		logger.fine("Got configuration dialog request: " + requestKey);
		
		try {
			// Users-tab and parameters-tab entity requests share one path, and both need the user
			// id.
			if (requestKey.equals(ConfigDialogConsts.USERS_ENTITES_REQUEST_KEY) ||
				requestKey.equals(ConfigDialogConsts.PARAMS_ENTITES_REQUEST_KEY)) {
				// The user element is a child of the document root, not of the request element. If
				// it is missing, this line throws and the request gets 3351.
				String userID = rootElement.getChild("user").getAttributeValue("id");
				return handleEntitiesRequest(requestKey, requestElement, userID);
			} else if (requestKey.equals(ConfigDialogConsts.FILTER_COLUMN_REQUEST_KEY)) {
				// A new builder is made for each request, given the request element and the shared
				// logger.
				return new FilterColumnListBuilder(requestElement, logger).handleFilterColumnRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_ENVS_IMPORT_REQUEST_KEY)) {
				return new EnvironmentListBuilder(requestElement, logger).handleEnvsRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_APPTIERS_IMPORT_REQUEST_KEY)) {
				return new ApptierListBuilder(requestElement, logger).handleApptiersRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_ENTITIES_IMPORT_REQUEST_KEY)) {
				return new EntitiesNamesListBuilder(requestElement, logger).handleEntitiesNamesRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_METHOD_BY_ENTITIES_REQUEST_KEY)) {
				return new MethodListBuilder(requestElement, logger).handleMethodRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_METHOD_USER_DEFINED_REQUEST_KEY)) {
				return new MethodInformationBuilder(requestElement, logger).handleMethodUserDefinedRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_METHOD_FORM_TABLE_REQUEST_KEY)) {
				return new MethodInformationBuilder(requestElement, logger).handleMethodFormsRequest();
			} else if (requestKey.equals(ConfigDialogConsts.UPDATE_REG_METHOD_REQUEST_KEY)) {
				// This update has its own handlers so each failure type gets its own code:
				// registry errors give 3350, PssInternalException gives 3356 and any other error
				// gives 3350. Java tries catch clauses in order, so the general Exception clause
				// must stay last.
				try {
					return new UserCollectionUpdater(requestElement, logger).handleUpdateMethodRequest();
				} catch (RegistryException e) {
					Document responseDoc = new Document();
					ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "3350");
					logger.severe("-1", "Failed to update instance/cluster registry", null, e);
					return responseDoc;
				} catch (PssInternalException e) {
					Document responseDoc = new Document();
					ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "3356");
					logger.severe("-1", "Failed to restart agents after writing registry", null, e);
					return responseDoc;
				} catch (Exception e) {
					Document responseDoc = new Document();
					ConfigDialogUtils.initResponseDocumentWithError(requestElement, responseDoc, "3350");
					logger.severe("-1", "Failed to access user collection information", null, e);
					return responseDoc;
				}
			} else if (requestKey.equals(ConfigDialogConsts.UPDATE_REG_USER_DEFINED_REQUEST_KEY)) {
				// These updaters have no handler of their own, so their failures reach the outer
				// catch and give 3351.
				return new UserCollectionUpdater(requestElement, logger).handleUpdateUserDefinedRequest();
			} else if (requestKey.equals(ConfigDialogConsts.UPDATE_REG_FORMS_REQUEST_KEY)) {
				return new UserCollectionUpdater(requestElement, logger).handleUpdateFormsRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_METHODS_AFTER_IMPORT_REQUEST_KEY)) {
				return new MethodListAfterImportBuilder(requestElement, logger).handleMethodRequest();
			} else if (requestKey.equals(ConfigDialogConsts.UPDATE_REG_PARAM_SETTINGS_KEY)) {
				return new ParametersSettingsUpdater(requestElement, logger).handleUpdateParamSettingsRequest();
			} else if (requestKey.equals(ConfigDialogConsts.GET_RULE_TYPE_KEY) ||
					   requestKey.equals(ConfigDialogConsts.GET_EXCEPTIONS_TABLE_KEY)) {
				// Both parameter info keys use one builder. It gets rootElement, not
				// requestElement, so it can see the whole request document.
				return new ParametersSettingsInfoBuilder(rootElement, logger).handleParamsInfoRequest();
			}
			
		} catch(Exception e) {
			// Failures from any branch without its own handler end here with code 3351, and their
			// stack trace is logged.
			Document response = new Document();
			ConfigDialogUtils.initResponseDocumentWithError(requestElement, response, "3351");			
			logger.severe("6520005", e);
			return response;
		}
		
		// unknown request key
		return new Document();
	}

	protected Document handleEntitiesRequest(String requestKey, Element requestElement, String userID) throws Exception {	
		AbstractConfigEntityListBuilder entitiesListBuilder = null;
		if (requestKey.equals(ConfigDialogConsts.USERS_ENTITES_REQUEST_KEY)) {
			entitiesListBuilder = new UsersTabEntitiesListBuilder(requestElement, logger);
		} 
		if (requestKey.equals(ConfigDialogConsts.PARAMS_ENTITES_REQUEST_KEY)) {
			entitiesListBuilder = new ParametersConfigEntityListBuilder(requestElement, logger);
		}
					
		// Both builders are used through AbstractConfigEntityListBuilder, so each receives the
		// same request element and user id.
		return entitiesListBuilder.handleEntitiesRequest(requestElement, userID);
	}
	
}
