/*
 * Runs an HTTP request through a subclass's runRequest and parses the result root into rowsets of
 * the request's row class. A failed request falls back to the copy stored under the "HttpAdaptor"
 * settings section and the request id. Successful requests flagged as settings refresh that copy.
 * Every path returns a response object rather than null, even when both the live call and the
 * fallback fail.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.DBRsponse.Rowsets;
import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseHttpAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;
import com.sydalia.storage.agent.adaptors.responses.PreciseHttpAdaptorResponse;
import com.sydalia.storage.agent.managers.SettingsManager;
import com.sydalia.storage.agent.util.CommunicationUtil;

import java.io.UnsupportedEncodingException;

import org.jdom.Document;
import org.jdom.Element;

public abstract class PreciseHttpAdaptor implements AdaptorAPI<AdaptorRequest, AdaptorResponse> {

	@Override
	public String getIdentifier() {
		return null;
	}

	@Override
	public AdaptorResponse execute(AdaptorRequest request) {
		SettingsManager settingsManager = SettingsManager.getInstance();
		PreciseHttpAdaptorRequest preciseHttpAdaptorRequest = (PreciseHttpAdaptorRequest)request;
		String key = preciseHttpAdaptorRequest.getId();
		Document resultDoc = null;
		Rowsets<RowAPI> rowsetsObject;
		// The response is created before the request runs, so the final fallback can return it
		// with neither rowsets nor a document set.
		PreciseHttpAdaptorResponse<RowAPI> phar = new PreciseHttpAdaptorResponse<RowAPI>();
		try {

			resultDoc = runRequest(preciseHttpAdaptorRequest);
			rowsetsObject = CommunicationUtil.rowsetsToObject(preciseHttpAdaptorRequest.getClazz(), resultDoc.getRootElement());
			phar.setRowsetsObject(rowsetsObject);
			phar.setDoc(resultDoc);
		} catch (Exception e){
		
			// fall back to the last result stored in the settings
			try{
				preciseHttpAdaptorRequest.getLogger().log(2, "7990012", e);
				Element httpEntry = settingsManager.getData("HttpAdaptor", key);
				// The stored entry's first child is the cached rowsets root. A missing entry
				// throws and ends in the catch below.
				Element rowsets = (Element)httpEntry.getChildren().get(0);
				rowsetsObject = CommunicationUtil.rowsetsToObject(preciseHttpAdaptorRequest.getClazz(), rowsets);
				phar.setRowsetsObject(rowsetsObject);
				// Puts a copy of the cached element as the root of a new document, since the
				// cached element still has its parent.
				phar.setDoc(new Document().setRootElement((Element)rowsets.clone()));
				return phar;
            } catch (Exception e2) {
            	// Both the live and the cached attempt failed; the logged error is the fallback
            	// failure e2, not the original e.
            	preciseHttpAdaptorRequest.getLogger().log(3, "7990012", e2) ;
            	return phar;
            }
		}
		
		try {
			if (preciseHttpAdaptorRequest.isSettings()) {                
				// Only requests flagged as settings are cached. A copy of the root is stored, so
				// phar's document keeps its root element.
				settingsManager.updateEntry("HttpAdaptor", key, (org.jdom.Element)resultDoc.getRootElement().clone());
			}
			return phar;
		} catch (Exception e1) {
			// A failure to store the result is only logged; the fresh response is still returned.
			preciseHttpAdaptorRequest.getLogger().log(3, "7900701", e1);
			return phar;
		}
	
	}

	/**
	 * Any exception thrown here is caught in execute and triggers the cached-result fallback.
	 */
	protected abstract Document runRequest(PreciseHttpAdaptorRequest request) 
		throws CommunicationException, PssInternalException, UnsupportedEncodingException;
}
