package com.sydalia.insight.shared.stc;

/**
 * A record of an invocation.
 * It provides methods for extracting the needed information from the record.
 *
 */
public interface SmartlinkSummaryDNJERecord
{
    /** Get invocation request start time */
    public double StcGetStartTime ();

    /** Get invocation request stop time */
    public double StcGetEndTime();

    /** Get the incoming Coloring (client details) */
	public String StcGetIncomingColoring();

    /** Get the current specific activity type Addition (i.e. Asynchronous, Recursive)*/
    public String StcGetCurrentActivityAddition();

    /** Get the activity text */
    public String StcGetActivityText();

    /** Get the specific invocation information */
	public String StcGetInvocationSpecificParameters();

    /** Get URL ID */
	public String StcGetUrlId();

    /** Get URL Text */
	public String StcGetUrlText();

    /** Get invoked record hierarchy. */
    public Object[] StcGetInvokedActivities();
}
