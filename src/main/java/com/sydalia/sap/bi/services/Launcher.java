package com.sydalia.sap.bi.services;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.pw.InitialIDs;
import com.sydalia.sap.bi.pw.QueryExecutor;
import com.sydalia.shared.connectionpool.ConnectionManager;

import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This class is an abstract class for the launcher that gets a 
 * {@link LaunchParameters} object and converts it to the URL
 * of the PSS i3 reports.
 *
 */
public abstract class Launcher
{
	// the string that represents the launch to product
	// can be either SAP or DB
	protected String launchTo;
	
    protected ConnectionManager cm;
    
    protected Connection dbConnection;
    
    protected QueryExecutor qe = new QueryExecutor();
    
    // the corresponding SapSID that this launcher object stands for
    // located in the LaunchParameters instance
    protected String launchedSystemSID;
    
    // DB type of the system that the
    // launch object is associated to
    protected String DBType;
    
    // The instance name of the DB that
    // this launch object is associated to
    protected String instanceName;

    // the related apptier id
    protected String apptierID;

    // the related environment id
    protected String environmentID;
    
    // the complete link that is formed for the launch
    protected String completeLink;
	
	/**
	 * This method creates a launcher that is
	 * based on the string of its type.
	 * 
	 * @param launchTo
	 *            the type of the launcher
	 */
	public static Launcher getLauncher(String launchTo)
	{
		Launcher launcher = null;
		
		// A null launchTo throws NullPointerException here.
		if(launchTo.equalsIgnoreCase(LaunchConstants.LAUNCH_TO_SAP))
		{
			launcher = new SAPLauncher();
		}
		else if(launchTo.equalsIgnoreCase(LaunchConstants.LAUNCH_TO_DB))
		{
			launcher = new DBLauncher();
		}
		
		return launcher;
	}

	/** 
	 * This method builds the URL link that the client will use for
	 * launching the corresponding report according to the 
	 * LaunchParameter instance that was related with the client.
	 * 
	 * @param launchParams
	 * @param connectionParams
	 */
	public String buildURL(LaunchParameters launchParams, ConnectionParameters connectionParams) throws SapBiException
	{
		// Only the time-frame prefix is produced here; apptier and environment IDs are stored for
		// use by getInitialIDs.
		this.completeLink = launchParams.getI3LaunchingString();
		
		this.apptierID = launchParams.getAppTierId();
		this.environmentID = launchParams.getEnvironmentId();
		
		return this.completeLink;
	}
	
	/**
	 * This method returns the initial IDs of the 
	 * launched SAP system.
	 * 
	 * @return The IDs
	 * @throws {@link SapBiException}
	 */
	protected InitialIDs getInitialIDs() throws SapBiException
	{
		// get the initial IDs of the launched system from the PSS 
		InitialIDs initial = qe.getInitialIDs(this.launchTo, this.launchedSystemSID, 
        this.environmentID);
		// in case there are no initial IDs, throw an exception
		if(initial.isEmpty())
		{
			// The message depends on launchTo, which this class never assigns; it has to be set
			// before this point, or the string comparison below throws NullPointerException.
			String component = null;
			if(this.launchTo.equals(LaunchConstants.LAUNCH_TO_SAP))
			{
				component = "The SAP system ";
			}
			else if(this.launchTo.equals(LaunchConstants.LAUNCH_TO_DB))
			{
				component = "The database of the SAP system ";
			}
			// If launchTo is neither SP nor DB, component is still null and the message begins
			// with "null".
			component += this.launchedSystemSID;
			throw new SapBiException(component + " is not monitored by Precise. In order to activate this launch, " +
				"please configure Precise to monitor the system.");
		}		
		// set the db type of the system according to the data found on the PSS DB
		this.DBType = initial.getDBType();
		// set the instance name
		this.instanceName = initial.getInstanceName();
		return initial;
	}
	
	/**
	 * This method gets the launch parameters object, and generates the PC execution time String.
	 * 
	 * @param launchParams
	 *            The launch parameters object that keeps the job start and end times
	 * @return The PC execution time String to be passed to UX
	 */
	protected String getPCExecutionTime(LaunchParameters launchParams) {

		Calendar startCal = new GregorianCalendar();
		startCal.setTime(launchParams.getJobStart());
		Calendar endCal = new GregorianCalendar();
		endCal.setTime(launchParams.getJobEnd());
		
		// A job end earlier than its start gives negative parts, and a single-digit negative such
		// as -5 is left unpadded.
		long millisec = endCal.getTimeInMillis() - startCal.getTimeInMillis();
		
		// Whole seconds only, so leftover milliseconds are dropped. Example: 3,723,500 ms gives
		// 3723 s, i.e. 1 h, 2 min, 3 s.
		long secTotal = millisec/1000;
		long hours = secTotal / 3600;
		long minAndSec =  secTotal % 3600;
		long min =  minAndSec / 60;
		long sec =  minAndSec % 60;
		
		// "01:02:03" is encoded to "01%3A02%3A03" and appended after "&pcWT=".
		return LaunchConstants.PC_WORK_TIME_PARAMETER + LaunchConstants.convertText(LaunchConstants.covertWithLeadingZero(hours) + ":" +
				LaunchConstants.covertWithLeadingZero(min) + ":" + LaunchConstants.covertWithLeadingZero(sec));
	}
}
