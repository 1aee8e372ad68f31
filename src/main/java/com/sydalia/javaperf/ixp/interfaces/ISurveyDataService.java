package com.sydalia.javaperf.ixp.interfaces;

import com.sydalia.javaperf.ixp.ConnectException;

import java.util.List;

/**
 * This service provides a common interface for the Client to talk to the Server
 * when the ISurveyData is needed.
 */
public interface ISurveyDataService {
	/**
	 * Sends the list of instrumentation changes for the queried JVM and returns the result, which
	 * may carry the changes with their success flags.
	 */
	public ISurveyQueryResult applyInstrumentationChanges(List instrumentationChanges, ISurveyDataQuery query) throws ConnectException;
	/**
	 * Clears the survey counters for the target of the query.
	 */
	public ISurveyQueryResult clearAllSurveyCounters(ISurveyDataQuery query) throws ConnectException;
	public ISurveyQueryResult querySurveyData(ISurveyDataQuery query) throws ConnectException;
}
