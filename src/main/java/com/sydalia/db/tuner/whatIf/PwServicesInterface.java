/*
 * Declares population reads, either as result objects or as a RowSet count, driven by properties
 * and an optional override statement name, plus writing results back, each using the shared
 * TechnologyServices.
 */
package com.sydalia.db.tuner.whatIf;

import com.sydalia.db.dblayer.RowSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public interface PwServicesInterface {


	ArrayList<ResultsInterface> getPopulation(TechnologyServices wiServices, Properties pwPopulationProps,
			String overrideQuerySqlStmtName) throws Exception;
	RowSet getPopulationCount(TechnologyServices wiServices, Properties pwPopulationProps, String overrideQuerySqlStmtName) throws Exception;
	void writeToPW(TechnologyServices wiServices, ArrayList<ResultsInterface> resultsList, Hashtable args, Properties props) throws Exception;


}
