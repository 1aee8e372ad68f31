/*
 * Runs HSQL queries and returns the reply as a JDOM Document. hsqlQuery sends a named predefined
 * query with parameters through an InfraQueriesBuilder, while hsqlFreeQuery sends query text to a
 * given server and port through a ClientRequestor and parses the returned stream. Both read the
 * queries timeout from ADConfig, so they need that configuration to load.
 */
package com.sydalia.autodiscovery;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jdom.Document;

public class ADUtil {

	/**
	 * ht must be non-null because it is passed on as the query parameters. Only RetrieverException
	 * becomes ADException; a failed ADConfig load surfaces as the unchecked ADRuntimeException.
	 */
	private static Document hsqlQuery(String queryName, Hashtable<String, String> ht) throws ADException {

	    Document xmlDoc = null;
	    	    
		try {

		InfraQueriesBuilder qb = new InfraQueriesBuilder("main", false);

		MetaDataBuilder mtbd = new MetaDataBuilder();
		// The long timeout is narrowed to int for the metadata.
		mtbd.setTimeout((int)ADConfig.getADConfig().getQueriesTimeout());
		                
		// Key and value text is built only when FINER logging is active, so normal runs skip the
		// loop.
		if(ADLogger.finerActive(ADLogger.focalLogger)) {

		    Enumeration<String> htEnum = ht.keys();
		    StringBuffer sb = new StringBuffer();
		    
		    while (htEnum.hasMoreElements()) {
		        String key = htEnum.nextElement();
		        sb.append("\nkey:(" + key + ") ");
		        sb.append("value:(" + ht.get(key) + ")");
		    }
		    
		    ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Running query:" + queryName + " with values:" + sb.toString(), null);
		    
		}
		                
		// Registers the named query under id "401" from psad_focal_predefine_queries.xml, with ht
		// as its parameter table.
		qb.addPredefinedInfra("401", queryName, null, null, "psad_focal_predefine_queries.xml", mtbd, ht, null);

		xmlDoc = qb.sendRequestToFocal();
        
		} catch (RetrieverException e) {
		    
		    throw new ADException("Unable to run HSQL query:" + queryName, ADException.GENERAL_PROBLEM, e);
		    
		}
        
		return(xmlDoc);

	}

    /**
     * timeout sets the query metadata, while the requestor uses the ADConfig queries timeout, so
     * the two can differ. The int cast keeps the low 32 bits: 3000000000 becomes -1294967296.
     */
    public static Document hsqlFreeQuery(String server, String port, String queryText, Hashtable<String, String> ht, long timeout) throws ADException {

        Document xmlDoc = null;
        
        try {
    
        InfraQueriesBuilder qb = new InfraQueriesBuilder("hsql", false);
    
        MetaDataBuilder mtbd = new MetaDataBuilder();
        mtbd.setTimeout((int)timeout);
                        
        if(ADLogger.finerActive(ADLogger.focalLogger)) {
        	
            Enumeration<String> htEnum = ht.keys();
            
            StringBuffer sb = new StringBuffer();
            
            while (htEnum.hasMoreElements()) {
                String key = htEnum.nextElement();
                sb.append("\nkey:(" + key + ") ");
                sb.append("value:(" + ht.get(key) + ")");
            }
            
            ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Running on server:" + server + " port:" + port + " query:" + queryText + " with values:" + sb.toString(), null);
            
        }
                        
        SiteConfigParms.manualUpdate("localhost", 0, "localhost");

        qb.addFreeQuery("freeQuery", queryText, mtbd, null);
        
        ClientData data = new ClientData(qb.toDocument());
        
        // A non-numeric port throws NumberFormatException here. The catch-all below turns it, and
        // any other failure including an ADConfig load error, into an ADException naming server,
        // port and query.
        ClientRequestor requestor = new ClientRequestor("pw-data-retrieve", server, Integer.parseInt(port));

        requestor.setTimeout((int)ADConfig.getADConfig().getQueriesTimeout());
        
        data = requestor.sendAndReceive(data);
        
        // The reply is read as a stream and parsed by XmlBuilder into the returned Document.
        InputStream is = data.getReturnedInputStream();
        
        XmlBuilder builder = new XmlBuilder(is);

        xmlDoc = builder.getDocument();
        
        } catch(Exception e) {
        
            throw new ADException("Unable to run HSQL query on server:" + server + " port:" + port + " query:" + queryText, ADException.GENERAL_PROBLEM, e);
            
        }
        
        return(xmlDoc);

    }

	/**
	 * Convenience overload with an empty parameter table, which also leaves the FINER log loop
	 * with nothing to print.
	 */
	public static Document hsqlQuery(String queryName) throws ADException {

		return(hsqlQuery(queryName, new Hashtable<String, String>()));
		
	}

}
