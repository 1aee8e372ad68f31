package com.sydalia.ifweb.focalpoint.webdialogs.ConfigDialogs;

import com.sydalia.ifweb.Shared.ConfigurationManager.ApptierEnvPair;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.shared.util.string.IgnroeCaseComparator;
import com.sydalia.shared.util.logger.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds the single-column apptier list for the selected environment, with "All" prepended.
 */
public class ApptierListBuilder extends AbstractInfoBuilder {
		
	
	public ApptierListBuilder(Element requestElement, Logger logger) throws Exception {
		super(requestElement, logger);
	}

	public Document handleApptiersRequest(){
		Document responseDoc = new Document();
    	// The request must carry an env child; a missing one yields null and buildApptierSet then
    	// throws NullPointerException.
    	String selectedEnvName = requestElement.getChildText("env");  //get the environment from the request
    	//build the appTiers list, sort it. Using List interface in order to add the 'All' option
    	List<String> sortedApptiersList = new LinkedList<String>(buildApptierSet(selectedEnvName));
    	Collections.sort(sortedApptiersList, new IgnroeCaseComparator());
    	// "All" is added after sorting so it stays first no matter how it would sort.
    	sortedApptiersList.add(0, "All");  //add the 'All' option in the beginning of the list
    	
    	ConfigDialogUtils.buildSingleColumnResposeFromList(sortedApptiersList, responseDoc, requestElement, "APPTIER_NAME");    	
    	
    	return responseDoc;
	}
	
	/**
	 * Builds a set containing apptier names of instances that conform to the selected environment.
	 * if the selected environment is 'All', the method will add all of the instance's apptiers to
	 * the set. 
	 * @param selectedEnvName
	 * @return
	 */
	private HashSet<String> buildApptierSet(String selectedEnvName){
    	HashSet<String> apptierSet = new HashSet<String>();
    	
    	 // compile the list of instances
	    Iterator<WebInstanceInfo> instIter = webInstancesManager.getInstances().iterator();	
		
	    // An env of "All", in any case, means no environment filter.
	    boolean isEnvSelected = !(selectedEnvName.equalsIgnoreCase("All")); 
	    
	    while (instIter.hasNext()){
			WebInstanceInfo instInfo = instIter.next();
		    Iterator<ApptierEnvPair> appEnvIter = instInfo.getApptierEnvSet().iterator();
		    while (appEnvIter.hasNext()){
		    	ApptierEnvPair appEnvPair = appEnvIter.next();
		    	String instEnv = appEnvPair.getEnvName();
		    	String instApptier = appEnvPair.getApptierName();
		    	if (!isEnvSelected){
		    		apptierSet.add(instApptier);
		    	}else{
		    		// The environment match ignores case, but apptier names are kept as given, so
		    		// names differing only in case both appear.
		    		if (instEnv.equalsIgnoreCase(selectedEnvName)){
		    			apptierSet.add(instApptier);
		    		}
		    	}
		    }
		}//while
	    
	    return apptierSet;
	}

}
