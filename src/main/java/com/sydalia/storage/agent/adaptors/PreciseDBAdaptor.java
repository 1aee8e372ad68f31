/*
 * Runs a database query through a subclass's runQuery and turns the first rowset of the result
 * document into row objects. With redundancy on, each good result root is stored in the settings
 * under the "DBAdaptor" section and the request id. A later failed query then falls back to that
 * stored copy. When the query fails and no stored copy helps, or redundancy is off, execute logs
 * the error and returns null.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.DBRsponse.Rowsets;
import com.sydalia.storage.agent.adaptors.requests.AdaptorRequest;
import com.sydalia.storage.agent.adaptors.requests.PreciseDBAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.AdaptorResponse;
import com.sydalia.storage.agent.adaptors.responses.PreciseDBAdaptorResponse;
import com.sydalia.storage.agent.managers.SettingsManager;
import com.sydalia.storage.agent.util.CommunicationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

public abstract class PreciseDBAdaptor implements AdaptorAPI<AdaptorRequest, AdaptorResponse> {
	
	@Override
	public PreciseDBAdaptorResponse execute(AdaptorRequest request){
		PreciseDBAdaptorRequest preciseDBAdaptorRequest = (PreciseDBAdaptorRequest)request;
		// The request id is the settings key for both storing a result and reading it back, so
		// requests that share an id share one cached entry.
		String key = preciseDBAdaptorRequest.getId();
		Document document = null;
		List<RowAPI> listRowAPI = new ArrayList<RowAPI>() ;
		try {

			try {
				document = runQuery(preciseDBAdaptorRequest);
				preciseDBAdaptorRequest.getLogger().finer("PreciseDBAdaptorResponse Response: " + new XMLOutputter().outputString(document));
				// A null document from runQuery fails here at the latest and goes into the same
				// catch as a failed query.
				Element rowsets = document.getRootElement();
				listRowAPI = rowList(preciseDBAdaptorRequest.getResponseClass(), rowsets, request.getLogger());
			} catch (Exception e){
				// With redundancy off, the failure goes to the outer catch, which makes the method
				// return null.
				if (preciseDBAdaptorRequest.getRedundencyEnabled()) {
					// fall back to the last result stored in the settings
					PreciseDBAdaptorResponse pdbar = new PreciseDBAdaptorResponse();
	            	try{
	            		preciseDBAdaptorRequest.getLogger().log(2, "7990012", e);
	            		// The cached entry's first child is the stored rowsets root. A missing
	            		// entry or one with no children throws, and that ends in AdaptorException
	            		// and a null return.
	            		Element regestryElement = SettingsManager.getInstance().getData("DBAdaptor", key);
	            		pdbar.setElement((Element)regestryElement.getChildren().get(0));
	    				listRowAPI = rowList(preciseDBAdaptorRequest.getResponseClass(), pdbar.getElement(), request.getLogger());
	            		// The cached response is returned with the rows parsed from it.
	            		Element cachedElement = pdbar.getElement();
	            		pdbar = new PreciseDBAdaptorResponse(listRowAPI);
	            		pdbar.setElement(cachedElement);
	            		return pdbar;
	            	} catch (Exception e1) {
	            		preciseDBAdaptorRequest.getLogger().log(1, "7990012", e1) ;
	            		throw new AdaptorException(e.getMessage());
	            	}
	            } else {
	            	throw new AdaptorException(e.getMessage());
	            }
			}
			
			// Success path: the fresh rows and the document root go into the response before the
			// root is handed to the settings.
			PreciseDBAdaptorResponse pdbar = new PreciseDBAdaptorResponse(listRowAPI);
			pdbar.setElement(document.getRootElement());
			try {
				if (preciseDBAdaptorRequest.getRedundencyEnabled()) {
					// The root is detached first because a JDOM element can have only one parent,
					// so it must leave the document before it can be placed elsewhere.
					SettingsManager.getInstance().updateEntry("DBAdaptor", key, (Element)document.getRootElement().detach());
				}
			} catch (Exception e) {
				// A failure to store the result is only logged; the fresh response is still
				// returned.
				preciseDBAdaptorRequest.getLogger().log(2, "7900701", e); 
			}
			return pdbar;
			
		} catch (AdaptorException e) {
			// Every AdaptorException from the query or the fallback ends here, so callers must
			// handle a null response.
			preciseDBAdaptorRequest.getLogger().log(1, "7990012", e) ;
			return null;
		}
	}

	@Override
	public String getIdentifier() {
		return null;
	}
	
	/**
	 * Subclasses return a document whose root element holds the rowsets that rowList parses.
	 */
	protected abstract Document runQuery(PreciseDBAdaptorRequest preciseDBAdaptorRequest) 
			throws RetrieverException, CommunicationException, InstantiationException, IllegalAccessException, JDOMException, IOException, PssInternalException;
	
	/**
	 * Only the first rowset is used; when the document has none, an empty list is returned.
	 */
	private List<RowAPI> rowList(String responseClass, Element rowsets, LogServices logServices) throws RetrieverException, CommunicationException, InstantiationException, IllegalAccessException{
		List<RowAPI> ans = new ArrayList<RowAPI>();
		Class<RowAPI> clazz = getRowAPIClass(responseClass, logServices);
		Rowsets<RowAPI> rowsetsObject = CommunicationUtil.rowsetsToObject(clazz, rowsets);
		if (rowsetsObject.getRowsetList().size() > 0){
			ans = rowsetsObject.getRowsetList().get(0).getRowApiList();
		}
		return ans;
	}
	
	private <T extends RowAPI > Class<T> getRowAPIClass(String className, LogServices log) {
		Class<T> c = null;
		try {
			// The response class is a simple name resolved in the DBRsponse package, for example
			// "FileRow" becomes com.sydalia.storage.agent.adaptors.DBRsponse.FileRow. When the
			// class is not found, the lookup is logged and null is returned.
			c = (Class<T>) Class.forName("com.sydalia.storage.agent.adaptors.DBRsponse." + className);
		} catch (ClassNotFoundException e) {
			log.log(1, "7990018", new Object[] { "com.sydalia.storage.agent.adaptors.DBRsponse." + className });
		}
		return c;
	}
}
