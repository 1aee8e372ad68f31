package com.sydalia.javaperf.ixp.interfaces;

import java.util.List;

/**
 * The result of a survey query: the returned results, the index of the first
 * returned result and the total number of results, so that the results can be
 * paged through.
 */

public interface ISurveyQueryResult {
	/**
	 * Same value as the invocation type constant of ISurveyData, for use with
	 * getInstrumentationTypes.
	 */
	final static String TYPE_INVOCATION = ISurveyData.INVOCATION_TYPE;
	
	public long getLastServerQueryTimeStamp();
	public void setInstrumentationChanges(List instrumentationChanges);
	public List getInstrumentationChanges();
	public List getInstrumentationTypes(String type, String uId);
	public int getNumberOfResultsReturned();
	public void setResults(List results);
	public List getResults();
	public void setStartResultIndex(int startResultIndex);
	public int getStartResultIndex();
	public void setTotalResultCount(int totalResultCount);
	public int getTotalResultCount();
	public Object clone();
}
