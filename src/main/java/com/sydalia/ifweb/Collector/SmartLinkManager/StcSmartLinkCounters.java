/*
 * Holds three record counts that StcSmartLinkAPI increments directly through package access, and
 * prints them one per line.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.E2EConstants;

public class StcSmartLinkCounters
{
	long numOfServerSideRecords;
	long numOfClientSideRecords;
	long numOfTopNRecords;
	
	public StcSmartLinkCounters()
	{
		// The fields already start at zero, so this call just keeps creation and clearing on the
		// same path.
		reset(); 
	}
	
	public void reset()
	{
		this.numOfServerSideRecords = 0;
		this.numOfClientSideRecords = 0;
		this.numOfTopNRecords = 0;
	}
	
	@Override
	public String toString()
	{
		return "Server side records passed = " + numOfServerSideRecords + E2EConstants.NEW_LINE_STR +
			"Client records passed = " + numOfClientSideRecords + E2EConstants.NEW_LINE_STR +
			"Top N records passed= " + numOfTopNRecords + E2EConstants.NEW_LINE_STR;
	
	}
}
