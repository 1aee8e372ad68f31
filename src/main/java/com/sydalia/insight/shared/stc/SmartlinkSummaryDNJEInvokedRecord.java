package com.sydalia.insight.shared.stc;

/**
 * A record representing an invoked code block.
 * It provides methods for extracting the needed information from the record.
 *
 */
public interface SmartlinkSummaryDNJEInvokedRecord
{

    /** Get the invoked activity start time. */
	public double StcGetStartTime();

    /** Get the invoked activity stop time. */
    public double StcGetEndTime();

    /** Get the invoked activity addition*/
    public String StcGetCurrentActivityAddition();

    /** Get the invoked activity text */
	public String StcGetActivityText();

	/** Get the current invoked record Technology id */

	public String StcGetTechId();

	/** Get specific activity information */

	public String StcGetSpecificParameters();


}
