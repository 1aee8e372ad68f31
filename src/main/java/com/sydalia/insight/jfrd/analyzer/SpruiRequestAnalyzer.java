package com.sydalia.insight.jfrd.analyzer;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.Source;

import java.util.List;

public class SpruiRequestAnalyzer extends RequestAnalyzer {

    public SpruiRequestAnalyzer(InsightRequest insightRequest, int sequenceNumber)
            throws InsightException {
        super(insightRequest, sequenceNumber);
    } // Constructor

    protected QueryAnalyzer getQueryAnalyzer(){
        return new SpruiQueryAnalyzer(insightRequest,sequenceNumber);
    } // getQueryAnalyzer
    
    protected List setSources()throws InsightException{

        //the sources (databases) to get the data from 
        List currQueryFromList = currQuery.getQuery().getFromClause();
        
        //if the currQueryFromList contains WWWEB_WWINS_SPRUI Look in the dictionary for WWEB prepreties
        if(currQuery.getQuery().existsInFromList("WWWEB_WWINS_SPRUI")){
            
            int sourceIdx = currQuery.getQuery().sourceIndexInFromList("WWWEB_WWINS_SPRUI");
             ((Source)(currQueryFromList.get(sourceIdx))).setObject("WWWEB_SPRUI");
            
        }//if(currQuery.getQuery().existsInFromList("WWWEB_WWINS_SPRUI"))
        
        return currQueryFromList;
    } // setSources
 
} // SpruiRequestAnalyzer
