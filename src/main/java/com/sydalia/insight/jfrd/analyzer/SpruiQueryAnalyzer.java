/*
 * Query analyzer for SPRUI sources. It strips the SPRUI suffix before filling the ~tech~ pattern,
 * and it picks a context analyzer based on the data query's name.
 */
package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.InsightRequest;

public class SpruiQueryAnalyzer extends QueryAnalyzer {

    public SpruiQueryAnalyzer(InsightRequest insightRequest, int sequenceNumber) {
        super(insightRequest, sequenceNumber);
    } // Constructor

    protected void setDictionaryPatterns()throws InsightException{

    	// "WWWEB_SPRUI" gives indexOf 6, so substring(0,5) yields "WWWEB". A source without
    	// "SPRUI" makes the end index negative and throws. The currSource field itself is
    	// overwritten.
    	currSource = currSource.substring(0,currSource.indexOf("SPRUI") - 1);
        
        sqlQuery.replaceQueryPattern("~tech~",currSource);
        
    } // setDictionaryPatterns
    
    /**
     * Add context to the query
     */
    protected void setContext()throws InsightException{
    	
        String queryName = currQuery.getQueryName();
        
    	// Only "instances_table" and "general_tree" use the tree-nodes context. Both branches pass
    	// sequence number 0.
    	if(!queryName.equals("instances_table") &&
    	   !queryName.equals("general_tree"))
    		new SpruiContextAnalyzer(insightRequest,0,currQuery,currSource).setContext(sqlQuery);
    	else
    		new SpruiTreeNodesContextAnalyzer(insightRequest,0,currQuery,currSource).setContext(sqlQuery);
    	
    	
    } // setContext
    
} // SpruiQueryAnalyzer
