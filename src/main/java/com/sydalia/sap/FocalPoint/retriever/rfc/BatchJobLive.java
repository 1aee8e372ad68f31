/*
 * Reads the SAP batch job status list over JCo and turns each job row into a map of display values
 * appended to m_results. execute logs on, runs the function named by m_my_func_name, then calls a
 * server-info function to learn the server time-zone offset. The job function's current date and
 * time serve as "now" for delays and durations, while start dates are shifted by the offset before
 * being stored as text. The private getters each read one field of the table's current row, so
 * their results depend on the row cursor that the loop advances.
 */
package com.sydalia.sap.focalpoint.retriever.rfc;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.retriever.Messages;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BatchJobLive extends RfcFunction {
	/**
	 * Labels stored under JOB_STATUS, chosen by getStatus from the one-letter STATUS code.
	 */
	public static final String sRunning = "running";
	public static final String sReady = "ready";
	public static final String sScheduled = "scheduled";
	public static final String sReleased = "released";
	public static final String sAborted = "aborted";
	public static final String sFinished = "finished";
	public static final String sPutActive = "put active";
	

	public BatchJobLive() {
		
	}

	public BatchJobLive(String host_name, String system_number,
			String client_id, String user_id, String password, String system_id, String logon_group) {
		super(host_name, system_number, client_id, user_id, password, system_id, logon_group);
	}


	static boolean debug = false;
	public boolean execute(HashMap columns) throws FocalPointException {
		Logger.fine("Start " + this.getClass().getName() + " method execute");
		JCO.Client client = null;	
		try {
			Logger.fine("Connecting to the SAP with following params:\n" +
						"\nSAP client:" + m_client_id + 
						"\nuserid:" + m_user_id + 
						"\nhost name:" + m_host_name + 
						"\nsysno:" + m_system_number);
			// A non-empty logon group selects the createClient overload that takes system id and
			// logon group; otherwise the direct host and system number are used. The language is
			// always "E".
			if (m_logon_group != null && !m_logon_group.isEmpty()){
				client = JCO.createClient( m_client_id, m_user_id, m_password, "E", m_host_name, m_system_id, m_logon_group);		
			}
			else{
				client = JCO.createClient( m_client_id, m_user_id, m_password, "E", m_host_name, m_system_number);		
			}
			client.connect(); 
		} catch (JCO.Exception excep) {
			throw FocalPointException.createException(Messages.MSG_2325211);
		}
		
		try {
		JCO.Repository mRepository = new JCO.Repository( "sample", client);
		IFunctionTemplate ft = mRepository.getFunctionTemplate(m_my_func_name);
		JCO.Function function = ft.getFunction();
		function.getImportParameterList().setValue("","INCLSCHDRELS");
		
		client.execute( function);

		IFunctionTemplate serverFunctionTemplate = mRepository.getFunctionTemplate("/PRECISE/Z_LSC_SERVER_INFO2");
		JCO.Function serverFunction = serverFunctionTemplate.getFunction();
		client.execute(serverFunction );
		
		JCO.ParameterList serverExportParameterList = serverFunction.getExportParameterList();

		int timeZoneOffset = serverExportParameterList.getInt("TIMEZONE"); //timezone in seconds
		timeZoneOffset = timeZoneOffset * 1000; //timezone milliseconds

		// Example: TIMEZONE 3600 with DAYST "X" gives 3,600,000 + 3,600,000 = 7,200,000 ms.
		if ("X".equals(serverExportParameterList.getString("DAYST"))){
			timeZoneOffset += 1000 * 60 * 60; //add one hour in milliseconds
		}

	
		// Retrieving the date and time from the SAP system
		Date currdate = function.getExportParameterList().getDate("CURRDATE");
		Date currtime = function.getExportParameterList().getTime("CURRTIME");
		// This unshifted server time is the "now" for every delay and duration figure, so those
		// differences never include the offset.
		Calendar curr_timestamp = getTimestamp( currdate, currtime);

		JCO.Table table = function.getTableParameterList().getTable("JOBSTATUS");

		Logger.fine("The SAP Instance has : " + table.getNumRows() + " running jobs");
		// The getters read the current row, so table.nextRow at the end of each pass is what moves
		// them on to the next job.
		for ( int i = 0; i < table.getNumRows(); i++) {
			HashMap hash = new HashMap();
			try {
			   	hash.put("JOB_NAME",getJOBNAME(table));
			   	hash.put("JOB_STATUS",getStatus(table));
		    	hash.put("APPSVR_NAME",getServer(table));
		    	hash.put("JOB_CLASS",getJOBCLASS(table));

		    	if (getPeriodicInterval(table) != null){
		    		hash.put("JOB_PERIOD",getPeriodicInterval(table));
		    	}else{
		    		hash.put("JOB_PERIOD","N/A");
		    	}

				
				hash.put("JOB_EVENT_ID",getEVENTID(table));
		    	hash.put("USER_ID",getSDLUNAME(table));
		    	hash.put("CLIENT",getMANDANT(table));
		    	// CLIENT_ID repeats the AUTHCKMAN value stored as CLIENT.
		    	hash.put("CLIENT_ID",hash.get("CLIENT"));

		    	// getDuration gives -1 only if it throws. A job without a scheduled or actual
		    	// start yields 0, which is stored as "0".
		    	if (getDuration(getScheduledStart(table), getStartTime(table), curr_timestamp) != -1){
		    		hash.put("JOB_STEP_DURATION",Long.toString(getDuration(getScheduledStart(table), getStartTime(table), curr_timestamp)));
		    	}else{
		    		hash.put("JOB_STEP_DURATION","");
		    	}
	
		    	getElapsedTime(getDuration(getScheduledStart(table), getStartTime(table), curr_timestamp));


		    	if (getScheduledStart(table) != null && getStartTime(table) != null){
		    		//The timestamp of the SAP server is deducted from the time of the agent 
		    		hash.put("JOB_PLANNED_START_DATE", new Timestamp(getScheduledStart(table).getTimeInMillis() - timeZoneOffset).toString());
		    		hash.put("JOB_STEP_START_DATE", new Timestamp(getStartTime(table).getTimeInMillis() - timeZoneOffset).toString());
		    		hash.put("JOB_STEP_DELAY",Long.toString(getDelay(getScheduledStart(table), getStartTime(table), curr_timestamp)));
			    	// Total is delay plus duration, which equals now minus planned start. Example:
			    	// planned 10:00:00, started 10:00:30, now 10:05:00 gives 30 + 270 = 300 s,
			    	// stored as "00:05:00".
			    	hash.put("JOB_STEP_TOTAL_TIME",(getElapsedTime(getTotal(getScheduledStart(table), getStartTime(table), curr_timestamp))));
		    	}
		    	else{
		    		// Without both a scheduled and an actual start, every date and timing field
		    		// gets "N/A".
		    		hash.put("JOB_STEP_START_DATE", "N/A");
		    		hash.put("JOB_STEP_DELAY","N/A");
			    	hash.put("JOB_STEP_TOTAL_TIME","N/A");
		    		hash.put("JOB_PLANNED_START_DATE", "N/A");
		    	}
			} catch (Exception ex1) {
				// An error on any row aborts the whole call with MSG_2325214, and rows added
				// before it stay in m_results.
				Logger.severe(Messages.MSG_2325711, null, new Object[]{ex1});
				throw FocalPointException.createException(Messages.MSG_2325214);
			}
			m_results.add(hash);

			table.nextRow();
		}

		try {
			client.disconnect();
		} catch (Exception ex) {
			throw FocalPointException.createException(Messages.MSG_2325214);
		}
		
		Logger.fine("End " + this.getClass().getName() + " method execute");
		return true;
		} finally {
			client.disconnect();
		}
	}
	
	/**
	 * XPGFLAG "X", in any letter case, marks an external program; every other value counts as
	 * ABAP.
	 */
	private boolean isABAP(JCO.Table table) {
		return (table.getString("XPGFLAG").equalsIgnoreCase("X") ? false : true);
	}

    private String getType(JCO.Table table) {
    	return (isABAP(table) ? "ABAP/4" : "External");
    }

	private String getWait( JCO.Table table) {
		return (isABAP(table) ? "N/A" : (table.getString("TERMCNTL").equals("W") ? "NO" : "YES"));
	}

	private String getProgram( JCO.Table table) {
		return (isABAP(table) ? table.getString("PROGNAME") : table.getString("XPGPROG"));
	}
	
	private String getVariant( JCO.Table table) {
		return (isABAP(table) ? table.getString("VARIANT") : table.getString("XPGPARAMS"));
	}

	private String getJOBNAME( JCO.Table table) {
		return table.getString("JOBNAME");
	}

	/**
	 * A non-numeric STEPCOUNT yields null rather than an exception.
	 */
	private Integer getSTEPCOUNT( JCO.Table table) {
		Integer stepcount = null;
		try {
			stepcount = new Integer(table.getString("STEPCOUNT"));
		} catch (NumberFormatException ex) {
			stepcount = null;
		}
		return stepcount;
	}

	private String getSDLUNAME( JCO.Table table) {
		return table.getString("SDLUNAME");
	}

	/**
	 * EXECSERVER wins when it is non-empty. Otherwise REAXSERVER is used when it is not null, even
	 * if empty, and only a null REAXSERVER falls back to BTCSYSREAX.
	 */
	private String getServer( JCO.Table table) {
		return ( (getEXECSERVER(table) == null || getEXECSERVER(table).length() == 0) ? ( (getREAXSERVER(table) == null) ?  getBTCSYSREAX(table) : getREAXSERVER(table) ) : getEXECSERVER(table) );
	}

	/**
	 * Any non-empty PERIODIC marks the job periodic. An exception while reading it, such as from a
	 * null value, counts as not periodic.
	 */
	private boolean isPeriodic( JCO.Table table) {
		try {
			if (table.getString("PERIODIC").length() > 0) return true;
			else return false;
		} catch (Exception ex) {
			return false; 
		} 
	}
	
	/**
	 * Picks the first positive unit in the order minutes, hours, days, weeks, months: PRDMINS "0"
	 * and PRDHOURS "2" give "h(2)". A non-numeric field makes its getter return null, the intValue
	 * call then throws, and the catch turns that into null, which execute stores as "N/A".
	 */
	private String getPeriodicInterval( JCO.Table table) {
		if (isPeriodic(table)) {		    		  
		  try {
			  if (getPRDMINS(table).intValue() > 0) return new StringBuffer("m(").append(getPRDMINS(table).toString()).append(")").toString();
			  else if (getPRDHOURS(table).intValue() > 0) return new StringBuffer("h(").append(getPRDHOURS(table).toString()).append(")").toString();
			  else if (getPRDDAYS(table).intValue() > 0) return new StringBuffer("D(").append(getPRDDAYS(table).toString()).append(")").toString();
			  else if (getPRDWEEKS(table).intValue() > 0) return new StringBuffer("W(").append(getPRDWEEKS(table).toString()).append(")").toString();
			  else if (getPRDMONTHS(table).intValue() > 0) return new StringBuffer("M(").append(getPRDMONTHS(table).toString()).append(")").toString();
			  else return null;
		  } catch (Exception ex) {
			return null;
		  }
		}
		else return null;       
	}


	/**
	 * An unmapped code returns null, which is stored as the JOB_STATUS value.
	 */
	private String getStatus( JCO.Table table) {
		String st = table.getString("STATUS");
		if (st.equals("Y")) return sReady;
		else if (st.equals("P")) return sScheduled;
		else if (st.equals("S")) return sReleased;
		else if (st.equals("R")) return sRunning;
		else if (st.equals("A")) return sAborted;
		else if (st.equals("F")) return sFinished;
		else if (st.equals("Z")) return sPutActive;
		else return null; 
	}


	/**
	 * Both the date and the time field must be present. Otherwise the result is null, which makes
	 * execute fill the date fields with "N/A".
	 */
	private Calendar getScheduledStart( JCO.Table table) {
	    Date currdate = table.getDate("SDLSTRTDT");
	    Date currtime = table.getDate("SDLSTRTTM");
	    return (currdate != null && currtime != null)? getTimestamp( currdate, currtime) : null;
	}


	private Calendar getStartTime( JCO.Table table) {
    Date currdate = table.getDate("STRTDATE");
    Date currtime = table.getDate("STRTTIME");
    return (currdate != null && currtime != null)? getTimestamp( currdate, currtime) : null;
	}// getStartTime

	private String getEXECSERVER( JCO.Table table) {
		return table.getString("EXECSERVER");

	}


	private String getREAXSERVER( JCO.Table table) {
		return table.getString("REAXSERVER");

	}


	private String getBTCSYSREAX( JCO.Table table) {
		return table.getString("BTCSYSREAX");

	}


	private String getJOBCLASS( JCO.Table table) {
		return table.getString("JOBCLASS");

	} 
	
	private String getEVENTID( JCO.Table table) {
		return table.getString("EVENTID");

	} 


	/**
	 * A value that is not a plain integer yields null, and the sibling PRD getters follow the same
	 * rule.
	 */
	private Integer getPRDMINS( JCO.Table table) {
		Integer res = null;
		try {
			res = Integer.valueOf(table.getString("PRDMINS"));
		} catch (NumberFormatException ex) {
			return null;
		}
		return res;
	}


	private Integer getPRDHOURS( JCO.Table table) {
		Integer res = null;
		try {
			res = Integer.valueOf(table.getString("PRDHOURS"));
		} catch (NumberFormatException ex) {
			return null;
		}

		return res;
	}


	private Integer getPRDDAYS( JCO.Table table) {
		Integer res = null;
		try {
			res = Integer.valueOf(table.getString("PRDDAYS"));
		} catch (NumberFormatException ex) {
			return null;
		}

		return res;
	}

	private Integer getPRDWEEKS( JCO.Table table) {
		Integer res = null;
		try {
			res = Integer.valueOf(table.getString("PRDWEEKS"));
		} catch (NumberFormatException ex) {
			return null;
		}

		return res;
	}


	private Integer getPRDMONTHS( JCO.Table table) {
		Integer res = null;
		try {
			res = Integer.valueOf(table.getString("PRDMONTHS"));
		} catch (NumberFormatException ex) {
			return null;
		}

		return res;
	} 

    private String getMANDANT( JCO.Table table) {
	    return table.getString("AUTHCKMAN");
	}// Mandant



	/**
	 * Seconds late: actual start minus planned if the job started, else now minus planned if that
	 * moment has passed, else 0. The millisecond difference is divided as a long before rounding,
	 * so fractions are cut: 1,999 ms gives 1.
	 */
	private  long getDelay( Calendar planned, Calendar start, Calendar current) {
		double delay = 0;
		if (planned != null) {
			if (start != null)
				delay =(start.getTime().getTime()- planned.getTime().getTime())/1000;
			else if (current.after(planned)) {
				delay = (current.getTime().getTime()- planned.getTime().getTime())/1000;
			}
		}
		return Math.round(delay);
	}


	/**
	 * Seconds since actual start, counted only when both the planned and the actual start exist
	 * and otherwise 0. The result is -1 if computing it throws.
	 */
	private long getDuration( Calendar planned, Calendar start, Calendar current) {
		double duration = 0;
		long res;

		try {
		 if (planned != null && start != null)
		   duration = (current.getTime().getTime()- start.getTime().getTime())/1000;
		 res = Math.round(duration);
		} catch (Exception e) {
			res = -1;
		}
		return res;
	}


	private  long getTotal(Calendar planned, Calendar start, Calendar current) {
		long delay = getDelay(planned, start, current);
		long duration = getDuration(planned, start, current);

		return (delay + duration);
	}

	/**
	 * Splits seconds into two-digit fields: 3725 gives 1 h, 2 min and 5 s, so "01:02:05". Hours
	 * above 99 print with more digits, since the "00" pattern only sets a minimum.
	 */
	private  String getElapsedTime(double seconds) {
		int hours = (new Double(seconds/(60*60))).intValue();
		int mins = (new Double((seconds-hours*3600)/60)).intValue();
		int secs = (int)Math.round(seconds-hours*3600-mins*60);
		StringBuffer elapsedTime = new StringBuffer();
    DecimalFormat df = new DecimalFormat("00");
		elapsedTime.append(df.format(hours)).append(":").append(df.format(mins)).append (":").append(df.format(secs));

		return elapsedTime.toString();
	} 


	/**  Return the combined date & time

	*  The date is provided as a java.util.Date, Year, Month, Day
	*  The time is provided as a java.util.Date, Hours,Mins,Seconds
	*/
	protected Calendar getTimestamp( Date date, Date time) {
		Calendar calDate = Calendar.getInstance();
		Calendar calTime = Calendar.getInstance();
		Calendar timestamp = Calendar.getInstance();

		calDate.setTime(date);
		calTime.setTime(time);

		// set the Year, Month, Day from the date and the Hours, Mins, Seconds from the time
		timestamp.clear();
		// The clear() before this leaves milliseconds and every other field at zero, so equal
		// inputs give equal instants. The agent's default time zone applies.
		timestamp.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DATE), calTime.get(Calendar.HOUR_OF_DAY), calTime.get(Calendar.MINUTE), calTime.get(Calendar.SECOND));

		return timestamp;
	}// getTimestamp

	
}
