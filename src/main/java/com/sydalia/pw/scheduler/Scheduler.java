package com.sydalia.pw.scheduler;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.sts.StsPull;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The Scheduler class, used to manage the Process Watch scheduler.
 * This class initializes all the processes returned by the predefined
 * scheduler query for the current focal point.
 * 
 * The Scheduler uses the built-in scheduler of Multi-Threaded Services.
 * 
 * This class is a singleton class.
 * 
 * A typical usage scheme for the scheduler could be:
 * 
 * Scheduler sm = Scheduler.getInstance();
 * 
 * sm.startScheduler();
 * ...
 * 
 * sm.refresh();
 * 
 * ...
 * 
 * sm.stopScheduler();
 * 
 * @see ReusableTask
 * @see com.sydalia.shared.multiThreads.mts.MTSManager
 */
public class Scheduler {
	
	// alarm status names
	public static final String RUN_CLASS = "CLASS";
	public static final String RUN_MESSAGE = "MESSAGE";
	// alarm events
	public static final String NEW = "NEW";
	public static final String UPDATE = "UPDATE";
	public static final String DELETE = "DELETE";
	// alarm actions
	public static final String CLEAR_DATA = "CLEAR";
	// activity
	public static final String ALGO = "SmarTune";
	public static final String PARTITION = "PARTITION";
	public static final String BASELINE = "BASELINE";
	public static final String STATEMENT_EXEC = "EXEC";
	public static final String SAP_LOAD_VIEW = "SP_LOAD_VIEW";
	
	/** max-threads constant */
	private final static String MAX_THREADS = "max-threads";
	
	/** max-threads url */
	public final static String MAX_THREADS_URL = "registry/products/pw/parameters";
	
	private final static String PW_PREDEFINED_QUERIES_FILE = "ps_pw_predefined_queries.xml"; 
	private final static String PREDEFINED_QUERY = "select_scheduler_process";
	private final static String GET_ALARM_STATUS = " SELECT PWJG_STATUS FROM PW_PWJG_JOB_GROUP,PS_PWSE_SCHEDULED_EVENTS WHERE PWSE_JOB_ID=PWJG_ID AND PWSE_ID=?";
	
	/**
	 * the returned parameters are sorted by the parameter order
	 */
	private final static String GET_ALARM_PARAMS = "SELECT PWEP_VALUE FROM PS_PWEP_EVENT_PARAMETERS WHERE PWEP_PWSE_ID = ? ORDER BY PWEP_ORDER";
	
	private final static String GET_ALARM_PRODUCT = "SELECT PWSE_PRODUCT PARAM FROM PS_PWSE_SCHEDULED_EVENTS WHERE PWSE_ID = ?";
	
	private final static String GET_ALARM_TARGET_FP_PRODUCT = "SELECT PWSE_TARGET_FP_PRDUCT_CODE PARAM FROM PS_PWSE_SCHEDULED_EVENTS WHERE PWSE_ID = ?";
	
	/**
	 * select alarm statement
	 */
	private final static String SELECT_ALARM = "SELECT PWSE_ID , PWSE_SCHEDULED_OBJECT, PWSE_WEEKDAY " +
			",PWSE_HOUR, PWSE_MINUTES ,PWSE_SECONDS,PWSE_TIME_UNITS,PWSE_INTERVAL,PWSE_THREAD_GROUP,PWSE_MAX_THREADS,PWSE_STATUS "+
			"FROM PS_PWSE_SCHEDULED_EVENTS WHERE PWSE_ID = ?";
	
	/**
	 * clears the status of an alarm in PS_PWSE_SCHEDULED_EVENTS
	 */
	private final static String UPDATE_STATUS = "UPDATE PS_PWSE_SCHEDULED_EVENTS SET PWSE_STATUS = null WHERE PWSE_ID = ?";
	
	private final static String INSERT_ALARM_PARAMETERS = "INSERT INTO PS_PWEP_EVENT_PARAMETERS (PWEP_PWSE_ID,PWEP_ORDER,PWEP_VALUE) VALUES (?,?,?)";
	
	/** logger */
	private static Logger m_logger = LogService.loadLogger("com.sydalia.pw.scheduler",null,"PW","FP",null,null,false,null);
	
	/** connection manager */
	private ConnectionManager m_cm = null;
	
	/** connection */
	private Connection m_con = null;
	
	/** multi thread manager */
	private MTSManager m_am = null;
	
	/** tasks list */
	private HashMap<Integer, SchedulerTask> m_tasksList = new HashMap<Integer, SchedulerTask>();
	
	/** scheduler instance */
	private static Scheduler m_instance = null;
	
	/** is scheduler set? */
	protected static boolean m_isSchedulerSet = false;
	
	/**
	 * The focal point whose scheduled events are loaded by this scheduler.
	 */
	private static String m_focalpoint = null;		
	
	/** default focal point */
	public final static String DEFAULT_FOCALPOINT = "PW";
	
	
	/**
	 * returns the scheduler singleton instance
	 * 
	 * @return the scheduler singleton instance
	 * @throws SchedulerException
	 */
	public static Scheduler getInstance() throws SchedulerException {
		return getInstance(DEFAULT_FOCALPOINT);
	}
	
	/**
	 * returns the scheduler singleton instance
	 * 
	 * @param focal focal point
	 * @return the scheduler singleton instance
	 * @throws SchedulerException
	 */
	public static Scheduler getInstance(String focal) throws SchedulerException {
		// The lock makes creation happen once; later calls return the existing instance and ignore
		// their focal argument, even a different one.
		synchronized (Scheduler.class) {
			if(!m_isSchedulerSet && null == m_instance) {
				// create the singleton instance
				m_instance = new Scheduler(focal);
			}
		}
		return m_instance;
	}
	
	/**
	 * private constructor
	 * 
	 * @param focal focal point
	 * @throws SchedulerException
	 */
	private Scheduler(String focal) throws SchedulerException {
		// The focal point is static, so the instance created first fixes which events initAlarms
		// and refresh query.
		m_focalpoint = focal;
	}
	
	
	/**
	 * starts the scheduler. the scheduler is a persistence scheduler, that is, it
	 * uses the database stored alarms in order to know its alarm list.
	 * when the scheduler starts, it connects to the database and creates all the
	 * persisted events.
	 * 
	 * @throws SchedulerException
	 */
	public void startScheduler() throws SchedulerException {
		try {			
			if(m_am == null) {
				// The thread manager is kept across stop and start, so a restart reuses the paused
				// tasks rather than building a new pool.
				m_am = new MTSManager(getMaxThreads());
			}
			// connect to database
			m_cm = ConnectionManager.getInstance();
			m_con = m_cm.getConnection("pw");
			// Auto-commit is off on this connection, so clearStatus must commit its update
			// explicitly.
			m_con.setAutoCommit(false);
			((ConnectionTimestamp)m_con).setCheckTime(-1);
			// This flag must be set before initAlarms, which loads nothing while it is false.
			m_isSchedulerSet = true;
			initAlarms();
		} catch (Exception e) {
			// On failure the connection goes back to the pool and the manager is released, so a
			// failed start holds no connection.
			if (m_cm != null){
				if (m_con!=null){
					m_cm.freeConnection("pw",m_con);
					m_con = null;
				}
				m_cm.release();
				m_cm = null;
			}
			m_isSchedulerSet = false;
			throw new SchedulerException("unable to get scheduled events",e);
		}
	}

	/**
	 * Initializes all the tasks returned by the predefined scheduler query
	 * 
	 * @throws SchedulerException
	 */
	private void initAlarms() throws SchedulerException {
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("sort-order", "EVENT_ID desc");
		// Returns without loading when the scheduler is not started.
		if (m_isSchedulerSet) {
			
			List<BindVariable> variables = new ArrayList();
			variables.add(new BindVariable(1, m_focalpoint, "string"));
			
			// create a new QueriesBuilder object
			QueriesBuilder qb = new QueriesBuilder("pw",true);
			qb.addPreDefinedRequest("1", PREDEFINED_QUERY, PW_PREDEFINED_QUERIES_FILE, null, parameters, variables);
			try{				
				// run all the requests in this focus point
				Document response = qb.runRequestInFocal();
				// handle basic response
				Element root= response.getRootElement();
				XmlAnswer.checkNoError(root);
				List<Element> rowsetList = XmlUtility.getChildren(root,"rowset");
				Element rowset = null;
										
				// The flag is checked before each rowset, so a concurrent stopScheduler ends the
				// load between rowsets.
				for (int counter=0; m_isSchedulerSet && counter<rowsetList.size(); counter++){
					rowset = rowsetList.get(counter);
					// handle basic response of the specific rowset
					XmlAnswer.checkNoError(rowset);
					// if got here then might process the result					
					List<Element> rows = XmlUtility.getChildren(rowset,"row");
					for (int i=0; i<rows.size(); i++){
						Element row = rows.get(i);											
						int alarmId = Integer.parseInt(row.getChild("EVENT_ID").getText());
						String threadGroup = row.getChild("THREAD_GROUP").getText();
						int maxChildThreads = Integer.parseInt(row.getChild("MAX_THREADS").getText());
						String className = row.getChild("SCHEDULED_OBJECT").getText();
						String numStr = row.getChild("WEEKDAY").getText();
						// An empty timing field becomes -1, e.g. an empty WEEKDAY gives weekday
						// -1. INTERVAL, MAX_THREADS and EVENT_ID get no such default, and an empty
						// value there throws and aborts the whole load.
						int weekday = Integer.parseInt(numStr.equals("")?"-1":numStr);
						numStr = row.getChild("HOUR").getText();
						int hour = Integer.parseInt(numStr.equals("")?"-1":numStr); 
						numStr = row.getChild("MINUTES").getText();
						int mintues = Integer.parseInt(numStr.equals("")?"-1":numStr);
						numStr = row.getChild("SECONDS").getText();
						int seconds = Integer.parseInt(numStr.equals("")?"-1":numStr);
						String timeUnits = row.getChild("TIME_UNITS").getText();
						int interval = Integer.parseInt(row.getChild("INTERVAL").getText());
						String eventStatus = row.getChild("EVENT_STATUS").getText();
						numStr = row.getChild("TIMEOUT").getText();
						int eventTimeout = Integer.parseInt(numStr.equals("")?"-1":numStr);
						// addClassAlarm logs its own failures, so one bad class name does not stop
						// the remaining rows.
						addClassAlarm(alarmId,className, weekday, hour, mintues, seconds, timeUnits, interval, threadGroup, maxChildThreads, eventStatus, eventTimeout);
					}
				}
		   }catch (Exception ex){
				   throw new SchedulerException("Error could not retrieve events from events table",ex);
		   }
		}
	}

	
	/**
	 * Initializes a task and adds it to the scheduler's tasks list. the new task is of a certain class type.
	 * Failures are logged and not thrown.
	 * 
	 * @param alarmId the alarm id (in PMDB)
	 * @param className the class name needed to be initialized
	 * @throws SchedulerException
	 */
	private void addClassAlarm(int alarmId, String className, int weekday, int hour, int minutes, int seconds, String timeUnits, int timeToAdd, String threadGroup, int maxChildThreads, String eventStatus, int eventTimeout) throws SchedulerException {
		SchedulerTask handler = null;
		try {
		  // Each thread group gets a single-thread group plus a "-Childs" group sized by
		  // maxChildThreads, e.g. group "G" with 5 gives "G" (1) and "G-Childs" (5).
		  if (threadGroup != null){
			  m_am.addGroup(threadGroup,1);
			  m_am.addGroup(threadGroup+"-Childs",maxChildThreads);
		  } 
		}catch(IllegalGroupOperationException igo){}
		
		try	{			
			// A known alarm id is resumed, not rebuilt; this is how tasks paused by stopScheduler
			// come back on restart.
			if (m_tasksList.containsKey(new Integer(alarmId))){
				m_am.resume(new Integer(alarmId));
			} else {

				Class<?> neededClass = Class.forName(className);
				Object[] params = {new Integer(weekday), new Integer(hour),
									   new Integer(minutes), new Integer(seconds),
									   timeUnits, new Integer(timeToAdd), 
									   new Integer(alarmId), threadGroup,
									   new Integer(eventTimeout)};
				// The task class must have a public constructor with exactly these nine parameter
				// types in this order, matching the params array above, or getConstructor throws.
				Class<?>[] paramTypes = {int.class, 
										 int.class,
										 int.class, 
										 int.class, 
										 String.class, 
										 int.class,
										 int.class,
										 String.class,
										 int.class};
				Constructor<?> cons = neededClass.getConstructor(paramTypes);
				Object neededInstance = cons.newInstance(params);
				// The class must also be a ReusableTask; otherwise the cast throws and the alarm
				// is only logged.
				handler = (com.sydalia.pw.scheduler.ReusableTask)neededInstance;

				// The disabled flag is set before the task is handed to the thread manager.
				if (eventStatus.equals("DISABLED")){
					    handler.setDisabled(true);
				}

				if (threadGroup != null){
					m_am.addTask(new Integer(alarmId),handler,threadGroup);
				} else {
					m_am.addTask(new Integer(alarmId), handler);
				}
				// The task enters the list only after addTask succeeds, so a failed alarm is
				// retried as new on the next refresh.
				m_tasksList.put(new Integer(alarmId),handler);
			}
		} catch (Exception e) {
			m_logger.log(Level.SEVERE,"2000018",null,new Object[]{new Integer(alarmId),className},e);
		}
	}

	
	/**
	 * Removes an alarm from the list
	 * 
	 * @param alarmId the alarm id
	 * @return true if the alarm was found and terminated
	 * @throws SQLException
	 */
	public boolean removeAlarmFromList(int alarmId) throws SQLException {
		try {
			if(!m_tasksList.containsKey(new Integer(alarmId))) {
				return false;
			}
			// The task is terminated before removal; if terminate throws, the entry stays in the
			// list and false is returned.
			m_am.terminate(new Integer(alarmId));
			m_tasksList.remove(new Integer(alarmId));
			return true;
		}
		catch (IllegalMTSOperationException e) {
			return false;
		}
	}

	
	/**
	 * inserts a parameter of an alarm and commits it
	 * 
	 * @throws SQLException
	 * @throws ConnectionPoolException
	 */
	public static void insertAlarmParameter(Connection con, int alarmId, int order, String value) throws SQLException, ConnectionPoolException {
		
			PreparedStatement pstmt = null;
			try { 
				// This commits on the caller's connection, which ends any transaction the caller
				// has open on it.
				pstmt = con.prepareStatement(INSERT_ALARM_PARAMETERS);
				pstmt.setInt(1, alarmId);
				pstmt.setInt(2, order);
				pstmt.setString(3, value);
				pstmt.executeUpdate();
				con.commit();
				pstmt.close();
			}
			finally {
				if(pstmt != null) {
					pstmt.close();
				}
			}
	}
	
	
	/**
	 * replaces an alarm in the list with a newly created one
	 * 
	 * @param alarmId the alarm id which was added
	 * @param runWhat the class name of the task
	 * @throws SchedulerException
	 * @throws SQLException
	 */
	public synchronized void insertNewAlarmToList(int alarmId, String runWhat, int weekday, int hour, int minutes, int seconds, int interval, String timeUnits, String threadGroup, int maxChildThreads, String eventStatus, int eventTimeout) throws SchedulerException, SQLException {
		m_logger.finer("adding new alarm id: "+alarmId);
		// The old task is removed first so addClassAlarm builds a fresh instance instead of
		// resuming the old one. Note that interval comes before timeUnits here and after it in
		// addClassAlarm.
		removeAlarmFromList(alarmId);		
		addClassAlarm(alarmId, runWhat, weekday, hour, minutes, seconds, timeUnits, interval, threadGroup, maxChildThreads, eventStatus, eventTimeout);
	}

	/**
	 * re-reads the timing of an alarm, reschedules it and clears its status
	 * 
	 * @param alarmId
	 * @throws SchedulerException
	 * @throws SQLException
	 * @throws IllegalMTSOperationException
	 */
	public synchronized void updateAlarmInList(int alarmId) throws SchedulerException, SQLException, IllegalMTSOperationException {
		PreparedStatement pstmt = null;
		try {
			pstmt = m_con.prepareStatement(this.SELECT_ALARM);
			pstmt.setInt(1, alarmId);
			ResultSet rset = pstmt.executeQuery();
			if(!rset.next()) {
				pstmt.close();
				rset.close();
				throw new SchedulerException("Alarm id "+alarmId+" to update not found");
			}
			// get the handler and update its time
			ReusableTask t = (ReusableTask)m_tasksList.get(new Integer(alarmId));
			// set the correct status
			t.setDisabled(false);
			t.setTaskTiming(rset.getInt("PWSE_WEEKDAY"),rset.getInt("PWSE_HOUR"),rset.getInt("PWSE_MINUTES"),rset.getInt("PWSE_SECONDS"),rset.getString("PWSE_TIME_UNITS"),rset.getInt("PWSE_INTERVAL"));
			m_am.reschedule(new Integer(alarmId));
			pstmt.close();
			rset.close();
			// The status is cleared and committed only after rescheduling, so the next refresh
			// does not apply the same UPDATE again.
			clearStatus(alarmId);
		}
		catch (SQLException sqle) {
			if(pstmt != null) {
				pstmt.close();
			}
			throw sqle;
		}
	}

	
	/** 
	 * runs an alarm immediately unless its process is already running
	 * 
	 * @param alarmId
	 * @throws Exception
	 */
	public synchronized void runAlarmNow(int alarmId) throws Exception {
		PreparedStatement pstmt = null;
		try {
			pstmt = m_con.prepareStatement(this.GET_ALARM_STATUS);
			pstmt.setInt(1, alarmId);
			ResultSet rset = pstmt.executeQuery();
			if(rset.next()) {
				String status = rset.getString(1);
				// A job group status of "ST" blocks a manual run. A missing row does not block it,
				// and the alarm is resampled anyway.
				if ("ST".equals(status)){
					throw new SchedulerException("Process is already running");
				}
			}
			m_am.resample(new Integer(alarmId));
			pstmt.close();
			rset.close();
		}
		catch(Exception sqle) {
			if(pstmt != null) {
				pstmt.close();
			}
			// A null connection means the scheduler was never connected; the error is reported as
			// a connection failure instead of the original exception.
			if (m_con == null) {
				throw new ConnectionPoolException("Unable to connect to the PMDB server. Verify that PMDB FocalPoint is up and running.", sqle);
			}
			throw sqle;
		}
	}	

	/**
	 * synchronizes the tasks list with the events returned by the predefined scheduler query
	 */
	public void refresh() throws SchedulerException {
		// The list is built only when FINER is enabled, to avoid string work on every refresh.
		if(m_logger.isLoggerLevelEnabled(Level.FINER)) {
			String logMsg = "refreshing alarm list. alarms: ";
			Iterator<SchedulerTask> iterator = m_tasksList.values().iterator();
			while(iterator.hasNext()) {
				logMsg += ((ReusableTask)iterator.next()).getAlarmId() + ", ";
			}
			m_logger.finer(logMsg);
		}
		
		// connect to database if needed...
		if (null==m_cm)
		{
			try{
				m_cm = ConnectionManager.getInstance();
			}catch(ConnectionPoolException cpExp){
				throw new SchedulerException(cpExp.getMessage());
			}
		}
		// A dead connection is closed and replaced; if no new one can be had, the refresh is
		// skipped and only logged.
		if (null==m_con || (!((ConnectionTimestamp)m_con).isAlive())){
			if (m_con!=null){
				try{m_con.close();}catch(SQLException sexp){}
			}
			
			try{
				m_con = m_cm.getConnection("pw");
				m_con.setAutoCommit(false);
				((ConnectionTimestamp)m_con).setCheckTime(-1);	
			}catch (Exception e){	
				m_logger.config("2000088",null,null,e);
				return;
			}
			
		}
		
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("sort-order", "EVENT_ID desc");
		List<BindVariable> variables = new ArrayList();
		variables.add(new BindVariable(1, m_focalpoint, "string"));
		
		// create a new QueriesBuilder object
		QueriesBuilder qb = new QueriesBuilder("pw",true);
		qb.addPreDefinedRequest("1", PREDEFINED_QUERY, PW_PREDEFINED_QUERIES_FILE, null, parameters, variables);
		try {
			// run all the requests in this focus point
			Document response = qb.runRequestInFocal();
			// handle basic response
			Element root= response.getRootElement();
			XmlAnswer.checkNoError(root);
			List<Element> rowsetList = XmlUtility.getChildren(root,"rowset");
			Element rowset = null;
									
			for (int counter=0; counter<rowsetList.size(); counter++){
				rowset = rowsetList.get(counter);
				// handle basic response of the specific rowset
				XmlAnswer.checkNoError(rowset);
				
				List<Element> rows = XmlUtility.getChildren(rowset,"row");
				for (int i=0; i<rows.size(); i++){
					Element row = rows.get(i);											
					int alarmId = Integer.parseInt(row.getChild("EVENT_ID").getText());
					String status = row.getChild("EVENT_STATUS").getText();
					
					// Unknown ids are added whatever their status. Known ids are acted on only by
					// status. Ids missing from the query are never removed here.
					if (!m_tasksList.containsKey(new Integer(alarmId))){
						String threadGroup = row.getChild("THREAD_GROUP").getText();
						int maxChildThreads = Integer.parseInt(row.getChild("MAX_THREADS").getText());
						String className = row.getChild("SCHEDULED_OBJECT").getText();
						String numStr = row.getChild("WEEKDAY").getText();
						int weekday = Integer.parseInt(numStr.equals("")?"-1":numStr);
						numStr = row.getChild("HOUR").getText();
						int hour = Integer.parseInt(numStr.equals("")?"-1":numStr); 
						numStr = row.getChild("MINUTES").getText();
						int mintues = Integer.parseInt(numStr.equals("")?"-1":numStr);
						numStr = row.getChild("SECONDS").getText();
						int seconds = Integer.parseInt(numStr.equals("")?"-1":numStr);
						String timeUnits = row.getChild("TIME_UNITS").getText();
						int interval = Integer.parseInt(row.getChild("INTERVAL").getText());
						String eventStatus = row.getChild("EVENT_STATUS").getText();
						numStr = row.getChild("TIMEOUT").getText();
						int eventTimeout = Integer.parseInt(numStr.equals("")?"-1":numStr);
												
						insertNewAlarmToList(alarmId, className, weekday, hour, mintues, seconds, interval, timeUnits, threadGroup, maxChildThreads, eventStatus, eventTimeout);
					} 
					else if (status.equalsIgnoreCase(UPDATE)) {
						updateAlarmInList(alarmId);
					} 
					else if (status.equalsIgnoreCase("DISABLED")) {
						if (m_tasksList.containsKey(new Integer(alarmId))) {
							SchedulerTask task = m_tasksList.get(new Integer(alarmId));
							task.setDisabled(true);
							// Rescheduling lets the thread manager take up the disabled flag.
							m_am.reschedule(new Integer(alarmId));
						}	
					} else if (!status.equals("")) {
						throw new SchedulerException("Unknown update status :" + status);
					}
				}
			}
			if(m_logger.isLoggerLevelEnabled(Level.FINER)) {
				String logMsg = "After refreshing alarm list. alarms: ";
				Iterator<SchedulerTask> iterator = m_tasksList.values().iterator();
				while(iterator.hasNext()) {
					// Unlike the first listing, ids here are joined without separators.
					logMsg += ((ReusableTask)iterator.next()).getAlarmId();
				}
				m_logger.finer(logMsg);
			}
		}
		catch (Exception ex) {
			// The failure is logged here and also rethrown to the caller.
			m_logger.log(Level.SEVERE, "2000019", null, null, ex);
			throw new SchedulerException("Error while trying to refresh scheduler", ex);
		}
	}

	
	/**
	 * clean alarm status row (needed in events table)
	 * 
	 * @param alarmId alarm id to clean its status
	 * @throws SQLException
	 */
	private void clearStatus(int alarmId) throws SQLException {
		PreparedStatement pstmt = null;
		try {
			pstmt = m_con.prepareStatement(UPDATE_STATUS);
			pstmt.setInt(1, alarmId);
			pstmt.executeUpdate();
			pstmt.close();
			m_con.commit();
		}
		finally {
			if(pstmt != null) {
				pstmt.close();
			}
		}
	}
	
	
	/**
	 * return an alarm's params, ordered by the param order index
	 * 
	 * @param alarmId the alarm id to get params for
	 * @return a list containing all the parameters in order
	 * @throws SQLException
	 */
	public static List<String> getAlarmParameters(int alarmId) throws SQLException, ConnectionPoolException {
		// The static lookups use their own pooled connection with auto-commit on, independent of
		// the scheduler's connection.
		PreparedStatement pstmt = null;
		ConnectionManager cm = null;
		Connection con = null;
		try {
			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");
			con.setAutoCommit(true);
			List<String> params = new ArrayList<String>();
			
			pstmt = con.prepareStatement(GET_ALARM_PARAMS);
			pstmt.setInt(1, alarmId);
			ResultSet rset = pstmt.executeQuery();
			// Values come back in PWEP_ORDER order, so list index follows parameter order.
			while(rset.next()) {
				params.add(rset.getString(1));
			}
			pstmt.close();
			cm.freeConnection("pw",con);
			cm.release();
			return params;
		}
		catch(SQLException sqle) {
			if(pstmt != null) {
				pstmt.close();
			}
			
			// release connection
			if(con!=null && cm!= null) {
				cm.freeConnection("pw",con);
				cm.release();
			}
			throw sqle;
		}
	}
	
	/**
	 * return an alarm's product
	 * 
	 * @param alarmId the alarm id to get the product code for
	 * @return the product's code, or null if the alarm was not found
	 * @throws SQLException
	 */
	public static String getAlarmProductCode(int alarmId) throws SQLException, ConnectionPoolException {
		PreparedStatement pstmt = null;
		ConnectionManager cm = null;
		Connection con = null;
		String productCode = null;
		try {
			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");
			con.setAutoCommit(true);
			
			pstmt = con.prepareStatement(GET_ALARM_PRODUCT);
			pstmt.setInt(1, alarmId);
			ResultSet rset = pstmt.executeQuery();
			// With no matching row the result stays null.
			if(rset.next()) {
				productCode = rset.getString(1);
			}
			pstmt.close();
			cm.freeConnection("pw",con);
			cm.release();
			return productCode;
		}
		catch(SQLException sqle) {
			if(pstmt != null) {
				pstmt.close();
			}
			cm.freeConnection("pw",con);
			cm.release();
			throw sqle;
		}
	}
	
	/**
	 * return an alarm's target fp product
	 * 
	 * @param alarmId the alarm id to get target fp product code for
	 * @return the product's code
	 * @throws SQLException
	 */
	public static String getAlarmTargetFpProductCode(int alarmId) throws SQLException, ConnectionPoolException {
		PreparedStatement pstmt = null;
		ConnectionManager cm = null;
		Connection con = null;
		String targetFpProductCode = null;
		try {
			cm = ConnectionManager.getInstance();
			con = cm.getConnection("pw");
			con.setAutoCommit(true);
			
			pstmt = con.prepareStatement(GET_ALARM_TARGET_FP_PRODUCT);
			pstmt.setInt(1, alarmId);
			ResultSet rset = pstmt.executeQuery();
			if(rset.next()) {
				targetFpProductCode = rset.getString(1);
			}
			pstmt.close();
			cm.freeConnection("pw",con);
			cm.release();
			return targetFpProductCode;
		}
		catch(SQLException sqle) {
			if(pstmt != null) {
				pstmt.close();
			}
			cm.freeConnection("pw",con);
			cm.release();
			throw sqle;
		}
	}
	
	
	/**
	 * stops the scheduler
	 */
	public void stopScheduler() {
		if ( m_isSchedulerSet ) {
			// Tasks are paused, not terminated, and stay in the task list so a later start resumes
			// them.
			m_am.pauseAll();
			try{
			StsPull.fninshCorrelation();
			StsPull.fninshGeneral();
			}catch(Exception e){
				m_logger.log(Level.SEVERE,"-1",null,null,e);
			}
			// The flag is cleared before the connection is freed, which also stops a running
			// initAlarms loop at the next rowset.
			m_isSchedulerSet = false;
		
			if (null!=m_con)
			{
				m_cm.freeConnection("pw", m_con);
				m_con = null;
			}
			// All pooled "pw" connections are force-released, not only this scheduler's.
			m_cm.forceRelease("pw",false);
			
		}
	}

	
	/**
	 * @return the multi thread manager
	 */
	public MTSManager getMTS() {
		return m_am;
	}

	
	/**
	 * @param alarmId
	 * @return the next scheduled run of the alarm, or null if it is not in the list
	 */
	public Timestamp getAlarmNextScheduledRun(int alarmId) {
		SchedulerTask task = m_tasksList.get(new Integer(alarmId));
		if (task == null) {
			return null;
		}
		// nextScheduleTime is used as epoch milliseconds.
		return new Timestamp(task.nextScheduleTime());
	}

	
	/**
	 * @return the max threads from the registry, or 80 if it cannot be read
	 */
	public static int getMaxThreads() {
		try{
					  			
				Element root = QuickRegistry.getTree(MAX_THREADS_URL);
				String maxThreads = root.getChildText(MAX_THREADS);
				// Only a registry failure yields 80; a non-numeric value throws
				// NumberFormatException to the caller.
				return Integer.parseInt(maxThreads);
					
		}catch(PssInternalException re){
			m_logger.log(Level.FINE,"2000020",null,null,re);
			return 80;
		}
	}

	
	/**
	 * @return the tasks list
	 */
	public HashMap<Integer, SchedulerTask> getTaskList() {
		// This is the live map, not a copy; callers' changes affect the scheduler.
		return m_tasksList;
	}
	
	/**
	 * resets the status of running jobs of scheduled events.
	 * uses a pooled connection when con is null.
	 */
	public static void resetJobStatus(Connection con) {
		Statement stmt = null;
		ConnectionManager cm = null;
		Connection conn = con;
		try{
			// A connection is borrowed only when none is given, and only a borrowed one is
			// returned to the pool.
			if (con == null){
			 cm = ConnectionManager.getInstance();
			 conn = cm.getConnection("pw");
			}
			
			stmt = conn.createStatement();
			// Job groups left in status 'ST' are set back to 'OK', so runAlarmNow stops treating
			// them as running.
			stmt.executeUpdate(" UPDATE PW_PWJG_JOB_GROUP SET PWJG_STATUS='OK' WHERE PWJG_ID IN (SELECT PWSE_JOB_ID FROM PS_PWSE_SCHEDULED_EVENTS,PW_PWJG_JOB_GROUP JG  WHERE PWSE_JOB_ID=JG.PWJG_ID AND JG.PWJG_STATUS = 'ST')");
			// Job history rows still at status 0 are set to 2 for jobs of scheduled events.
			stmt.executeUpdate(" UPDATE PW_PWJH_JOB_HISTORY SET PWJH_STATUS=2 WHERE PWJH_ID IN (SELECT JH.PWJH_ID FROM PS_PWSE_SCHEDULED_EVENTS,PW_PWJH_JOB_HISTORY JH  WHERE PWSE_JOB_ID=JH.PWJH_PWJG_ID AND JH.PWJH_STATUS = 0)");
			stmt.close();
		}catch (Exception e){
			// Errors are only logged; the caller is never told the reset failed.
			m_logger.log(Level.WARNING,"2000008",null,null,e);
		}finally{
			
			try{
				if (stmt!=null){
					stmt.close();
				}
			}catch (SQLException sqle){}
			if (cm != null){
			   cm.freeConnection("pw",conn);
			}
		}
	}
	
}
