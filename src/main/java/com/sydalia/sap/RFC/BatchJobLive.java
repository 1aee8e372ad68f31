/*
 * Fetches background job status from an SAP system through a JCo remote function call and turns
 * each job into a map of display fields. execute connects with the credentials held by RfcFunction
 * and runs the function named by m_my_func_name. It then reads the server's current date and time
 * and the JOBSTATUS and JOBSTEP tables. Most private getters read one column from a table's
 * current row, and execute advances both tables together so that each map combines row i of each.
 * getDelay, getDuration, getTotal and getElapsedTime turn the Calendars built from SAP date and
 * time columns into second counts and hh:mm:ss text, and every finished map is appended to
 * m_results.
 */
package com.sydalia.sap.RFC;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BatchJobLive extends RfcFunction {
	
	/**
	 * Text values that getStatus places under JOB_STATUS, one for each SAP status letter it
	 * recognises.
	 */
	public final static String sRunning = "running";
	public final static String sReady = "ready";
	public final static String sScheduled = "scheduled";
	public final static String sReleased = "released";
	public final static String sAborted = "aborted";
	public final static String sFinished = "finished";
	public final static String sPutActive = "put active";
	
	static boolean debug = false;

public BatchJobLive(){}

public BatchJobLive(String host_name, String system_number, 
		String client_id, String user_id, String password){
	super(host_name, system_number,client_id,user_id,password);
}
	
/**
 * Returns true once every job row has been added to m_results. A failed connection raises error
 * 25211, and a failure while reading a row or disconnecting raises 25214. The columns argument is
 * not read here.
 */
public boolean execute(HashMap columns) throws FocalPointException{
	ISLogger.writeLogStart();
	JCO.Client client=null;
	try{
		ISLogger.writeLogString(Level.FINE,"Connecting to the SAP with following params:\n\nSAP client:" + this.m_client_id + "\nuserid:" + this.m_user_id +
				"\nhost name:" + this.m_host_name + "\nsysno:" + m_system_number );
		// The language is fixed to "E". The other connection values come from fields set by the
		// five-argument constructor, so the no-argument constructor leaves them to be set
		// elsewhere before execute runs.
		client = JCO.createClient(m_client_id,  // SAP client
								  m_user_id,    // userid
								  m_password, // password
								  "E",      // language
								  m_host_name,   // host name
								  m_system_number);   // system number 
		client.connect();

	}catch (JCO.Exception excep){
		throw FocalPointException.createException(25211);
	}

	try{
	JCO.Repository mRepository = new JCO.Repository("sample", client);
	client.getAttributes();

	IFunctionTemplate ft = mRepository.getFunctionTemplate(m_my_func_name);
	JCO.Function function = 
		ft.getFunction();

	// Sets the import parameter INCLSCHDRELS to an empty string; this must happen before
	// client.execute for the call to see it.
	function.getImportParameterList().setValue("","INCLSCHDRELS");

	client.execute(function);

	

	// current date
	Date  currdate = function.getExportParameterList().getDate("CURRDATE");
	Date  currtime = function.getExportParameterList().getTime("CURRTIME");
	   
	Calendar curr_date = Calendar.getInstance();
	Calendar curr_time = Calendar.getInstance();
	Calendar curr_timestamp = Calendar.getInstance();
	curr_date.setTime(currdate);
	curr_time.setTime(currtime);
	// Clearing first zeroes the fields that set() does not touch, such as milliseconds, so the SAP
	// current timestamp carries whole seconds only.
	curr_timestamp.clear();
	// Takes year, month and day from CURRDATE and the clock time from CURRTIME. This is the
	// reference "now" for every duration and delay below, so the figures follow SAP's clock rather
	// than the local one.
	curr_timestamp.set(curr_date.get(Calendar.YEAR),
					   curr_date.get(Calendar.MONTH),
					   curr_date.get(Calendar.DATE),
					   curr_time.get(Calendar.HOUR_OF_DAY),
					   curr_time.get(Calendar.MINUTE),
					   curr_time.get(Calendar.SECOND));



	JCO.Table table = function.getTableParameterList().getTable("JOBSTATUS");
	JCO.Table steptable = function.getTableParameterList().getTable("JOBSTEP");


	
	ISLogger.writeLogString(Level.FINE,"The SAP Instance has : " + table.getNumRows() + " running jobs");
	
	
	// Row i of JOBSTATUS is paired with row i of JOBSTEP by position. Both tables are advanced
	// together at the end of each pass, so the getters always read the matching current rows.
	for(int i = 0; i< table.getNumRows(); i++)
	{

		HashMap hash= new HashMap();
			try{

				hash.put("JOB_STATUS",getStatus(table)); 
				hash.put("APPSVR_NAME",getServer(table));
				hash.put("JOB_CLASS",getJOBCLASS(table));
				if (getPeriodicInterval(table) != null){
					hash.put("JOB_PERIOD",getPeriodicInterval(table));
				}
				else{
					hash.put("JOB_PERIOD","N/A");
				}	
				hash.put("JOB_EVENT_ID",getEVENTID(table));
				hash.put("USER_ID",getSDLUNAME(table));
				hash.put("CLIENT",getMANDANT(table));
				// duration
				if(getDuration(getScheduledStart(table),getStartTime(table), curr_timestamp) != -1){
					hash.put("JOB_STEP_DURATION",
						Long.toString(getDuration(getScheduledStart(table),getStartTime(table), 
								curr_timestamp)));
				}
				else{
					hash.put("JOB_STEP_DURATION","");
				}
				getElapsedTime(getDuration(getScheduledStart(table),getStartTime(table), 
						curr_timestamp));

				// The dates, delay and total need both the planned and the actual start. If either
				// could not be built, all four fields become "N/A".
				if (getScheduledStart(table) !=null && getStartTime(table) != null)
				{
					hash.put("JOB_PLANNED_START_DATE",new Timestamp(getScheduledStart(table).getTime().getTime()).toString());
					hash.put("JOB_STEP_START_DATE",new Timestamp(getStartTime(table).getTime().getTime()).toString());
					hash.put("JOB_STEP_DELAY",
							Long.toString(getDelay(getScheduledStart(table),getStartTime(table), curr_timestamp)));
					hash.put("JOB_STEP_TOTAL_TIME",
							getElapsedTime(getTotal(getScheduledStart(table),getStartTime(table), curr_timestamp)));
				}
				else
				{
					hash.put("JOB_STEP_START_DATE","N/A");
					hash.put("JOB_STEP_DELAY","N/A");
					hash.put("JOB_STEP_TOTAL_TIME","N/A");
					hash.put("JOB_PLANNED_START_DATE","N/A");
				}			
				
				// getSTEPCOUNT yields null for a non-numeric STEPCOUNT, which is shown as "N/A".
				if (getSTEPCOUNT(steptable) != null){ 
					hash.put("STEP_ID",getSTEPCOUNT(steptable).toString());
				}else{
					hash.put("STEP_ID","N/A");
				}
				hash.put("PROGRAM",getProgram(steptable));
				hash.put("JOB_WAIT",getWait(steptable));
				hash.put("JOB_VARPARAMS",getVariant(steptable));
				hash.put("JOB_TYPE",getType(steptable));
				hash.put("JOB_NAME",getJOBNAME(steptable));
				
			
			}catch (Exception ex1){
				ISLogger.writeLogString(Level.SEVERE,"Error while processing job fields. The java error is:\n " + ex1.getMessage());
				throw FocalPointException.createException(25214);
			}
			m_results.add(hash);
		
		table.nextRow();
		steptable.nextRow();
	}

	// The loop has finished successfully by this point. A failure in this disconnect is reported
	// as 25214, while the finally block below disconnects on every path out of the outer try.
	try{
		client.disconnect();
	}catch (Exception ex){
		throw FocalPointException.createException(25214);
	}
	ISLogger.writeLogEnd();
	return true;
	}finally{
		client.disconnect();
	}
	}
	
	/**
	 * A step counts as ABAP unless XPGFLAG is "X" (any case). The type, wait, program and variant
	 * getters all branch on this.
	 */
	private boolean isABAP(JCO.Table table) {
		return !(table.getString("XPGFLAG").equalsIgnoreCase("X"));
	}

	private String getType(JCO.Table table) {
		return isABAP(table) ? new String("ABAP/4") : new String("External");
	}
	
	private boolean isWaitExternal(JCO.Table table){
		return !isABAP(table)  && table.getString("TERMCNTL").equals("C");	
	}

	/**
	 * For external steps, TERMCNTL "W" gives "NO" and any other value gives "YES". ABAP steps
	 * always give "N/A".
	 */
	private String getWait(JCO.Table table) {
		return isABAP(table) ? "N/A" : (table.getString("TERMCNTL").equals("W") ? "NO": "YES");
	}

	private String getProgram(JCO.Table table) {
			return isABAP(table) ? table.getString("PROGNAME") :table.getString("XPGPROG");
	}

	private String getVariant(JCO.Table table) {
		return isABAP(table) ? table.getString("VARIANT") :table.getString("XPGPARAMS");
	}

	private String getJOBNAME(JCO.Table table) {
		return table.getString("JOBNAME");		
	}
	
	
	private String getJOBCOUNT(JCO.Table table) {
		return table.getString("JOBCOUNT");		
	}
	
	/**
	 * Uses the STEPCOUNT column of the current JOBSTEP row. Text that does not parse as an integer
	 * gives null instead of an exception.
	 */
	private Integer getSTEPCOUNT(JCO.Table table) {
		 Integer stepcount=null;
		try{
			stepcount=new Integer(table.getString("STEPCOUNT"));
		}catch(NumberFormatException ex){
			stepcount=null;
		}
		return stepcount;		
	}
	
	private String getSTATUS(JCO.Table table) {
		return table.getString("STATUS");		
	}
	
	private String getSDLUNAME(JCO.Table table) {
		return table.getString("SDLUNAME");		
	}
	
	private String getAUTHCKNAM(JCO.Table table) {
		return table.getString("AUTHCKNAM");		
	}


	/**
	 * Prefers a non-empty EXECSERVER. Otherwise it uses REAXSERVER unless that is null, and then
	 * falls back to BTCSYSREAX.
	 */
	private String getServer(JCO.Table table) {
		
		if( getEXECSERVER(table) != null && getEXECSERVER(table).length() != 0)
		  {
			  return getEXECSERVER(table);
		  }
		else
			return ( getREAXSERVER(table) == null ) ? 
					getBTCSYSREAX(table) : getREAXSERVER(table);	
	}

	/**
	 * Any non-empty PERIODIC value marks the job as periodic. An exception while reading the
	 * column counts as not periodic.
	 */
	private boolean isPeriodic(JCO.Table table) {
		try{
			int len = table.getString("PERIODIC").length(); 
			return (len > 0);
		}catch(Exception ex){return false;}
	}

	/**
	 * Checks the units in the order minutes, hours, days, weeks, months, and the first positive
	 * one wins. For example, PRDMINS "0" and PRDHOURS "2" give "h(2)". The result is null if the
	 * job is not periodic, if no unit is positive, or if a unit is unparsable, because the null
	 * Integer throws inside the try.
	 */
	private String getPeriodicInterval(JCO.Table table) {
		Integer tmp; 
		if   (isPeriodic(table))
		{
			tmp =  getPRDMINS(table);
		    tmp.intValue();	
			try
			{
				if (getPRDMINS(table).intValue() > 0)
					return new String("m(" + getPRDMINS(table).toString() + ")");
				else if (getPRDHOURS(table).intValue() > 0)
					return new String("h(" + getPRDHOURS(table).toString() + ")");
				else if (getPRDDAYS(table).intValue() > 0)
						return new String("D(" + getPRDDAYS(table).toString() + ")");
				else if (getPRDWEEKS(table).intValue() > 0)
					return new String("W(" + getPRDWEEKS(table).toString() + ")");
				else if (getPRDMONTHS(table).intValue() > 0)
					return new String("M(" + getPRDMONTHS(table).toString() + ")");
				else
					return null;
			}catch(Exception ex){
				return null;
			}
		}
		else
			return null;
	}

	/**
	 * Maps the single-letter STATUS code to one of the constants above. Any unlisted code gives
	 * null.
	 */
	private String getStatus(JCO.Table table) {
		String st = table.getString("STATUS"); 
		
		if (st.equals("Y"))
		{ 
			return new String(sReady);
		}
		else if (st.equals("P"))
		{
			return new String(sScheduled);
		}
		else if (st.equals("S"))
		{
			return new String(sReleased);
		}
		else if (st.equals("R"))
		{
			return new String(sRunning);
		}
		else if (st.equals("A"))
		{
			return new String(sAborted);
		}
		else if (st.equals("F"))
		{ 
			return new String(sFinished);
		}
		else if (st.equals("Z"))
		{ 
			return new String(sPutActive);
		}
		else 			
			return null;
	}

	/**
	 * Combines the date part of SDLSTRTDT with the time part of SDLSTRTTM. Any failure, such as a
	 * null date from SAP, gives null, which callers treat as "no planned start".
	 */
	private Calendar getScheduledStart(JCO.Table table) {
		
		Calendar curr_timestamp=null;
		try{
			Date  currdate = table.getDate("SDLSTRTDT");
			Date  currtime = table.getDate("SDLSTRTTM");
	   
			Calendar curr_date = Calendar.getInstance();
			Calendar curr_time = Calendar.getInstance();
			curr_timestamp = Calendar.getInstance();
			curr_date.setTime(currdate);
			curr_time.setTime(currtime);
			curr_timestamp.set(curr_date.get(Calendar.YEAR),
						   curr_date.get(Calendar.MONTH),
						   curr_date.get(Calendar.DATE),
						   curr_time.get(Calendar.HOUR_OF_DAY),
						   curr_time.get(Calendar.MINUTE),
						   curr_time.get(Calendar.SECOND));
		}catch(Exception ex){
			curr_timestamp=null;
		}
		return curr_timestamp;			
		
	}

	/**
	 * Built the same way as getScheduledStart, but from the actual start columns STRTDATE and
	 * STRTTIME.
	 */
	private Calendar getStartTime(JCO.Table table) {
		Calendar curr_timestamp=null;
		try{
			Date  currdate = table.getDate("STRTDATE");
			Date  currtime = table.getDate("STRTTIME");
	   
			Calendar curr_date = Calendar.getInstance();
			Calendar curr_time = Calendar.getInstance();
			curr_timestamp = Calendar.getInstance();
			curr_date.setTime(currdate);
			curr_time.setTime(currtime);
			curr_timestamp.set(curr_date.get(Calendar.YEAR),
						   curr_date.get(Calendar.MONTH),
						   curr_date.get(Calendar.DATE),
						   curr_time.get(Calendar.HOUR_OF_DAY),
						   curr_time.get(Calendar.MINUTE),
						   curr_time.get(Calendar.SECOND));
		}catch(Exception ex){
			curr_timestamp=null;
		}
		return curr_timestamp;		

	}

	/**
	 * Parses ENDDATE as four year digits, two month digits at index 5 and day digits from index 8.
	 * It parses ENDTIME as hour, minute and second at indexes 0, 3 and 6. Empty strings or
	 * non-numeric parts give null.
	 */
	private Calendar getEndTime(JCO.Table table) {
		String dt = table.getString("ENDDATE");
		String tm = table.getString("ENDTIME");
		if (dt.equals("") || tm.equals(""))
			return null;
		Calendar x = Calendar.getInstance();
		try{
			x.set(Integer.parseInt(dt.substring(0,4)), 
				   Integer.parseInt(dt.substring(5,7)),
				   Integer.parseInt(dt.substring(8)),
				   Integer.parseInt(tm.substring(0,2)),
				   Integer.parseInt(tm.substring(3,5)),
				   Integer.parseInt(tm.substring(6)));
		}catch(NumberFormatException ex){
			return null;
		}
				
		return x;
	}


	private String getEXECSERVER(JCO.Table table) {
		return table.getString("EXECSERVER");
	}

	private String getREAXSERVER(JCO.Table table) {
		return table.getString("REAXSERVER");
	}

	private String getBTCSYSREAX(JCO.Table table) {
		  return table.getString("BTCSYSREAX");
	}

	private String getJOBCLASS(JCO.Table table) {
		return table.getString("JOBCLASS");
	}
	
	private String getEVENTID(JCO.Table table) {
		return table.getString("EVENTID");
	}

	private String getEVENTPARM(JCO.Table table) {
		return table.getString("EVENTPARM");
	}

	private Integer getPRDMINS(JCO.Table table) {
		Integer res=null;
		try{
			res = Integer.valueOf(table.getString("PRDMINS"));
		}catch(NumberFormatException ex){
			res= null;
		}
		return res;
	}

	private Integer getPRDHOURS(JCO.Table table) {
		Integer res=null;
		try{
			res = Integer.valueOf(table.getString("PRDHOURS"));
		}catch(NumberFormatException ex){
			res= null;
		}
		return res;
	}

	private Integer getPRDDAYS(JCO.Table table) {
		Integer res=null;
		try{
			res = Integer.valueOf(table.getString("PRDDAYS"));
		}catch(NumberFormatException ex){
			res= null;
		}
	    return res;
	}

	private Integer getPRDWEEKS(JCO.Table table) {
		Integer res=null;
		try{
			res = Integer.valueOf(table.getString("PRDWEEKS"));
		}catch(NumberFormatException ex){
			res= null;
		}
		return res;
	}

	private Integer getPRDMONTHS(JCO.Table table) {
		Integer res=null;
		try{
			res = Integer.valueOf(table.getString("PRDMONTHS"));
		}catch(NumberFormatException ex){
			res= null;
		}
		return res;
	}

	private String getSDLSTRTDT(JCO.Table table) {
		return table.getString("SDLSTRTDT");
	}

	private String getSDLSTRTTM(JCO.Table table) {
		return table.getString("SDLSTRTTM");
	}

	private String getSTRTDATE(JCO.Table table) {
		return table.getString("STRTDATE");
	}

	private String getSTRTTIME(JCO.Table table) {
		return table.getString("STRTTIME");
	}

	private String getENDDATE(JCO.Table table) {
		return new String(table.getString("ENDDATE"));
	}

	private String getENDTIME(JCO.Table table) {
		return new String(table.getString("ENDTIME"));
	}

	private String getRELUNAME(JCO.Table table) {
		return table.getString("RELUNAME");
	}
	
	/**
	 * The CLIENT field is read from the AUTHCKMAN column.
	 */
	private String getMANDANT(JCO.Table table) {
		return table.getString("AUTHCKMAN");
	}

	private String getINTREPORT(JCO.Table table) {
		return table.getString("INTREPORT");	
	}

	/**
	 * Gives seconds from planned to actual start, or, when there is no start yet and now is past
	 * the plan, from planned to now. Otherwise the result is 0. For example, planned 10:00:00 and
	 * start 10:02:30 give 150000 ms / 1000 = 150. The long division truncates before the value is
	 * stored as a double.
	 */
	private long getDelay(Calendar planned, Calendar start, Calendar current) {
		double delay = 0;
		if ( planned != null) {
			if (start != null)
				delay = (start.getTime().getTime() - planned.getTime().getTime())/1000;
			else if (current.after(planned)) {
				delay = (current.getTime().getTime() - planned.getTime().getTime())/1000;
			}
		}
		return Math.round(delay);
	}

	//duration for Programs currently running only
	private long getDuration(Calendar planned, Calendar start, Calendar current) {
		double duration = 0;
		long res;
		try{
			if (planned != null && start != null) {
				duration = (current.getTime().getTime() - start.getTime().getTime())/1000;
			}
			res=(Math.round(duration));
		}catch(Exception e){
			res= -1;
		}
		return res;
	}

	/**
	 * When both starts exist, delay plus duration equals now minus planned start. Continuing the
	 * examples, 150 + 150 = 300 seconds.
	 */
	private long getTotal(Calendar planned, Calendar start, Calendar current) {
		long delay = getDelay(planned, start, current);
		long duration = getDuration(planned, start, current);
		return (delay+duration);
	}

	/**
	 * Splits seconds into hours, minutes and remainder. For example, 3725 gives 1 hour,
	 * (3725-3600)/60 = 1 minute and 5 seconds, shown as "01:01:05". The "00" pattern pads each
	 * part to two digits, and hours above 99 print in full.
	 */
	private String getElapsedTime (double seconds) {
		int hours = new Double(seconds/3600).intValue();
		int mins = new Double((seconds - hours*3600)/60).intValue();
		int secs = (int)Math.round(seconds - hours*3600 -  mins *60);
		StringBuffer elapsedTime = new StringBuffer ();
		DecimalFormat df = new DecimalFormat ("00");
		elapsedTime.append(df.format(hours)).append(":").append(df.format(mins)).append(":").append(df.format(secs)); 
		return (elapsedTime.toString());
	}



}
