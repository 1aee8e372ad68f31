/*
 * Carries the outcome of a findings request: an error code and the list of finding results. The
 * default constructor leaves both null, and the list is kept as the reference passed in, not
 * copied.
 */
package com.sydalia.tpm.findings;

import java.util.List;

public class FindingsResponseData
{
	protected String errorCode;
	protected List<FindingResult> findingsResultList;
	
	public FindingsResponseData()
	{
		this.errorCode = null;
		this.findingsResultList = null;
	}

	public FindingsResponseData(String errorCode, List<FindingResult> findingsResultList)
	{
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
