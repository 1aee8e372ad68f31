package com.sydalia.oracle.shared.tuner.batch;

import com.sydalia.db.dblayer.DBConnectionManager;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.TimeoutException;
import com.sydalia.db.dblayer.batch.BatchLoadException;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db.shared.GlobalParams;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.oracle.shared.InspectConstants;
import com.sydalia.oracle.shared.PssBatchJob;
import com.sydalia.oracle.shared.tuner.ControlManager;
import com.sydalia.oracle.shared.tuner.RegistryManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * Implements the PssBatchPlansAndObjects job.
 * 
 * This process collects data required to draw actual execution plans, 
 * and inserts the collected data into the PW.
 * 
 */
public class PssBatchPlansAndObjects extends PssBatchJob
{

    // Property name of the number of statements to bring
    private static final String COLLECT_TOP_N_STATEMENTS = "COLLECT-TOP-N-STATEMENTS";

	// File names
	private static final String STATEMENTS_FILE_LOCATION = "products/oracle/bin";
	private static final String STATEMENTS_FILE = "plans_and_objects_collection_statements";
	private static final String REGISTRY_LOCATION = "registry/products/indepth-oracle/processes";

	// Registry parameters
	private static final String ACTUAL_PLANS_REGISTRY_ENTRY = "processes.actual-execution-plans";
	private static final String MAX_MINUTES_INTERVAL = "collect-stmts-max-minutes-interval";
	private static final String COLLECT_WHEN_CURSOR_SIMILAR = "collect-when-cursor-sharing-similar";
	private static final String GET_FIRST_AND_LAST_PLAN_TIME = "get_first_and_last_plan_time";
	private static final String IGNORE_FILTER_PREDICATES = "actual-plan.ignore-filter-predicates";
	
	// The default for the max number of minutes to go back when collecting statements
	private static final int DEFAULT_MAX_MINUTES_INTERVAL = 120;

	private static final String PLAN_ORPL_TYPE = "PLAN";

	// Constants defining the connections
	private static final String PW_CONNECTION = "pw";
    private static final String INSTANCE_CONNECTION = "instance";
    
	private static final int BATCH_SIZE = 47;
	
	// ORPN step and plan found values
	private static final int PLAN_STEP_TYPE = 0;
	private static final int ACCESS_PREDICATE = 29;
	
	// Member variables
	private Integer m_instanceVersion = null;
	private String m_instanceTZOffset = null;
    protected Properties m_instanceConnProp = new Properties();
    protected DBConnectionManager m_connMgr = null;
    protected ConnectionTimestamp connTS=null;
    private String m_pwEncoding = null;

    // True if the process was asked to collect information for a specific
    // statement (id != null && plan hash != null)
    private boolean m_collectSpecificPlan = false; 
    private GlobalParams gp;
    
    /**
     * Constructor
     */
    public PssBatchPlansAndObjects() {
        super("PssBatchPlansAndObjects", false);
    }

    protected void executeLogic(OutputStream os) throws Exception {
        executeLocalLogic(null, null, null);
    }

    /**
     * @param statementId
     *            Statement ID to specifically collect
     * @param planHashValue
     *            Plan hash value to specifically collect
     * @throws Exception
     * @return True if the drill-down can continue (something was collected),
     *         False otherwise
     */
    protected boolean executeLocalLogic(Long statementId, Long planHashValue, Long hashValue)
            throws Exception {
        try {
            initDBConnection();
            myLogger.fine("Executing the logic of PlansAndObjects collection (Hostname: " + hostName
                    + ", Sid: " + sid + ", Instance ID: " + instanceId + ")");

            m_connMgr = new DBConnectionManager();
            m_connMgr.connectPW(PW_CONNECTION);
            m_pwEncoding = ControlManager.getInstanceEncoding(m_connMgr.get("pw"), myLogger);
            
            // Now register the location of the SQL statements file
			SQLBatchFactory.getInstance().setFileLocation(STATEMENTS_FILE_LOCATION);

			if (canStartProcess()) {
				m_connMgr.get(INSTANCE_CONNECTION).setTimeout(4000);
				// Collect statements statistics
				if (collectStatementsPopulation(statementId, planHashValue, hashValue)) {
					String poolName = getPoolName(hostName, sid);
					Connection conn = m_connMgr.get(INSTANCE_CONNECTION).getJDBCConnection();
					ConnectionManager mycm=ConnectionManager.getInstance();
					connTS=(ConnectionTimestamp)conn;
					// The session is cast to ConnectionTimestamp so the timeout watchdog can be
					// started and stopped around the slow instance queries; automatic activation
					// is switched off so the timer runs only between explicit startTimeout and
					// stopTimeout calls.
					connTS.setActivatePres(false);
					// Registers a 50000 ms limit for this connection in the pool named after host
					// and SID; a query that runs past it while the timer is active ends the
					// session, which surfaces as error code 28 below.
					mycm.setTimeOutLong(poolName,50000L, connTS);
					// Handle the plans data
					try {
			             // Plans must be inserted before objects: handleObjectsData removes plans
			             // with no objects or partial steps, so it relies on the plans and steps
			             // of this run already being in the PW.
			             if (handlePlansData())
			             {
			            	// Handle the objects data
			            	 connTS.startTimeout();
			            	 // The objects query runs under the watchdog; the finally block below
			            	 // stops the timer again if this call throws.
			            	 if (handleObjectsData())
					         {
				            connTS.stopTimeout();
				            
				            // Mark the collected plans as ready
                            ArrayList<Object> bindVars = new ArrayList<Object>(1);
                            bindVars.add(instanceId);
                            
                            SQLStatement updatePlanReadyStatement = readStatement("update_plan_ready", getInstanceVersion());
                            myLogger.finer("Calling to update_plan_ready with the following binds: instanceId = " + instanceId);
							// Plans are flagged ready only after both phases succeed, so a run
							// that fails midway leaves nothing marked ready before the rollback.
							updatePlanReadyStatement.execute(m_connMgr, null, bindVars.toArray(), false);

							// Clears the 4000 timeout set before collection, so the pooled
							// connection is returned without it.
							m_connMgr.get(INSTANCE_CONNECTION).setTimeout(0);
				
							myLogger.fine("Ending PssBatchPlansAndObjects");
				
							// Commit to the PW
							m_connMgr.get(PW_CONNECTION).commit();
				
							// release connections
							m_connMgr.releaseAll();
					
							return true;
					         }
						}
					} catch (DBLayerException dbe) {
					    // Only error 28 gets special handling: the killed instance session is
					    // released before anything else touches it. The exception is rethrown in
					    // every case, so the outer handler still rolls back and releases all
					    // connections.
					    int sqlError=dbe.getErrorCode();
    	                // Error code 28 means the session was killed
					    if (sqlError==28){
    	                if (m_connMgr!=null){
					    	m_connMgr.release(INSTANCE_CONNECTION);
					    }
					       myLogger.severe("5000952","Timeout occured in instance %s(%s). Your session has been killed.",
					    		new Object[] {sid,hostName}, dbe);
					    }
					    throw dbe;
					}finally{
						// Guarantees the watchdog is off whatever path leaves the block, including
						// the early fall-through when a phase returns false.
						if(connTS!=null)
						connTS.stopTimeout();
					}
				}
			}
			
			// Reached when the process may not start, nothing was collected, or a phase returned
			// false; whatever was written to the PW in this run is rolled back rather than
			// committed.
			m_connMgr.get(INSTANCE_CONNECTION).setTimeout(0);
			
			m_connMgr.get(PW_CONNECTION).rollback();
	        m_connMgr.releaseAll();

			return false;
		} catch (TimeoutException te) {
			myLogger.severe("5000952",
					"Timeout occured in instance %s(%s). see #product-OR# #installation-FP# log files for more information.",
					new Object[] { sid, hostName }, te);
			if (m_connMgr != null) {
				m_connMgr.rollbackAll();
				m_connMgr.releaseAll();
			}

			// Both failure paths set the same error code and differ only in the message text; the
			// exception is still rethrown to the caller.
			errorCode = InspectConstants.ERR_INTERNAL_ERROR;
	        errorMessageText = "Error in instance: Timeout occured";
			throw te;
		
		} catch (Exception e) {
		
			myLogger.severe("5000952","Received unexpected error for instance %s(%s). see #product-OR# #installation-FP# log files for more information.", new Object[] {sid,hostName}, e);
			//Rollback all DB connections
            if (m_connMgr!=null){
            	m_connMgr.rollbackAll();
            	m_connMgr.releaseAll();
            }
            
            errorCode = InspectConstants.ERR_INTERNAL_ERROR;
            errorMessageText = "ERROR: Batch Job Internal Error";

			throw e;
		}
    }

    protected void readAdditionalInputProperties(Element rootElement) {
        // Reading the number of top statements to bring
        myLogger.finest("Reading additional input properties");
        String collectTopStatements = rootElement.getAttributeValue(COLLECT_TOP_N_STATEMENTS);
        myLogger.finest("Collecting top " + collectTopStatements + " statements");

        additionalProperties = new Properties();
        // If the attribute is missing, getAttributeValue returns null and Properties.setProperty
        // throws a NullPointerException, so the input element is expected to carry this attribute.
        additionalProperties.setProperty(COLLECT_TOP_N_STATEMENTS, collectTopStatements);
    }

    /**
     * Retrieves the major version of the DB. In case of 9 it will return 9, in case of
     * 10.2 it will return 10 and so on. If SQL statements for a specific DB
     * version are found in the file they will be invoked, otherwise the generic
     * ones will execute
     * 
     * @return The major version of the DB
     * @throws Exception
     */
    private Integer getInstanceVersion() throws Exception {
        // The version is cached after the first lookup, so only the first call queries the
        // instance.
        if (m_instanceVersion == null) {
            // Getting the database version
            SQLStatement sqlStatement = readStatement("select_instance_version", null);

            RowSet rowSet = sqlStatement.execute(m_connMgr, m_instanceConnProp, null, false);
            rowSet.next();
            String instanceVerion = (String) rowSet.get(1);

            myLogger.finest("The instance's version is " + instanceVerion);
            instanceVerion = instanceVerion.substring(0, instanceVerion.indexOf("."));
            myLogger.finest("The verison's initial is " + instanceVerion);

            m_instanceVersion = Integer.valueOf(instanceVerion);
        }

        return m_instanceVersion;
    }
    
	/**
     * Get the TimeZone of the Oracle Instance.
     */
    private String getInstanceTimeZone() throws Exception 
    {
    	// Cached for the life of the job, so the time zone is read at most once per run.
    	if(  m_instanceTZOffset == null )
    	{
    		m_instanceTZOffset = ControlManager.getTimeZoneOfInstance( instanceId );
    	}
    	
    	return m_instanceTZOffset;
    }

    /**
     * Collect the data of the statements the user wishes to collect; If null,
     * top N will be collected
     * 
     * @param statementId
     *            Statement ID to specifically collect
     * @param planHashValue
     *            Plan hash value to specifically collect
     * 
     * @return True if a plan was collected
     * @throws Exception in case of failure to collect statements
     */
    private boolean collectStatementsPopulation(Long statementId, Long planHashValue, Long hashValue)
            throws Exception {
        boolean result = false;

        // No ID and no plan hash means a regular top-N run; passing just one of the two is
        // rejected below.
        if (statementId == null && planHashValue == null) {
            result = collectTopNStatements();
        } else {
            // When drilling down, both statement ID and plan hash have to be
            // defined:
            if (statementId == null || planHashValue == null) {
                throw new Exception("When collecting information for a specific statement, "
                        + "both statementId (" + statementId
                        + ") and planHashValue (" + planHashValue + ") must be specified");
            }

            result = collectStatement(statementId, planHashValue, hashValue);

            // Marking that the user asked to collect a specific plan
            m_collectSpecificPlan = true;
        }

        return result;
    }

    /**
     * Collects the user-defined number of statements
     * 
     * @return True if statements were inserted
     * @throws Exception
     */
    private boolean collectTopNStatements() throws Exception {
        // Getting the statements
        SQLStatement sqlStatement = readStatement("collect_top_n_statements", getInstanceVersion());
        ArrayList<Object> bindVars = new ArrayList<Object>(2);
        bindVars.add(instanceId);
        // The start point is the fourth column of get_collection_start_point, bounded by the
        // registry's maximum minutes interval.
        bindVars.add(getCollectionStartPoint());
        
        Properties statementProp = new Properties();
        // Passed as a statement property, not a bind, so the SQL file decides how the limit is
        // applied.
        statementProp.put("collectTopStmts", additionalProperties.getProperty(COLLECT_TOP_N_STATEMENTS));
        
        myLogger.finer("Calling to collect_top_n_statements with the following binds: instanceId = " + instanceId
                + ", Startpoint = " + bindVars.get(1));
                
        RowSet rowSet = sqlStatement.execute(m_connMgr, statementProp, bindVars.toArray(), false);
        return insertTopStatements(rowSet);
    }

    /**
     * Collects a specific statement in a drilldown scenario;
     * if a hash value is given, a dummy entry is inserted for it instead
     * 
     * @param statementId
     *            Statement ID to specifically collect
     * @param planHashValue
     *            Plan hash value to specifically collect
     * @throws Exception
     * @return True If the statement was collected
     */
    private boolean collectStatement(Long statementId, Long planHashValue, Long hashValue)
            throws Exception {
        myLogger.finer("Trying to collect statement (instanceId: " + instanceId + ", statementId: "
                + statementId + ", planHashValue: " + planHashValue + ", hashValue: " + hashValue + ")");

        // Getting the statements
        ArrayList<Object> bindVars = new ArrayList<Object>(3);
        bindVars.add(instanceId);
        bindVars.add(statementId);
        bindVars.add(planHashValue);

        // A null or zero hash value both mean no hash was given. A non-zero value inserts a dummy
        // entry with four binds and always reports success, without checking whether the statement
        // is still present.
        if (hashValue != null && hashValue != 0) {
            // Inserting a dummy entry to ensure a single statement will be
            // collected
            SQLStatement dummyStatement = readStatement("collected_statement_dummy",
                    getInstanceVersion());
            bindVars.add(hashValue);

            dummyStatement.execute(m_connMgr, null, bindVars.toArray(), false);

            return true;
        } else {
            // Checking if the statement can still be collected
            SQLStatement sqlStatement = readStatement("collect_statement", getInstanceVersion());
            // Uses the three binds instance, statement ID and plan hash; the hash value is added
            // to the list only in the dummy branch.
            RowSet rowSet = sqlStatement.execute(m_connMgr, null, bindVars.toArray(), false);
            List stmtList = rowSet.getRows(0);

            if (stmtList.isEmpty()) {
                myLogger.fine("No statement was collected (instanceId: " + instanceId + ", statementId: "
                        + statementId + ", planHashValue" + planHashValue
                        + ") and a specific hash value wasn't specified");

                return false;
            }

            return insertTopStatements(stmtList);
        }
    }

    /**
     * A helper method, which submits the specified statement data
     * through the insert_top_statement batch query on the instance connection
     * 
     * @param rowSet
     * @return True if rows were inserted
     * @throws Exception
     */
    private boolean insertTopStatements(RowSet rowSet) throws Exception {
        myLogger.finest("Preparing the insert_top_statement batch query");
        DBStatement insertTopStmt = getBatchStatement("insert_top_statement", INSTANCE_CONNECTION);

        insertTopStmt.addBatch(rowSet, 0);

        RowSet rs = insertTopStmt.execute();
        // A JDBC driver may report SUCCESS_NO_INFO (-2) for batched updates, so that counts as
        // rows inserted as well as any positive count.
        return (rs.getUpdateCount() > 0 || rs.getUpdateCount() == Statement.SUCCESS_NO_INFO);
    }

    /**
     * A helper method, which submits the specified statement data list
     * through the insert_top_statement batch query on the instance connection
     * 
     * @param list
     * @return True if rows were inserted
     * @throws Exception
     */
    private boolean insertTopStatements(List list) throws Exception {
        myLogger.finest("Preparing the insert_top_statement batch query");
        DBStatement insertTopStmt = getBatchStatement("insert_top_statement", INSTANCE_CONNECTION);

        insertTopStmt.addBatch(list);

        RowSet rs = insertTopStmt.execute();
        return (rs.getUpdateCount() > 0 || rs.getUpdateCount() == Statement.SUCCESS_NO_INFO);
    }

    /**
     * Handle the first part of the collection, where we collect information
     * about the plans and their steps
     * 
     * @throws Exception
     *             in case of failure to update or insert into the tables
     */
    private boolean handlePlansData() throws Exception {
    	try {
	        gp = GlobalParamsMgr.getParams(hostName,sid);
	        // Any value other than exactly "true" (case-sensitive) keeps filter predicates in the
	        // plan query.
	        boolean removefilterpredicat=gp.getParam(IGNORE_FILTER_PREDICATES,"false").equals("true");
            // Collecting plans
            SQLStatement getPlanDataStatement;
            if (removefilterpredicat) {
               getPlanDataStatement = readStatement("get_plans_data_ignore_filter_predicates", getInstanceVersion());
            } else {
               getPlanDataStatement = readStatement("get_plans_data", getInstanceVersion());
            }

            boolean plansFound = false;
            Properties plansArgs = new Properties();
            // Copies the instance connection properties so adding the time zone offset does not
            // change the shared m_instanceConnProp.
            plansArgs.putAll(m_instanceConnProp);
            
            //Send the timezone offset as property
            plansArgs.put( "timeZoneOffset", getInstanceTimeZone() );
            
            ArrayList<Object> plansBindVars = new ArrayList<Object>(1);
            plansBindVars.add(instanceId);
            
            myLogger.finest("Calling to get_plans_data with (" + getInstanceTimeZone() + ")" + 
            				" as argument and the following binds: " +
            				plansBindVars.toString());

            // Only the plan query itself runs under the watchdog; processing the returned rows
            // does not.
            connTS.startTimeout();
            RowSet planDataRs = getPlanDataStatement.execute(m_connMgr, plansArgs, plansBindVars.toArray(), false);
            connTS.stopTimeout();
            
            // One result set holds plan rows first and then step rows. The loops below rely on
            // that order: every row whose first column is "PLAN" must come before the first step
            // row.
            List plans = planDataRs.getRows(0);

            myLogger.finest("Retrieved " + plans.size() + " plans");

            if (!plans.isEmpty()) {
                plansFound = true;
                
                // Preparing the insert query for PW
                myLogger.finest("Preparing the insert_plan batch query");
                DBStatement insertPlanStmt = getBatchStatement("insert_plan", PW_CONNECTION);
                
                myLogger.finest("Preparing the insert_plan_step batch query");
                DBStatement insertPlanStepsStmt = getBatchStatement("insert_plan_step", PW_CONNECTION);
              
                myLogger.finest("Preparing the update_child_number batch query");
                DBStatement updateChildNumStmt = getBatchStatement("update_child_number", INSTANCE_CONNECTION);
                
                // Submit the first query to insert to ORPL
                Iterator plansItr = plans.iterator();
                
                boolean insertPlanStepsPhase = false;
                Object[] planStep = null;
                int plansCount = 0;
                while (plansItr.hasNext()) {
                    // The step row that ends this loop stays in planStep and is the first row
                    // inserted in the steps phase, so it is not lost.
                    planStep = (Object[])plansItr.next();
                    
                    // The first query's plan handling ends on the first plan step (non-plan type)
                    if (!((String)planStep[PLAN_STEP_TYPE]).equals(PLAN_ORPL_TYPE)) {
                        // Moving to the second phase - insert the plans' steps
                        insertPlanStepsPhase = true;
                        break;
                    }
                    
                    plansCount++;
                    
                    // Getting first and last plan times
                    planStep = getFirstAndLastPlanTime(instanceId, planStep);
                    
                    insertPlanStmt.addBatch(planStep);
                    updateChildNumStmt.addBatch(planStep);
                }
                
                // Plans go into ORPL first, since the steps' plan IDs are filled in from the ORPL
                // rows just inserted.
                RowSet insertPlansRs = insertPlanStmt.execute();
                List results = insertPlansRs.getRows(0);
                myLogger.finest("Last execution, executed " + results.size() + " plans");
                
                connTS.startTimeout();
                RowSet updateChildNumRs = updateChildNumStmt.execute();
                connTS.stopTimeout();
                results = updateChildNumRs.getRows(0);
                myLogger.finest("Last execution, updated " + results.size() + " plans child number");
                                
                myLogger.finest("Inserted " + plansCount + " plans into ORPL");
                
                // Run the query to update now that we can match between the plans and their steps,
                // we can update the ORPN table, informing each step to which plan it relates.        
                SQLStatement stepsPlanidStmt = readStatement("select_steps_planid_update_statements", null);
                ArrayList<Object> updateBinds = new ArrayList<Object>(1);
                
                updateBinds.add(instanceId);
                myLogger.finest("Preparing update_steps_planid query");
				DBStatement updateStepsPlanidStmt = getBatchStatement("update_steps_planid", PW_CONNECTION);
				
				myLogger.finest("Executing update_steps_planid for instance: " + instanceId);
				RowSet rs = stepsPlanidStmt.execute(m_connMgr, null, updateBinds.toArray(), false);

				// Every row returned by the select becomes one batched update of ORPN.
				updateStepsPlanidStmt.addBatch(rs, 0);
				RowSet updatePlansRS = updateStepsPlanidStmt.execute();
				
				myLogger.finest("Updated " + updatePlansRS.getRows(0).size() + " plans");
				
				if (insertPlanStepsPhase) {
				    // Cannot safely submit all the queries at once since they might take up too much memory
				    // so we cycle through the plans and submit them in groups of BATCH SIZE

				    int stepsCount = 0;
				    // A do-while is used because the first step row was already read by the plan
				    // loop. Steps are batched in groups of BATCH_SIZE, and the last partial batch
				    // is sent explicitly once the iterator runs out.
				    do {
				        stepsCount++;
				        
				        // Truncate the access predicates to at most 4000 bytes in the PW encoding
		                planStep[29]= ControlManager.truncStr((String)planStep[29], 4000, m_pwEncoding);
		                
				        insertPlanStepsStmt.addBatch(planStep);
				        
				        if (!plansItr.hasNext()) {
				            myLogger.finest("Inserted " + stepsCount + " steps into ORPN");
				            
				            // Last query, execute to make sure no un-commited batches stayed behind
				            insertPlanStepsStmt.execute();
				            break;
				        }
				        
				        planStep = (Object[])plansItr.next();
				    } while (true); 
				}
                
                // Disconnect the results from the source DB
                planDataRs.close();
            }
            
            // Counts as found when any row came back, even if it held only steps and no plan rows.
            if (plansFound) {
            	return true;
            }
            
            myLogger.fine("No plans were found for instance " + instanceId);
            return false;
    	} finally {
    	    if (connTS != null) {
    	        connTS.stopTimeout();
    	    }
    	}
    }

    /**
     * A helper method, which returns the first and last plan time for a given
     * plan
     * 
     * @param instanceId
     * @param planStep
     * @return The plan step with the first and last times filled in
     */
    private Object[] getFirstAndLastPlanTime(String instanceId, Object[] planStep)
            throws Exception {
    	myLogger.finer("getFirstAndLastPlanTime: Long+Double debug");
        // Columns 1, 5 and 8 hold statement ID, plan hash and statement hash. They are parsed
        // through Double because the value can arrive as decimal text, e.g. "123.0" gives 123.
        // Past 2^53 a double loses precision, so very large hashes may not map back to the exact
        // long.
        String StatmentIdStr = planStep[1].toString();
        String planHashStr = planStep[5].toString();
        String statementHashStr = planStep[8].toString();
        myLogger.finer("getFirstAndLastPlanTime: planHashStr=" + planHashStr);
        myLogger.finer("getFirstAndLastPlanTime: statementHashStr=" + statementHashStr);
        
        // The number may arrive in decimal form - parse it as Double and convert to long
        Double StatmentIdDouble = Double.parseDouble(StatmentIdStr.trim());
        Long StatmentId = StatmentIdDouble.longValue();
        myLogger.finer("getFirstAndLastPlanTime: StatmentID Double="+StatmentIdDouble);
        myLogger.finer("getFirstAndLastPlanTime: StatmentId long="+StatmentId);

        // The number may arrive in decimal form - parse it as Double and convert to long
        Double planHashDouble = Double.parseDouble(planHashStr.trim());
        Long planHash = planHashDouble.longValue();
        myLogger.finer("getFirstAndLastPlanTime: planHash Double="+planHashDouble);
        myLogger.finer("getFirstAndLastPlanTime: planHash long="+planHash);       
        
        // The number may arrive in decimal form - parse it as Double and convert to long
        Double statementHashDouble = Double.parseDouble(statementHashStr.trim());
        Long statementHash = statementHashDouble.longValue();
        myLogger.finer("getFirstAndLastPlanTime: statementHash Double="+statementHashDouble);
        myLogger.finer("getFirstAndLastPlanTime: statementHash long="+statementHash);       
        
        Object[] retPlanStep = planStep;
        
        RowSet rowSet = null;
        try {
            // Getting the statements
            SQLStatement sqlStatement = readStatement(GET_FIRST_AND_LAST_PLAN_TIME, null);
            ArrayList<Object> bindVars = new ArrayList<Object>(3);
            // Bind order must match the SQL: instance, plan hash, statement hash, statement ID.
            // The list grows beyond its initial capacity of 3 without harm.
            bindVars.add(instanceId);
            bindVars.add(planHash);
            bindVars.add(statementHash);
            bindVars.add(StatmentId);
            
            Properties timeZoneArgs = new Properties();
            timeZoneArgs.put( "timeZoneOffset", getInstanceTimeZone() );
            
            myLogger.finer("Calling to get first time for plan: instanceId = " + instanceId
                    + ", " + "plan hash = " + planHash + ", " + "statement hash = " + statementHash);

			rowSet = sqlStatement.execute(m_connMgr, timeZoneArgs , bindVars
					.toArray(), false);

            // A plan with no time row stops the entire run instead of being skipped.
            if (!rowSet.next()) {
    			String errMsg = "failed to find first/last time for plan (no data found): instanceId = "
    					+ instanceId + ", " + "plan hash = " + planHash;
    			
    			myLogger.finer(errMsg);
    			
            	throw new ExplainException(errMsg);
            }
            
            Object firstTime = rowSet.get("FIRST_TIME");
            Object lastTime = rowSet.get("LAST_TIME");

            // Updating the plan step array with the values
            retPlanStep[3] = firstTime;
            retPlanStep[4] = lastTime;
        } catch (DBLayerException e) {
			String errMsg = "failed to find first/last time for plan (no data found): instanceId = "
					+ instanceId + ", " + "plan hash = " + planHash;
			myLogger.finer(errMsg, e);
			
			throw e;
        } finally {
			if (rowSet != null) {
				rowSet.close();
			}
        }
        
        return retPlanStep;
    }

    /**
     * Handle the second part of collection i.e. plan objects and step
     * 
     * @throws Exception
     */
    private boolean handleObjectsData() throws Exception {
        // Running the query which retrieves data from the source DB for objects
        SQLStatement getPlanObjectsStatement = readStatement("get_plan_ojects", getInstanceVersion());
        
        ArrayList<Object> objectsBindVars = new ArrayList<Object>(1);
        objectsBindVars.add(instanceId);
        
        myLogger.finer("Calling to get_plan_ojects with binds: " + objectsBindVars.toString());
        
        RowSet planObjectsRs = getPlanObjectsStatement.execute(m_connMgr,  m_instanceConnProp, objectsBindVars.toArray(), false);
        List planObjects = planObjectsRs.getRows(0);

        myLogger.finest("Got " + planObjects.size() + " plan objects");
        if (!planObjects.isEmpty()) {
		    DBStatement insertPlanObjectStmt = getBatchStatement("insert_plan_object", PW_CONNECTION);
			Iterator objectsItr = planObjects.iterator();
			Object[] planObject = null;
			
			while (objectsItr.hasNext()) {
			    planObject = (Object[]) objectsItr.next();
			    insertPlanObjectStmt.addBatch(planObject);
			}
			
			insertPlanObjectStmt.execute();
		    
		    myLogger.finest("Inserted " + planObjects.size() + " plans into ORPO");
        }
        
        planObjectsRs.close();
        
        // Run the query to remove the plans whose objects were not collected
		myLogger.finest("Preparing remove_plans_with_no_objects query");
		SQLStatement removeNoObjectsPlansStmt = readStatement("remove_plans_with_no_objects", null);

        ArrayList<Object> removeBinds = new ArrayList<Object>(1);
        
        removeBinds.add(instanceId);
        myLogger.finest("Executing remove_plans_with_no_objects for instance: " + instanceId);
        RowSet removePlansRS = removeNoObjectsPlansStmt.execute(m_connMgr, null, removeBinds.toArray(), false);
        
        myLogger.finest("Removed " + removePlansRS.getUpdateCount() + " plans");
        // In a drill-down, removing any plan means the requested plan is incomplete, so false is
        // returned and the caller rolls back. A top-N run accepts the removals.
        if (m_collectSpecificPlan && removePlansRS.getUpdateCount() > 0) {
            myLogger.fine("The process could not collect all the objects for the execution plan");
            return false;
        }
        
        // Run the query to remove the plans whose steps weren't collected completely
		myLogger.finest("Preparing remove_plans_with_partial_steps query");
		SQLStatement removePartialStepsPlansStmt = readStatement("remove_plans_with_partial_steps", null);

        removeBinds = new ArrayList<Object>(1);
        
        removeBinds.add(instanceId);
        myLogger.finest("Executing remove_plans_with_partial_steps for instance: " + instanceId);
        removePlansRS = removePartialStepsPlansStmt.execute(m_connMgr, null, removeBinds.toArray(), false);
        
        myLogger.finest("Removed " + removePlansRS.getUpdateCount() + " plans");
        if (m_collectSpecificPlan && removePlansRS.getUpdateCount() > 0) {
            myLogger.fine("The process could not collect all the steps for the execution plan");
            return false;
        }
        
        myLogger.finest("Finished handling plan objects");
        
        return true;
    }

    /**
     *A helper method, which returns a batch statement (i.e. with BATCH_SIZE set as the batch size) 
     * where both the regular and batch versions of the query will be constructed from the SQL file
     * statement's parameters
     * 
     * @param queryName
     * @param connDest
     * @return The prepared batch statement
     */
    private DBStatement getBatchStatement(String queryName, String connDest) throws Exception {
		// Prepared statements are cached on the connection by query name, so later calls reuse the
		// same batch and batch size.
		DBStatement batchQuery = m_connMgr.get(connDest).get(queryName);
		
		// If this is the first execution, we prepare the query on the connection under its name
		if (batchQuery == null) {
			SQLStatement planStatement = readStatement(queryName, getInstanceVersion());
			batchQuery = m_connMgr.get(connDest).prepareStatement(queryName,
					planStatement, null);
			batchQuery.setBatchSize(BATCH_SIZE);
		}
		
		return batchQuery;
    }
    
    /**
     * A helper method which takes the method's parameters, adds the instance version, 
     * and attempts to read a statement using these parameters. If failed, it retries with the original 
     * statement name (i.e. without the version number) 
     * 
     * @param queryName
     * @param instanceVersion
     * @return The statement read
     * @throws Exception
     */
    private SQLStatement readStatement(String queryName, Integer instanceVersion) throws Exception {
        SQLStatement statement = null;
        
        // First attempt - read with the version number (if such was given)
        if (instanceVersion != null) {
            try {
                statement = SQLBatchFactory.getInstance().getStatement(STATEMENTS_FILE + "." + queryName + "_" + instanceVersion);
                return statement;
            } catch (BatchLoadException ble) {
                // Handled below by using the generic query name
            }
        }
        
        // Could not find the version specific query - going with the original name
        statement = SQLBatchFactory.getInstance().getStatement(STATEMENTS_FILE + "." + queryName);
        return statement;
    }

    protected void initDBConnection() throws Exception {
		// Connection properties of the instance
		m_instanceConnProp.put(DBConnectionManager.DBMS_TYPE_PROPERTY, "oracle");
		m_instanceConnProp.put(DBConnectionManager.HOST_PROPERTY, hostName);
		m_instanceConnProp.put(DBConnectionManager.INSTANCE_PROPERTY, sid);
		// Tags the instance session with the module name so these queries can be identified on the
		// database.
		m_instanceConnProp.put("client.info.module", "Precise_i3_i4o(PssBatchPlansAndObjects)");
    }

	/**
	 * A helper method, which returns the date from which the collection should
	 * start (the registry parameter defines the max number of minutes to go back)
	 * 
	 * @return The date from which to start the collection
	 * @throws Exception
	 */
	private String getCollectionStartPoint() throws Exception {
		// Getting the maximum minutes interval
		RegistryManager rm = new RegistryManager(REGISTRY_LOCATION);
        rm.addPath(ACTUAL_PLANS_REGISTRY_ENTRY);
        Integer maxMinutesInterval = rm.getIntValue(MAX_MINUTES_INTERVAL, new Integer(
                        DEFAULT_MAX_MINUTES_INTERVAL));

        // The current time is taken in GMT; the instance time zone offset is passed separately for
        // the SQL to convert.
        GregorianCalendar currentGMTtime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        
        SQLStatement sqlStatement = readStatement("get_collection_start_point", getInstanceVersion());
        
        ArrayList<Object> bindVars = new ArrayList<Object>(2);
        bindVars.add(maxMinutesInterval);
        bindVars.add(instanceId);
        // Three binds in total: interval, instance and current GMT time. The list grows beyond its
        // initial capacity of 2.
        bindVars.add(new Timestamp(currentGMTtime.getTime().getTime()));
        
        // Add the timezone offset to send the SQL
        Properties timeZoneArgs = new Properties();
        timeZoneArgs.put("timeZoneOffset", getInstanceTimeZone());
        
        myLogger.fine("Calling to get_collection_start_point with the following binds: maxMinutesInterval = " +
                maxMinutesInterval + ", " + "instanceId = " + instanceId);
        
        RowSet rowSet = sqlStatement.execute(m_connMgr, timeZoneArgs, bindVars.toArray(), false);
        rowSet.next();
        
        // The fourth column holds the time to use as the collection start point
        String startPoint = rowSet.getString(4);

        myLogger.finest("The result of the query was: startdate = " + rowSet.getString(1) + ", lastXMinutes = "
                + rowSet.getString(2) + ", lastLoad = " + rowSet.getString(3) + ", using time = " + startPoint);
        
        return startPoint;
	}
	
	/**
	 * Verify whether the current instance needs to be collected, according to
	 * the DB version (must be at least Oracle 9) and the cursor sharing parameter
	 * 
	 * @return True if collection should continue, False otherwise
	 * @throws Exception 
	 */
	private boolean canStartProcess() throws Exception {
		Integer instanceVersion = getInstanceVersion();
		// Check the instance version
        if ((instanceVersion).intValue() < 9) {
			myLogger.fine("Oracle DB version is too low - " + instanceVersion
					+ ". The batch can run only on Oracle9i and up");
			
			return false;
        }
        
        // Check the instance cursor sharing parameter
		RegistryManager rm = new RegistryManager(REGISTRY_LOCATION);
        rm.addPath(ACTUAL_PLANS_REGISTRY_ENTRY);
        
		// Any value other than "true" (case-insensitive) keeps the default of skipping collection
		// when cursor_sharing is SIMILAR.
		boolean collectDataInAllInstances = Boolean.valueOf(rm.getValue(COLLECT_WHEN_CURSOR_SIMILAR, Boolean.FALSE.toString()));
		
		// The registry check comes first, so the instance is queried for cursor_sharing only when
		// that flag is off.
		if (!collectDataInAllInstances && getInstanceCursorSharing().equalsIgnoreCase("SIMILAR")) {
					myLogger
							.fine("The database parameter 'cursor_sharing' is set to 'SIMILAR' and the registry parameter '"
									+ COLLECT_WHEN_CURSOR_SIMILAR
									+ "' was not set to 'true';"
									+ " thus actual execution plans are not "
									+ " collected for this instance");
			
					return false;
		}
        
        return true;
    }
    
    /**
     * A helper method, which returns the value of the cursor_sharing parameter from the instance level
     * 
     * @return The cursor sharing value
     * @throws Exception
     */
    private String getInstanceCursorSharing() throws Exception {
        // Getting the database parameter's value
        SQLStatement sqlStatement = readStatement("select_instance_parameter", null);
        ArrayList<Object> bindVars = new ArrayList<Object>(1);
        bindVars.add("cursor_sharing");
        
        RowSet rowSet = sqlStatement.execute(m_connMgr, m_instanceConnProp, bindVars.toArray(), false);
        // Assumes the parameter query returns a row; a null value would cause a
        // NullPointerException in equalsIgnoreCase in the caller.
        rowSet.next();
        String cursorSharing = (String) rowSet.get(1);

        myLogger.finest("The cursor sharing parameter's value is: " + cursorSharing);
        
        return cursorSharing;
    }
}
