/*
 * Lazily loads an XML hints dictionary once and serves hint text by query type and table. Each
 * child of the root supplies table, query-type and hintText attributes, which are stored in a
 * two-level map: query type first, then the key "table_queryType". The lookups rebuild the same
 * key. Parse errors are logged and leave the map empty, so lookups return null instead of
 * throwing.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Manages the hints dictionary file.
 * Use it to select hint strings to be added to an sqlQuery.
 */
public class HintsDictionarySingleton {

    private static HintsDictionarySingleton hintsDict = null;
    private HashMap m_hintsMap;

    /**
     * The first call builds and loads the instance, and later calls reuse it.
     */
    public static HintsDictionarySingleton getInstance() throws InsightException {
        if (hintsDict == null) {
                hintsDict = new HintsDictionarySingleton();
        }
        return hintsDict;
    }

    private HintsDictionarySingleton() throws InsightException {

        try {
            m_hintsMap = new HashMap();
            loadDictionary();
        } catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010143"), e);
        }
    }

    private void loadDictionary() throws JDOMException, IOException {

        try {

            Document doc = null;

            try {
                String hintsDictionaryFileName = PsiConstants.HINTS_DICTIONARY_FILE;
                SAXBuilder builder = new SAXBuilder();
                // do not resolve external entities
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                doc = builder.build(new FileInputStream(hintsDictionaryFileName));

            } catch (Exception e) {
                // Returning here leaves m_hintsMap empty, so getHint and getAllHintsForQuery
                // return null for every query type.
                PsiLog.logError(new PsiLogMsg("Error parsing hints-dictionary.xml file."), e);
                return;
            }

            List rows = doc.getRootElement().getChildren();

            for (Iterator i = rows.iterator(); i.hasNext();) {
                Element row = (Element) i.next();

                String tableName = row.getAttributeValue("table"); 
                String queryType = row.getAttributeValue("query-type");
                
                // For example, table EVENTS with query type summary gives "EVENTS_summary". A
                // missing attribute becomes the text "null" in the key, and a later row with the
                // same key overwrites the earlier hint.
                String key = tableName + "_" + queryType;
                String hint = row.getAttributeValue("hintText");
                
                if (m_hintsMap.get(queryType) == null) {
                	m_hintsMap.put(queryType, new HashMap());
                }
                
                HashMap queryTypeMap = (HashMap) m_hintsMap.get(queryType);
                queryTypeMap.put(key, hint);
            }
            
        } catch (Exception e) {
            PsiLog.logError("hints-dictionary errors", e);
        }
        
    }

    /**
     * Returns the live map, so changes by the caller affect every later lookup.
     */
    public HashMap getHintsMap() {
    	return m_hintsMap;
    }

    public String getHint(String queryType, String table) {
    	
    	HashMap queryTypeMap = (HashMap) m_hintsMap.get(queryType);

    	if (queryTypeMap == null) {
    		return null;
    	}
    	
    	String key = table + "_" + queryType; 
    	String hint = (String) queryTypeMap.get(key); 
    	
    	return hint;
    }
    
    /**
     * Hints are joined with single spaces in fromList order, and tables without a hint are
     * skipped. With tables A and B holding h1 and h2, the result is "h1 h2". It returns null when
     * the query type is unknown or no table matches. fromList entries must be Strings.
     */
    public String getAllHintsForQuery(String queryType, ArrayList fromList) {

    	HashMap queryTypeMap = (HashMap) m_hintsMap.get(queryType);
    	
    	if (queryTypeMap == null) {
    		return null;
    	}
    	
    	String retHints = null;
    	Iterator iter = fromList.iterator();
    	while (iter.hasNext()) {
    		String tableName = (String)iter.next();
    		String key = tableName + "_" + queryType; 
    		String currentHint = (String) queryTypeMap.get(key);
    		if (currentHint != null) {
    			retHints = (retHints == null) ? currentHint : retHints + " " + currentHint; 
    		}
    	}
    	
    	return retHints;
    }
}
