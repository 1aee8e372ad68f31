/*
 * Sets the contract FilterControl uses to drive a filter: call the retrieve method for an action,
 * then the matching perform method, which returns one of the four result codes. The getters expose
 * the raw response and the collector error text.
 */
package com.sydalia.ifweb.filterControl;

public interface IConnector
{
    /**
     * FilterControl maps these codes onto the printed +FAULT, +START, +STOP and +UNKNOWN tokens.
     */
    static final int FILTER_RES_FAULT = 0;
    static final int FILTER_RES_ON = 1;
    static final int FILTER_RES_OFF = 2;
    static final int FILTER_RES_UNKOWN = 3;

	public void retrieveStartData() throws Exception;
	public void retrieveStopData() throws Exception;
	public void retrieveStatusData() throws Exception;
	public int performStart() throws Exception;
	public int performStop() throws Exception;
	public int performStatus() throws Exception;
	public String getFilterResponse();
	public String getCheckResponeErrMsg();
	public boolean performJsCheck(String jsFileName, String jsTextToCompare, String containsStr) throws Exception;
}
