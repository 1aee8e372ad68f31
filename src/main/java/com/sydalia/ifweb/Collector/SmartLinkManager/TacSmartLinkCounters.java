/*
 * Three record counters with a reset and a one-line-per-counter text form; the constructor starts
 * them at zero through reset.
 */
package com.sydalia.ifweb.Collector.SmartLinkManager;

import com.sydalia.end2end.shared.E2EConstants;

public class TacSmartLinkCounters
{
	/**
	 * Package-private, so other classes in this package update the counts directly.
	 */
	long numOfServerSideRecords;
	long numOfClientSideRecords;
	long numOfErrors;

	public TacSmartLinkCounters()
     {
		reset();
     }

     public void reset()
     {
    	 numOfServerSideRecords = 0;
    	 numOfClientSideRecords = 0;
    	 numOfErrors = 0;
     }

     public String toString()
     {
    	 StringBuilder sb = new StringBuilder();
    	 sb.append("Server side records passed through = ").append(this.numOfServerSideRecords).append(E2EConstants.NEW_LINE_STR);
    	 sb.append("Client side records passed through = ").append(this.numOfClientSideRecords).append(E2EConstants.NEW_LINE_STR);
    	 sb.append("Parsing errors = ").append(this.numOfErrors);

    	 return sb.toString();
     }
}
