package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.filterControl.FilterControl;
import com.sydalia.ifweb.filterControl.IConnector;
import com.sydalia.ifweb.ivp.Result;

/**
 * This class used to perform check of the connection of KS/CS to the Filter<br>
 * 
 * It is responsible to retrieve all the relevant connection details for the given instance name
 * and perform the actual checking against the filter<br><br>
 * 
 *
 */
public abstract class CheckFilterStatus extends AbstractFunction 
{

    /** Used to indicate if this class is used to connect server side or KS */
    protected boolean isSSF;

    /**
     * Set by check(Object) and read by checkStatus() for logging, so it holds the last instance
     * checked.
     */
    protected String instanceName;
    protected IConnector connector;
    /**
     * Raw code from connector.performStatus(): 0 connection error, 1 up, 2 off, anything else
     * malformed.
     */
    protected int filterStatus;

	/**
	 * Constructor used to set the {@link #isSSF} flag
	 * @param isSSF
	 */
	public CheckFilterStatus(boolean isSSF)
	{
		this.isSSF = isSSF;
	}

	/**
	 * Always succeeds; the actual check needs an instance name
	 */
	@Override
	public Result check() 
	{
		// Without an instance name there is nothing to test, so this overload reports success.
		return processResult(true);
	}

	
	/**
	 * Returns the relevant result according to the input status code
	 * @return
	 */
	protected Result checkStatus() 
	{
		switch (filterStatus) 
		{
			// The connector's error text is both logged and returned as the "Ext" parameter.
			case 0: 		// Connection Error
												String error = connector.getCheckResponeErrMsg();
												String [] args = new String[] { instanceName, error };
												Logger.config("6570049", args);
												// processResult(false) sets this.result, which the
												// following lines add to; the call must come first.
												processResult(false);
												this.result.addParam("Ext", error);
												return this.result;
			case 1: 						// Filter is up
												Logger.config("6570036", instanceName);
												return processResult(true);
			case 2: 						// Filter is off
												args = new String[] { instanceName };
												Logger.config("6570037", args);
												processResult(false);
												this.result.addParam("Ext", "Filter is off");
												return this.result;
			default: 													// Filter response is malformed
												args = new String[] { instanceName };
												Logger.config("6570039", args);
												processResult(false);
												this.result.addParam("Ext", "Filter response is malformed");
												return this.result;
		}
	}

	/**
	 * Perform the check against a given instance name
	 */
	@Override
	public Result check(Object param) 
	{
		instanceName = (String) param;

		try 
		{
			FilterControl filterControl = null;
			connector = null;

			// Throwable is caught here so that registry or connector setup failures, errors
			// included, get the registry message rather than the generic one.
			try {
				filterControl = new FilterControl(instanceName, isSSF);

				connector = filterControl.getConnector();

				connector.retrieveStatusData();
			} 
			catch (Throwable connectEx) 
			{
				String[] args = new String[] { instanceName, connectEx.getMessage() };

				Logger.severe("6570030", args, exceptionToArr(connectEx));
				processResult(false);

				this.result.addParam("Ext", "Unable to retreive connection data from registry");
				return this.result;
			}

			// Only failures from the status request itself reach the outer catch and report "Can
			// not connect to filter".
			filterStatus = connector.performStatus();
			return checkStatus();

		} 
		catch (Exception ex) 
		{
			String[] args = new String[] { instanceName, ex.getMessage() };

			Logger.severe("6570031", args, exceptionToArr(ex));
			processResult(false);
			this.result.addParam("Ext", "Can not connect to filter");
			return this.result;
		}
	}
}
