/*
 * Holds the outcome of FindingsEngine.calculate. On success the error code is null and the list
 * holds the sorted results. When a query timed out or was cancelled, the error code is set and the
 * results list is null.
 */
package com.sydalia.j2ee.focalpoint.findings;

import java.util.List;

/**
 * Object for transferring the relevant findings response data. 
 */

public class FindingsResponseData{
	
	protected String errorCode;
	protected List<FindingResult> findingsResultList;
	
	public FindingsResponseData(){  
		this.errorCode = null; 
		this.findingsResultList = null;  
    }
	
	public FindingsResponseData(String errorCode, List<FindingResult> findingsResultList){
		this.errorCode = errorCode;
		this.findingsResultList = findingsResultList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<FindingResult> getFindingsResultList() {
		return findingsResultList;
	}

	public void setFindingsResultList(List<FindingResult> findingsResultList) {
		this.findingsResultList = findingsResultList;
	}
}
