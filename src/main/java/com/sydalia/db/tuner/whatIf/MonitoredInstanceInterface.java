/*
 * Declares pre, run and post steps, each given the shared TechnologyServices and an args table;
 * runWhatIf takes a result list and returns one.
 */
package com.sydalia.db.tuner.whatIf;

import java.util.ArrayList;
import java.util.Hashtable;

public interface MonitoredInstanceInterface {

	String preWhatIf(TechnologyServices whatIfServices, Hashtable args) throws Exception ;
	ArrayList<ResultsInterface> runWhatIf(TechnologyServices whatIfServices, ArrayList<ResultsInterface> whatIfOutput, Hashtable args) throws Exception;
	void postWhatIf(TechnologyServices whatIfServices, Hashtable args) throws Exception;
	

}
