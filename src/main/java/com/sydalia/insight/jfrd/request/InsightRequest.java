/*
 * Base for a parsed insight request: holds the header, its list of queries and an error, and
 * leaves the actual handling to subclasses. checkValidity validates the header and each query and
 * derives the correlation flag, so doWeUseCorolation is only meaningful after it has run. The
 * remaining methods look up queries by name or id, test the correlation mode, and build time
 * ranges from the header, widening the start for some averaging queries.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.TimeUtils;
import com.sydalia.insight.globalParams.Env;
import com.sydalia.insight.globalParams.EnvDefaults;
import com.sydalia.insight.jfrd.response.ResponseError;
import com.sydalia.insight.shared.SmartuneConstants;

import java.util.Iterator;
import java.util.List;

public abstract class InsightRequest {
	/**
	 * Query names containing either of these substrings get the earlier start in
	 * getTimeRangeValue(boolean, String).
	 */
	private static final String[] REQUESTS_FOR_ACCURACY_FIX = { "inline_avg_graph_SPRUI", "avg-breakdown-overtime-graph" };

	protected String requestType;

	protected Header header;

	protected List dataQueries;

	protected List notAvailableDataQueries;

	protected ResponseError responseError;

	protected boolean doWeUseCorolation;

	public abstract void handleInsightRequest() throws InsightException;

	public void checkValidity() throws InsightException {
		if (header != null) {
			header.checkValidity();

			if (dataQueries != null && dataQueries.size() > 0) {
				for (Iterator it = dataQueries.iterator(); it.hasNext();) {
					// Predefined requests carry TransactionQuery objects in dataQueries and every
					// other type carries DataQuery, so requestType decides the cast.
					if (requestType.equals("predefined-request")) {
						((TransactionQuery) it.next()).checkValidity();
					} else {
						((DataQuery) it.next()).checkValidity();
					}
				}
			}

			// Reset on every check so that a header no longer in SMT mode clears the flag.
			doWeUseCorolation = false;

			if (header.getCorolationMod().equals("SMT"))
				doWeUseCorolation = true;

		}
	}

	public String getRequestType() {
		return requestType;
	}

	public Header getHeader() {
		return header;
	}

	public List getdataQueries() {
		return dataQueries;
	}
	
	public List getNotAvailableDataQueries() {
		return notAvailableDataQueries;
	}

	/**
	 * Returns the first query whose name equals queryId, or null; every element is cast to
	 * DataQuery, so this suits only non-predefined requests.
	 */
	public DataQuery getDataQuery(String queryId) {

		for (Iterator it = dataQueries.iterator(); it.hasNext();) {
			DataQuery query = (DataQuery) it.next();
			if (query.getQueryName().equals(queryId))
				return query;
		}

		return null;
	}
	
	/**
	 * Counterpart of getDataQuery for predefined requests, matching on request id instead of query
	 * name.
	 */
	public TransactionQuery getTransactionQuery(String queryId) {

		for (Iterator it = dataQueries.iterator(); it.hasNext();) {
			TransactionQuery query = (TransactionQuery) it.next();
			if (query.getRequestId().equals(queryId))
				return query;
		}

		return null;
	}

	public boolean doWeUseCorolation() {
		return doWeUseCorolation;
	}

	/**
	 * checks if the header's correlation mode is TAC
	 * @return true if the correlation mode is TAC, false also when it cannot be determined
	 */
	public boolean isTac() {
		try {
			return SmartuneConstants.getInstance().isTac(header.getCorolationMod());
		} catch (InsightException e) {
			return false;
		}
	}

	/**
	 * checks if the header's correlation mode is SPRUI
	 * @return true if the correlation mode is SPRUI, false also when it cannot be determined
	 */
	public boolean isSprui() {
		try {
			return SmartuneConstants.getInstance().isSprui(header.getCorolationMod());
		} catch (InsightException e) {
			return false;
		}
	}
	
	public boolean isOverTimeExist(){

		for (Iterator it = dataQueries.iterator(); it.hasNext();) {
			DataQuery query = (DataQuery) it.next();
			if (query.getIsOverTime())
				return true;
		}
		return false;
	}
	
	/**
	 * Copies from and to into a new TimeRange, taking the header's over-time range when the header
	 * reports one and the main range otherwise.
	 */
	public TimeRange getTimeRangeValue(){
		
		TimeRange tr = new TimeRange();;
		if(getHeader().isOverTimeExist()){
			tr.setFrom(getHeader().getOverTimeRange().getFrom());
			tr.setTo(getHeader().getOverTimeRange().getTo());
		}
		else{
			tr.setFrom(getHeader().getTimeRange().getFrom());
			tr.setTo(getHeader().getTimeRange().getTo());
		}
		
		
		return tr;
	}
	public TimeRange getTimeRangeValue(boolean isOverTime, String aQueryName){
		
		TimeRange tr = new TimeRange();;
		if(isOverTime){
			tr.setFrom(getHeader().getOverTimeRange().getFrom());
			tr.setTo(getHeader().getOverTimeRange().getTo());
		}
		else{
			tr.setFrom(getHeader().getTimeRange().getFrom());
			tr.setTo(getHeader().getTimeRange().getTo());
		}
		
		// The start is pulled back only for matching query names at summary level S, and only when
		// both thresholds are configured, since -1 marks a setting as unset. With 4 slices the
		// start moves back 30 * 1000 * 4 = 120000 ms; a failed date conversion is logged and the
		// range keeps its original start.
		if (isEligibleForAccuracyFix(aQueryName)) {
			String summary = getHeader().getSummaryLevel();
			if (summary != null && summary.equals("S")) {
				float activeDurationThreshold = Env.get("stc.sts-active-duration-threshold", -1F);
				float completedDurationThreshold = Env.get("stc.sts-data-accuracy-threshold", -1F);
				if (activeDurationThreshold != -1F && completedDurationThreshold != -1F) {
					try {
						int numberOfSlicesToUse = Env.get("stc.sts-number-of-previous-slices-to-use-in-avg-fix", EnvDefaults.STS_NUMBER_OF_PREVIOUS_SLICES_TO_USE_IN_AVG_FIX);
						long precedingSlice = TimeUtils.getLongTime(tr.getFrom()) - (30 * 1000 * numberOfSlicesToUse);
						tr.setFrom(TimeUtils.getDateString(precedingSlice));
					} catch (InsightException e) {
						PsiLog.logError("3010121", e);
					}
				}
			}
		}
		return tr;
	}
	
	/**
	 * Substring match, so a name such as x_avg-breakdown-overtime-graph_2 qualifies.
	 */
	private boolean isEligibleForAccuracyFix(String aQueryName) {
		for (String s : REQUESTS_FOR_ACCURACY_FIX) {
			if (aQueryName.contains(s)) {
				return true;  
			}
		}
		return false;
	}
	
	public ResponseError getResponseError() {
		return responseError;
	}
	
}
