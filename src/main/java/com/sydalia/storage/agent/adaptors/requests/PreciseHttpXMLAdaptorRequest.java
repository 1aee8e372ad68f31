/*
 * HTTP adaptor request whose body is a JDOM XML document, held by reference together with the row
 * class and settings flag from the base.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.logger.AspectLogger;

import org.jdom.Document;

public class PreciseHttpXMLAdaptorRequest extends PreciseHttpAdaptorRequest {


	private Document requestDoc;
	
	public <T extends RowAPI> PreciseHttpXMLAdaptorRequest(String requestCode, Document requestDoc, Class<T> clazz,
			boolean isSettings, AspectLogger.LoggerType loggerType, String loggerIdentifier){
		super(requestCode, clazz, isSettings, loggerType, loggerIdentifier);
		this.requestDoc=requestDoc;
	}
	/**
	 * Returns the same Document instance, so changes made to it alter this request.
	 */
	public Document getRequestDoc() {
		return requestDoc;
	}
	
	public void setRequestDoc(Document requestDoc) {
		this.requestDoc=requestDoc;
	}
}
