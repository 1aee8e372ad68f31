package com.sydalia.alerts.settings.handlers;

import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;
import org.jdom.Element;

/**
* The Update Handler handles update requests arrived from the UI.
* sequence of actions:
* 1. absorb the relevant changes to the DB
* 2. build the UI response
* 3. distribute the request to the involved proxies
* target methods: absorb, buildResponse and distributeToProxies.
* 
**/
public abstract class AlertsGUIRequestUpdateHandler  extends AlertsGUIRequestBasicHandler {
	
	/**
	 * Each Update-Handler is must to define a method that distribute the update request to the proxies when needed. 
	 * In cases of source request to proxy request transformation need to be done, 
	 * this transformation is performed in method "prepareProxyRequestDocument"
	 * @throws PssInternalException
	 */
	public abstract void distributeToProxies() throws PssInternalException;
	
	/**
	 * Each Update-Handler is "must" to define a method that builds the response to GUI.
	 * @param response
	 * @throws PssInternalException
	 */
	public abstract void buildResponse(JaxbRowset response) throws PssInternalException;   
	
	/**
	 * Each Update-Handler is "must" to define a method that absorbs the relevant changes to the DB.
	 * @param rowset
	 * @throws PssInternalException
	 */
	public abstract void absorb(JaxbRowset rowset) throws PssInternalException;
	
	/**
	 * Each Update-Handler is "must" to define a method that prepared document to be sent to proxy - the document with the reformatted request(in case of a reformat)
	 * @throws PssInternalException
	 */
	protected abstract Document prepareProxyRequestDocument() throws PssInternalException;
	
	/**
	 * Wraps a copy of the request element under a root named "GUI" together with the user id, so
	 * edits to the proxy document do not alter the original request.
	 */
	protected Document prepareInitialProxyRequestDocument(){
		Element rootElement = new Element("root");
        rootElement.setAttribute("name", "GUI"); 
        Element userElement = new Element("user");
        
        userElement.setAttribute("id",String.valueOf(getUserId()));
       
        Element requestElement = (Element)(getRequestElement()).clone(); 
        rootElement.addContent(userElement);
        rootElement.addContent(requestElement);
        
        return new Document(rootElement);
    }

	
	/**
	 * Order matters: changes are saved to the DB first, then the GUI response is built, and
	 * proxies are notified last.
	 */
	@Override
	public void handle(JaxbRowset responseRowset) throws PssInternalException {
		
			absorb(responseRowset);
			buildResponse(responseRowset);			
			//send the request to proxies
			distributeToProxies();
	}
	
}
