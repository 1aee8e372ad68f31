package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ExecutionContext;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.sap.bi.pw.TimeFrameCalculator;
import com.sydalia.sap.bi.rfc.SapInfoService;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is an abstract class that represents the launching parameters
 * that were sent by the client.
 * The parameters are kept in a HashMap, with the name of the
 * parameter as the key String, and the parameter value as the value String.
 * 
 * An LaunchParameters instance can be transfered from the client to the server
 * using a String of parameters. The string format is in the following pattern:
 *   Name1=STR1;Name2=STR2;...
 * Where Name1 is a name of a parameter, STR1 is the value of it, Name2 is
 * the name of another parameter.
 * 
 * Each set of Name=Value parameters is delimited with a ; (semicolon). 
 *
 */
public abstract class LaunchParameters
{
	
	

	// the starting point of the time frame
	protected Date startDate;
	
	// the ending point of the time frame
	protected Date endDate;
	
	// the summary level of the time frame
	protected String summaryLevel;
	
	//The launch code that reflects the type of the launch
	protected int launchCode;
	
	// SAP System ID
	protected String sapSid;

    protected String environmentID;

	protected String apptierID;

    protected HashMap<String, String> params;

    private String infoPackageName;
    
    private String infoPackageTechName;
    
    private String processChainName;
    
    private String processChainTechName;

	/**
	 * This method creates a {@link LaunchParameters} instance
	 * from the parameters that are given.
	 * 
	 * @param params
	 *            The parameters received from the client.
	 * 
	 * @throws {@link SapBiException}
	 *             In case the info package or process chain details
	 *             can't be retrieved.
	 */
	public LaunchParameters(Parameters params) throws SapBiException {

		// The dates and summary level set here feed TimeFrameCalculator in getI3LaunchingString;
		// the constructor does not check them for null.
		this.startDate = params.getJobStart();
		this.endDate = params.getJobEnd();
		this.summaryLevel = params.getTimeFrameSummaryLevel();
		this.sapSid = params.getSapSID();
		
		this.apptierID = params.getApptierId();
        this.environmentID = params.getEnvId();
        
        //Execution context
        ExecutionContext context = new ExecutionContext(params);
        
        this.infoPackageTechName = context.getVariant();
        // The InfoPackage lookup uses the technical name taken from the context just above, so the
        // two lines must stay in this order.
        this.infoPackageName = SapInfoService.getInfoPackageName(params, infoPackageTechName);
        
        this.processChainTechName = context.getProcessChainName();
        this.processChainName = SapInfoService.getProcessChainDescription(params);
		        
		// The map starts empty; subclasses fill it afterwards through parseParameters.
		this.params = new HashMap<String, String>();
	}

	/**
	 * This method creates an empty {@link LaunchParameters} instance
	 * with the given launch code.
	 * 
	 * @param launchCode
	 *            The code of the specific launch
	 */
	public LaunchParameters(int launchCode) {
		this.params = new HashMap<String, String>();
		this.launchCode = launchCode;
	}

	/**
	 * This method creates a hash map of launch parameters
	 * from a string of parameters. The string contains the list
	 * of the parameters that were sent by the client, as
	 * Name1=Value1;Name2=Value2;...
	 * 
	 * @param launchParamsToParse
	 *            The string chain of name=value parameters.
	 * @throws {@link SapBiException}
	 *             In case the string doesn't represent the LaunchParameters
	 *             object.
	 */
	protected void parseParameters(String launchParamsToParse)
			throws SapBiException {
		// A trailing ';' produces no extra token, but an empty string yields one empty token with
		// no '=' and so throws. Only the first '=' splits, so "A=x=y" stores "x=y" under A.
		String[] tokens = launchParamsToParse
				.split(LaunchConstants.PARAMETERS_DELIMITER);

		for (int i = 0; i < tokens.length; i++) {
			int equalSignIndex = tokens[i].indexOf('=');

			if (equalSignIndex != -1) {
				String paramName = tokens[i].substring(0, equalSignIndex);
				String paramValue = tokens[i].substring(equalSignIndex + 1);
				if (paramName.equals(LaunchConstants.LAUNCH_TYPE)) {
					// A non-numeric LaunchType throws NumberFormatException, not SapBiException.
					// Repeated names keep the last value.
					this.launchCode = Integer.parseInt(paramValue);
				} else {
					this.params.put(paramName, paramValue);
				}
			} else {
				throw new SapBiException("Illegal launch parameters format.");
			}
		}
	}

	/**
	 * This method returns a String that represents
	 * the launching parameters in the following format: Name1=Value1;Name2=Value2;...
	 * This format can be parsed by the {@link #parseParameters(String)} method.
	 *  
	 * @return String represented the chain of the parameters
	 */
	@Override
	public String toString() {
		StringBuffer paramsChain = new StringBuffer(
				LaunchConstants.LAUNCH_TYPE);
		paramsChain.append('=');
		paramsChain.append(this.launchCode);
		Iterator<Map.Entry<String, String>> itParams = 
			this.params.entrySet().iterator();

		while (itParams.hasNext()) {
			Map.Entry<String, String> entry = itParams.next();
			String value = entry.getValue();
			// Entries with null values are left out, so a parse of this output never brings them
			// back as keys.
			if (value != null) {
				paramsChain.append(LaunchConstants.PARAMETERS_DELIMITER);
				paramsChain.append(entry.getKey());
				paramsChain.append('=');
				// Keys and values are not escaped, so a value containing ';' or '=' will not
				// survive a round trip through parseParameters.
				paramsChain.append(value);
			}
		}
		return paramsChain.toString();
	}

	/**
	 * This method returns the i3 prefix of the URL
	 * 
	 * @return The i3 prefix of the URL
	 * @throws SapBiException 
	 */
	public String getI3LaunchingString() throws SapBiException
	{
		String launchingString = "";
		
		// calculate the time frame details according to the job start and end times
		TimeFrameCalculator tfCalculator = new TimeFrameCalculator(this.startDate, this.endDate, this.summaryLevel);
		
		// generate the from and to of the time frame according to the calculator
		String fromTime = SapBiUtil.parseLong2DateString(tfCalculator.getStartTimeFrame());
		String toTime = SapBiUtil.parseLong2DateString(tfCalculator.getEndTimeFrame());
		
		// change the summary level of the entity according to the time details of the time frame
		this.summaryLevel = tfCalculator.getSummaryLevel();
		
		// The from/to/summary-level fragment is URL-encoded as a whole, so its '<', '>' and '/' …
		// of these only '<' and '>' become %3C and %3E, while '/' stays as it is.
		launchingString = "/i3/launch.htm?u=1&tf=" +
				LaunchConstants.convertText(
						"<from>" + fromTime + "</from>" +
						"<to>" + toTime + "</to>" +
						"<summary-level>" + summaryLevel + "</summary-level>");

		return launchingString;
	}

	public String getSapSID() {
		return this.sapSid;
	}
	
	/**
	 * This method sets the SAP system id of the launch.
	 * 
	 * @param sapSid
	 */
	public void setSapSID(String sapSid)
	{
		this.sapSid = sapSid;
	}
	
	/**
	 * This method returns the specific launch code
	 * of the launch that matches one of the
	 * launching types.
	 * 
	 * @return The launch code
	 */
	public int getLaunchCode() {
		return launchCode;
	}
	
	/**
	 * This method sets the launch code
	 * 
	 * @param launchCode
	 */
	public void setLaunchCode(int launchCode)
	{
		this.launchCode = launchCode;
	}
	
	/**
	 * This method returns the job start time
	 * 
	 * @return Job start {@link Date}
	 */
	public Date getJobStart()
	{
		return this.startDate;
	}
	
	/**
	 * This method returns the job end time
	 * 
	 * @return Job end {@link Date}
	 */
	public Date getJobEnd()
	{
		return this.endDate;
	}	
	
	/**
	 * This method returns the summary level of the launch
	 * 
	 * @return The summary level of the launch
	 */
	public String getSummaryLevel()
	{
		return this.summaryLevel;
	}
	
	/**
	 * This method sets the summary level of the launch
	 * 
	 * @param summaryLevel
	 */
	public void setSymmaryLevel (String summaryLevel) {
		this.summaryLevel = summaryLevel;
	}

    public String getEnvironmentId()
    {
        return this.environmentID;
    }

    public void setEnvironmentId(String environmentID)
    {
        this.environmentID = environmentID;
    }

    public String getAppTierId()
    {
        return this.apptierID;
    }

    public void setAppTierId(String apptierID)
    {
        this.apptierID = apptierID;
    }
    
    public String getInfoPackageName()
    {
        return this.infoPackageName;
    }
    
    public String getInfoPackageTechName()
    {
        return this.infoPackageTechName;
    }
    
    public String getProcessChainName()
    {
        return this.processChainName;
    }
    
    public String getProcessChainTechName()
    {
        return this.processChainTechName;
    }

}
