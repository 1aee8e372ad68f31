package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

/**
 * This class is an implementation of the {@link LaunchParameters}
 * class according to the special preferences of the SAP launching
 *
 */
public class SAPLaunchParameters extends LaunchParameters
{
	
	/**
	 * SAPLaunchParameters construction from the execution context of the job.
	 * 
	 * @param launchCode
	 *            The code of the specific launch
	 * @param context
	 *            The execution context holding the request, InfoPackage and job details
	 */
	public SAPLaunchParameters(int launchCode,
			ExecutionContext context) {
		// The one-argument parent constructor leaves the dates, SID and summary level null, so
		// getI3LaunchingString is given null dates for instances created this way.
		super(launchCode);
		this.params.put(LaunchConstants.REQUEST, context.getRequestId());
		this.params.put(LaunchConstants.INFOPACKAGE, context.getVariant());
		if (launchCode == LaunchConstants.SAP_SOURCE_SYS_JOB_LAUNCH_CODE) {
			// For source-system jobs the job name is derived from the request ID, "BI" +
			// requestId, and no job count is stored, so getJobcount returns null.
			this.params.put(LaunchConstants.JOBNAME, "BI" + context.getRequestId());
		} else {
			this.params.put(LaunchConstants.JOBNAME, context.getJobName());
			this.params.put(LaunchConstants.JOBCOUNT, context.getJobCount());
		}
	}
	
	/**
	 * This method creates a {@link SAPLaunchParameters} instance
	 * from the parameters that are given.
	 * 
	 * @param launchParamsToParse
	 *            The parameters of the launch as one string.
	 * @param params
	 *            The parameters received from the client.
	 * 
	 * @throws {@link SapBiException}
	 *             In case the string doesn't represent the LaunchParameters
	 *             object.
	 */
	public SAPLaunchParameters(String launchParamsToParse, Parameters params) 
		throws SapBiException
	{
		super(params);
		// parseParameters runs after the parent constructor, so its values override anything the
		// parent put into the map.
		this.parseParameters(launchParamsToParse);
	}
	
	/**
	 * This method returns the name of the job.
	 * 
	 * @return The name of the job
	 */
	public String getJobname() {
        return this.params.get(LaunchConstants.JOBNAME);
	}
	
	/**
	 * This method returns the count of the job.
	 * 
	 * @return The count of the job
	 */
	public String getJobcount() {
		return this.params.get(LaunchConstants.JOBCOUNT);
	}	

    /**
     * This method returns the info package name
     *
     * @return The info package name
     */
    public String getInfoPackage()
    {
        return this.params.get(LaunchConstants.INFOPACKAGE);
    }

	/**
	 * This method returns the request id of the job.
	 * 
	 * @return The request id
	 */
	public String getRequestId() {
		return this.params.get(LaunchConstants.REQUEST);
	}
}
