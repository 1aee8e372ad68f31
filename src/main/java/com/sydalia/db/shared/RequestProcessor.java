/*
 * Base for handlers of one parsed request: a subclass implements process, postProcess and
 * putXmlOutput, while this class keeps the parser, its request id and the logger. Its helpers read
 * a result tree. findRowsetElement picks the rowset whose id equals the request id, and
 * getAffectedRowsNum reads the affected-rows count under a rowset's rowset-info. Both throw
 * IllegalArgumentException when the expected element is missing.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;

import org.jdom.Element;

abstract public class RequestProcessor {
    protected RequestParser m_requestParser = null;
    protected String m_requestId = null;
    protected Logger m_logger;
        
    public RequestProcessor(RequestParser requestParser,Logger log){
    	m_logger = log;
    	m_requestParser = requestParser;
        // The id is read once here; the helpers use it to match rowsets and in their error
        // messages.
        m_requestId = requestParser.getRequestId();	
    }

    
    public abstract void process();
	public abstract void postProcess();
	public abstract void putXmlOutput(PrintStream out) throws IOException; // writes the XML output

	
	
	public RequestParser getRequestParser(){
		return m_requestParser;
    }

	
	/**
	 * Hook that subclasses may override; the base version does nothing.
	 */
	public void postReply() {
		// DO NOTHING by default		
	}
	

	
	protected int getAffectedRowsNum(Element rowsetElement) {

		Element rowsetInfoElement = rowsetElement.getChild("rowset-info");
		if (rowsetInfoElement == null) {
			throw new IllegalArgumentException("RequestProcessor:getAffectedRowsNum - did not find <rowset-info> for RequestId=" + m_requestId);
		}

		Element affectedRowsElement = rowsetInfoElement.getChild("affected-rows");
		if (affectedRowsElement == null) {
			throw new IllegalArgumentException("RequestProcessor:getAffectedRowsNum - did not find <affected-rows> for RequestId=" + m_requestId);
		}

		// The text must be a plain integer, otherwise parseInt throws NumberFormatException.
		return Integer.parseInt(affectedRowsElement.getText());
	}
	
	
	

	// find the <rowset> child element whose id matches this request id
	protected Element findRowsetElement(Element pwRowsetsElement) {
		Element foundRowsetElement = null;

		Iterator rowsetItr = pwRowsetsElement.getChildren("rowset").iterator();

		while (rowsetItr.hasNext()) {
			Element currRowsetElement = (Element) rowsetItr.next();
			String rowsetId = currRowsetElement.getAttributeValue("id");
			// The loop does not stop at a match, so when several rowsets share the id, the last
			// one is returned.
			if (rowsetId != null && rowsetId.equals(m_requestId)) {
				foundRowsetElement = currRowsetElement;
			}
		}
		if (foundRowsetElement == null) {
			throw new IllegalArgumentException("RequestProcessor:findRowsetElement - did not find <rowset> for myRequestId=" + m_requestId);
		}
		return foundRowsetElement;
	}

}
