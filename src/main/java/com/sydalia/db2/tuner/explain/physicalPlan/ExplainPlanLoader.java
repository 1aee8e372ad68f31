/*
 * Explains a SQL statement, or runs it between the recommend-on and recommend-off statements, and
 * then reads the rows that run produced back into per-operator maps for callers. loadPlanData
 * drives the whole path. It switches the current schema to the parsing user and runs the statement
 * tagged with this loader's random plan identifier. It then switches the schema back, looks up the
 * explain time for that identifier, and uses that time as the key for every later query. The
 * public getters then hand the loaded data out as maps or arrays.
 */
package com.sydalia.db2.tuner.explain.physicalPlan;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLBatchFactory;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.logicalPlan.Cost;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.jdom.Element;

public class ExplainPlanLoader implements PlanLoaderInterface
{
	
	 //Keys for SQL
	 private static final String EXPLAIN                            = "explain";
     /**
      * RECOMMEND and EXPLAIN are the only explainOperation values loadPlanData accepts. EXPLAIN
      * also serves as the group name passed to every StatementManager lookup in this class.
      */
     private static final String RECOMMEND                          = "recommend";
     private static final String EXPLAIN_A_STATEMENT                = "explain_a_statement";
     private static final String SET_SCHEMA_NAME_TO_PARSING_USER    = "set_schema_for_explain";
     private static final String SET_PATH_NAME                      = "set_path_for_explain";     
     private static final String SET_DEFAULT_PATH_NAME              = "set_default_path_for_explain";
     private static final String SET_SCHEMA_NAME_TO_I3_USER         = "set_schema_to_i3_user";
     private static final String GET_EXPLAIN_TIME                   = "get_plan_explain_time";
     private static final String GET_RECOMMEND_TIME                 = "get_plan_recommend_time";
     private static final String GET_OPERATORS_STREAM               = "get_operators_stream";
     private static final String GET_PREDICATES                     = "get_predicates";
     private static final String GET_PLAN_DETAILS                   = "get_plan_details";
     private static final String GET_ARGUMENTS                      = "get_arguments";
     private static final String GET_OBJECTS                        = "get_objects";
     private static final String SET_RECOMMEND_ON                   = "set_recommend_on";
     private static final String SET_RECOMMEND_OFF                  = "set_recommend_off";
     private static final String GET_SONS_LIST                      = "get_sons_list";
     
     /**
      * REGISTRY_LOCATION is the registry path fetched on each schema switch. REGISTRY_FOLDER and
      * REGISTRY_NAME name the child elements walked under the response to reach the
      * set-current-path-for-explain setting.
      */
     private static String REGISTRY_FOLDER = "indepth-db2";
     private static String REGISTRY_NAME = "tuner";
     /**
      * Static, so every loader instance reads the registry response most recently fetched by any
      * of them.
      */
     private static Element s_tunerResponse = null;
     private static String    REGISTRY_LOCATION    = "/registry/products/indepth-db2/";
    
	
	 /**
	  * Created in the constructor and never reassigned, so getGeneralPlanInfo returns this same
	  * object before and after a load; loadGeneralPlanInfo fills it.
	  */
	 private Db2GeneralPlanInfo  m_generalPlanInfo;
	 /**
	  * Operators keyed by OPERATOR_ID. The parent pass, the son pass and the general plan cost all
	  * read from this map.
	  */
	 private HashMap<Integer,Db2Operator> m_operatorHashMap;
	 /**
	  * Predicates grouped by operator id, then keyed by predicate id.
	  */
	 private java.util.HashMap<Integer,java.util.HashMap<Integer,Db2Predicate>> m_predicatesHashMap;
	 /**
	  * Arguments grouped by operator id, kept as lists in the order their rows were read.
	  */
	 private java.util.HashMap<Integer,java.util.ArrayList<Db2Argument>> m_argumentsHashMap;
     /**
      * Objects grouped by operator id, then keyed by schema name and object name joined with a
      * dot.
      */
     private java.util.HashMap<Integer,java.util.HashMap<String,Db2Object>> m_objectsHashMap; 
     
     /**
      * Fixed for the life of the instance and never changed after construction.
      */
     private String m_planIdentifier;
     /**
      * Smallest operator id seen by loadPlanOperators. It starts at 999999, so the first loaded id
      * below that replaces it.
      */
     private int m_firstOperatorId = 999999;
     
     
	 public ExplainPlanLoader()
	 {
		m_predicatesHashMap = new java.util.HashMap<Integer,java.util.HashMap<Integer,Db2Predicate>>();
		m_argumentsHashMap = new java.util.HashMap<Integer,java.util.ArrayList<Db2Argument>>();
		m_objectsHashMap = new java.util.HashMap<Integer,java.util.HashMap<String,Db2Object>>();
		m_operatorHashMap = new HashMap<Integer,Db2Operator>(); 
		Random ran = new Random(System.currentTimeMillis());
		// Takes "Batch", then the text of a random long seeded from the clock, then two spaces,
		// and keeps the first 20 characters. For a 19-digit positive long that is "Batch" plus the
		// first 15 digits. The identifier is bound into both the explain statement and the
		// explain-time lookup, which is how this loader finds its own rows.
		m_planIdentifier = new String("Batch" + ran.nextLong() + "  ").substring(0,20);
		m_generalPlanInfo = new Db2GeneralPlanInfo();
	 }

	    /**
	     * Explain path: switches the schema to the parsing user, runs the explain statement on the
	     * instance connection, and switches back to the i3 user schema.
	     */
	    private void executeExplainStatement(String statementText,String parsingUser,
	            DB2ConnectionManager connectionManager) throws ExplainException
	    {
	        //exporting all the data into EXPLAIN tables
	        setCurrentScehmaToParsingUser(parsingUser,connectionManager);
	        RowSet rowSet = null;
	        try
	        {
	            SQLStatement sqlStatement = StatementManager
	            .getSQLStatement(EXPLAIN_A_STATEMENT, EXPLAIN);
	            Properties bindProperties = new Properties();
	            // Binds go by name through a Properties object. The same plan-identifier value is
	            // bound again in loadExplainTime, so that lookup matches the rows this run writes.
	            bindProperties.put("plan-identifier",m_planIdentifier);
	            bindProperties.put("statement-text",statementText);
	            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
	                    bindProperties, null, true);
	        }
	        catch (DBLayerException e)
	        {
	        	 // A failed explain still restores the i3 user schema before the ExplainException
	        	 // reaches the caller, with the DBLayerException attached as cause.
	        	 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, " ", e);
	        	 setCurrentScehmaToI3User(connectionManager);
	             throw new ExplainException("Failed to run the statement",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
	        }

	        finally
	        {
	            if(rowSet != null)
	            {
	                try
	                {
	                    rowSet.close();
	                }
	                catch (DBLayerException e)
	                {
	                    throw new ExplainException("failed to close EXPLAIN_A_STATEMENT rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);
	                }
	            }
	        }

	        // This is reached only when the statement and the rowset close both succeed. A failed
	        // statement restores the schema in the catch above; a failed rowset close leaves it unmade.
	        setCurrentScehmaToI3User(connectionManager);
	    }
	    
	    
	    /**
	     * Recommend path: the caller's text runs as its own statement between SET_RECOMMEND_ON and
	     * SET_RECOMMEND_OFF. All three run on the instance connection inside the same parsing-user
	     * schema switch used by the explain path.
	     */
	    private void executeRecommendStatement(String statementText,String parsingUser,
	            DB2ConnectionManager connectionManager) throws ExplainException
	    {
	        //exporting all the data into EXPLAIN tables
	        setCurrentScehmaToParsingUser(parsingUser,connectionManager);
	        RowSet rowSet = null;
	        //1 - execute set recommend on.
	        try
	        {
	            SQLStatement sqlStatement = StatementManager
	            .getSQLStatement(SET_RECOMMEND_ON, EXPLAIN);
	            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, null, true);
	            // Each rowset is closed as soon as its statement returns, because the next step
	            // reassigns the variable and this try has no finally of its own.
	            if(rowSet != null) rowSet.close(); 
	            //2 - execute the statement
	            SQLBatchFactory f = SQLBatchFactory.getInstance();
	            // Unlike the explain path, the statement text is not bound into a stored
	            // statement. It is handed whole to SQLBatchFactory as a statement named
	            // "recommendStatement" and executed with no bind values.
	            sqlStatement = f.createStatement("recommendStatement",statementText, (short)0, "instance");
	            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, null, true);
	            if(rowSet != null) rowSet.close();
	            //3 - execute recommend off
	            sqlStatement = StatementManager.getSQLStatement(SET_RECOMMEND_OFF, EXPLAIN);
	            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, null, true);
	            if(rowSet != null) rowSet.close();
	        }
	        catch (DBLayerException e)
	        {
	            // On a failure in any of the three steps, the off statement is run again so the
	            // connection is switched back out of recommend mode. If that succeeds, the schema
	            // is restored and the error is rethrown.
	            try
	            {
	                //execute recommend off
	                SQLStatement sqlStatement = StatementManager.getSQLStatement(SET_RECOMMEND_OFF, EXPLAIN);
	                rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, null, true);
	            }
	            catch(DBLayerException e2)
	            {
	                throw new ExplainException("Failed to run the statement",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
	            }
	            finally
	            {
	                if(rowSet != null)
	                {
	                    try
	                    {
	                        rowSet.close();
	                    }
	                    catch (DBLayerException e2)
	                    {
	                        throw new ExplainException("failed to close SET_RECOMMEND_OFF rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);
	                    }
	                }
	            }
	            setCurrentScehmaToI3User(connectionManager);
	            // The original message is appended to the text, but the DBLayerException is not
	            // attached as cause.
	            throw new ExplainException("Failed to run the statement " + e.getMessage(),TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
	        }

	        setCurrentScehmaToI3User(connectionManager);
	    }

	    /**
	     * Sets the current schema to the parsing user, so the explain run uses that user's tables.
	     * When the registry setting asks for it, it also sets the current path, binding the same
	     * user. Each explain and recommend run calls this first and pairs it with
	     * setCurrentScehmaToI3User afterwards.
	     */
	    private void setCurrentScehmaToParsingUser(String parsingUser,DB2ConnectionManager connectionManager) throws ExplainException
	    {
	    	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In setCurrentScehmaToParsingUser()");
	        //set the current schema to be the parsingUser - according to the parsing user we can know
	        //if the explain tables  are under parsing user or i3 user
	        RowSet rowSet = null;

	        Element tunerNode = null;
	        Element setCurrentPath = null;
	        
	        try
	        {
	            SQLStatement sqlStatement = StatementManager
	            .getSQLStatement(SET_SCHEMA_NAME_TO_PARSING_USER, EXPLAIN);
	            // Positional bind: the parsing user is the single value for the schema statement.
	            Object[] statementBindVariables = new Object[1];
	            statementBindVariables[0] = parsingUser;
	            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
	                    null, statementBindVariables, true);
	            
	            try {
					/*
					 * refresh the tuner registry settings; on failure the last response is kept.
					 */
					RegistryRequestBuilder builder = new RegistryRequestBuilder(0);
					builder.addGet(0,REGISTRY_LOCATION );
					// The registry is re-read on every call rather than cached once, so a change
					// to the setting takes effect at the next schema switch.
					s_tunerResponse = builder.sendRequestToFocal().getResponse(0);
				} catch (Exception e) {
					// catch nothing
				}
	            String newNode = null;
	            if (s_tunerResponse != null)
	            {
	            	setCurrentPath = s_tunerResponse.getChild(REGISTRY_FOLDER);
	            	tunerNode = setCurrentPath.getChild(REGISTRY_NAME);
	            	newNode = tunerNode.getChildText("set-current-path-for-explain");
	            }
	            // The path is changed only when the registry text equals "YES" exactly, case
	            // included. Any other text, a missing set-current-path-for-explain element or no
	            // stored response leaves the path as it was.
	            if(newNode != null && newNode.equals("YES"))
	            {
	            	// The schema rowset is closed here. The path rowset assigned below is closed in
	            	// the finally block.
	            	if(rowSet != null) rowSet.close();
	            	rowSet = null;
	            	sqlStatement = StatementManager
	                .getSQLStatement(SET_PATH_NAME, EXPLAIN);
	            	statementBindVariables = new Object[1];
	            	statementBindVariables[0] = parsingUser;
		            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
		                    null, statementBindVariables, true);
	            }
	        }
	        catch (DBLayerException e)
	        {
	        	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
	            // The message carries the statement text taken from the exception. The exception
	            // itself is only logged, not attached as cause.
	            throw new ExplainException("Failed to run the statement in setCurrentScehmaToParsingUser: " + e.getStatementText(),TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
	        }
	        finally
	        {
	            if(rowSet != null)
	            {
	                try
	                {
	                    rowSet.close();
	                }
	                catch (DBLayerException e)
	                {
	                    throw new ExplainException("failed to close SET_SCHEMA_NAME_TO_PARSING_USER rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);
	                }
	            }
	        }
	    }

	  /**
	   * Counterpart of setCurrentScehmaToParsingUser: puts the schema back to the i3 user and,
	   * when the same registry flag is "YES", runs the default-path statement. The explain and
	   * recommend paths call it after a successful run and also from their failure handling.
	   */
	  private void setCurrentScehmaToI3User(DB2ConnectionManager connectionManager) throws ExplainException
	    {
	        //set the current schema to be the i3 user - according to the parsing user we can know
	        //if the explain tables  are under parsing user or i3 user
	        RowSet rowSet = null;
	        Element tunerNode = null;
	        Element setCurrentPath = null;
	        
	        try
	        {
	            SQLStatement sqlStatement = StatementManager.
	            getSQLStatement(SET_SCHEMA_NAME_TO_I3_USER, EXPLAIN);
	            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, null, true);
	            
	            try {
					/*
					 * refresh the tuner registry settings; on failure the last response is kept.
					 */
					RegistryRequestBuilder builder = new RegistryRequestBuilder(0);
					builder.addGet(0,REGISTRY_LOCATION );
					s_tunerResponse = builder.sendRequestToFocal().getResponse(0);
				} catch (Exception e) {
					// catch nothing
				}
	            
	            
	            String newNode = null;
	            if (s_tunerResponse != null)
	            {
	            	setCurrentPath = s_tunerResponse.getChild(REGISTRY_FOLDER);
	            	tunerNode = setCurrentPath.getChild(REGISTRY_NAME);
	            	newNode = tunerNode.getChildText("set-current-path-for-explain");
	            }
	            if(newNode != null && newNode.equals("YES"))
	            {
	            	if(rowSet != null) rowSet.close();
	            	rowSet = null;
	            	// Runs with no bind values, where the parsing-user path statement binds the
	            	// user.
	            	sqlStatement = StatementManager.getSQLStatement(SET_DEFAULT_PATH_NAME, EXPLAIN);
		            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, null, true);
	            }
	        }
	        catch (DBLayerException e)
	        {
	        	e.printStackTrace();
	        	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
	            throw new ExplainException("Failed to run the statement in setCurrentScehmaToI3User: ",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
	        }
	        finally
	        {
	            if(rowSet != null)
	            {
	                try
	                {
	                    rowSet.close();
	                }
	                catch (DBLayerException e)
	                {
	                    throw new ExplainException("failed to close SET_SCHEMA_NAME_TO_I3_USER rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);
	                }
	            }
	        }
	    }
	    
	/**
	 * Finds the explain time of this loader's run by its plan identifier. The operation picks the
	 * query: EXPLAIN uses GET_EXPLAIN_TIME and any other value uses GET_RECOMMEND_TIME. Only the
	 * first returned row is read, and its EXPLAIN_TIME text is parsed with PsDateFormat.
	 */
	private Date loadExplainTime(DB2ConnectionManager connectionManager,String explainOperation) throws ExplainException
	{
		Date explainTime = null;
		// retrieving latest explain_time of the specified plan_identifier
		RowSet rowSet = null;
		try
		{
			Properties bindValues = new Properties();
			bindValues.put("plan-identifier",m_planIdentifier);
			SQLStatement sqlStatement = null;
			if(explainOperation.equals(EXPLAIN))
			 sqlStatement = StatementManager
			.getSQLStatement(GET_EXPLAIN_TIME, EXPLAIN);
			else
				sqlStatement = StatementManager
				.getSQLStatement(GET_RECOMMEND_TIME, EXPLAIN);	
			
			rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),bindValues, null, true);
			if (rowSet.next())
			{
				explainTime = PsDateFormat.parse(rowSet.getString("EXPLAIN_TIME"));
			}
			else
			{
				throw new ExplainException("Failed to get plan explain time where plan-identifier = " + m_planIdentifier, TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR);
			}
		}
		catch(Exception e)
		{
			throw new ExplainException("Failure in loadExplainTime. " + e.getMessage() , TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
		}
		finally
		{
			if(rowSet != null)
			{
				try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("Failed to close rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
			}
		}
		
		return explainTime;
	}

	/**
	 * Public entry point: runs the statement, finds its explain time, fills every map from rows
	 * matching that time, and returns the time. explainOperation must equal "explain" or
	 * "recommend" exactly. Any other value throws before the database is touched.
	 */
	public Date loadPlanData(String statementText,String parsingUser,DB2ConnectionManager connectionManager,String explainOperation) throws ExplainException
	{
		Date explainTime = null;
	
		if(explainOperation.equals(EXPLAIN))
			executeExplainStatement(statementText,parsingUser,connectionManager);
		else if (explainOperation.equals(RECOMMEND))
					executeRecommendStatement(statementText,parsingUser,connectionManager);
		
		else throw new ExplainException("Explain type can be only EXPLAIN or RECOMMEND",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR);
	
		explainTime = loadExplainTime(connectionManager,explainOperation);
		// If no time was parsed, no map is loaded and null is returned.
		if(explainTime != null)
		{
		    // Operators load first: loadGeneralPlanInfo reads the smallest operator id,
		    // setOperatorsParentId walks the operator map, and setOperatorsSonsListId reads
		    // execution orders. Objects, arguments and predicates fill only their own maps.
		    // Nothing clears the maps, so a second call on one instance adds to or overwrites the
		    // first call's entries.
		    loadPlanOperators(connectionManager,explainTime);
		    loadPlanObjects(connectionManager,explainTime);
		    loadPlanArguments(connectionManager,explainTime);
		    loadPlanPredicates(connectionManager,explainTime);
      	    loadGeneralPlanInfo(connectionManager,explainTime);
            setOperatorsParentId();
            setOperatorsSonsListId(connectionManager, explainTime);
		}
		
		return explainTime;
	}
	

	
	/**
	 * Method that updates the parent of each operator.
	 * first row: no parent. For every other operator the parent is the nearest
	 * preceding operator id whose tree level is lower.
	 */
	private void setOperatorsParentId()
	{
		// counter holds the number of operators handled so far, starting at 1 for operator 1. The
		// scan stops once counter reaches the map size, so gaps in the ids are stepped over
		// without being counted.
		int counter = 1;
		int operatorId = 1;
		int tempOperator;
		boolean foundParent = false;
		
		Db2Operator currentOperator = m_operatorHashMap.get(operatorId);
		Db2Operator tempOp;
		// Without an operator numbered 1, no parent is set on any operator.
		if (currentOperator == null)
			return;
		currentOperator.setParentOperatorId(-1); //id of the first row = -1;
		
		operatorId++; //start looking for the parents of operator 2 and next, from the second operator. 
		// Example: ids 1, 2, 3 and 5 at tree levels 0, 1, 2 and 1 get parents -1, 1, 2 and 1. Id 4
		// is skipped. For id 5, the scan passes 3 (level 2) and 2 (level 1) before operator 1
		// (level 0) qualifies, and counter then equals the size of 4.
		while(counter <= m_operatorHashMap.size())
		{
			currentOperator = m_operatorHashMap.get(operatorId);
			if(currentOperator == null)
				{
					if(counter == m_operatorHashMap.size())
						break;
					operatorId++;
					continue; //if we dont have this row, the counter is not increased.
				}		
			tempOperator = operatorId;
			counter++; //one more operator handled.
			tempOperator--; //look for operators smaller than current operator.
			foundParent = false;
			while((tempOperator) > 0 && foundParent == false)
			{
				if(m_operatorHashMap.containsKey(tempOperator))
				{
					tempOp = m_operatorHashMap.get(tempOperator);
					// A candidate qualifies when its tree level is at least one below the current
					// one. The first match while counting down is taken and also marked as having
					// a child. An operator with no such predecessor gets no parent set here.
					if(tempOp.getTreeLevel() <= (currentOperator.getTreeLevel()-1))
					{
						currentOperator.setParentOperatorId(tempOperator);
						m_operatorHashMap.get(tempOperator).setHasChild(true);
						foundParent = true;
					}
				}
				tempOperator--;
			}
			if(counter == m_operatorHashMap.size())
				return;
			operatorId++;
		}
	}//end of setOperatorsParentId()
	
	/**
	 * Reads source-target pairs for the explain time. For each pair whose target is a loaded
	 * operator, it records the source's execution order, as text, as a son id on the target. It
	 * must run after loadPlanOperators, whose execution orders it reads.
	 */
	private void setOperatorsSonsListId(DB2ConnectionManager connectionManager, Date explainTime) throws ExplainException
	{
		 RowSet rowSet = null;

		 try 
		 {
			 Object[] statementBindVariables = new Object[1];
	         statementBindVariables[0] = explainTime;
			 SQLStatement sqlStatement = StatementManager.getSQLStatement(GET_SONS_LIST, EXPLAIN);
             rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
                      null, statementBindVariables, true);
         
             while (rowSet.next()) 
             {
            	 Db2Operator currentOperatorTarget = m_operatorHashMap.get(Integer.parseInt(rowSet.getString("TARGET_ID")));
            	 
            	 int currentOperatorTargetID = Integer.parseInt(rowSet.getString("TARGET_ID"));
            	 int currentOperatorSourceID = Integer.parseInt(rowSet.getString("SOURCE_ID"));
            	 
            	 if (currentOperatorTarget != null)
            	 {
            		 Db2Operator currentOperatorSource = m_operatorHashMap.get(Integer.parseInt(rowSet.getString("SOURCE_ID")));
            		 
            		 // Example: TARGET_ID 4, SOURCE_ID 2 and a source execution order of 7 give
            		 // operator 4 the son id "7". Since 4 is greater than 2, operator 2 is also
            		 // marked recursive with 4.
            		 currentOperatorTarget.setSonOperatorId(String.valueOf(currentOperatorSource.getExecutionOrder()));
            		 // Set recursive tag to the child
            		 if (currentOperatorTargetID > currentOperatorSourceID)
            		 {
            			 currentOperatorSource.setRecursiveOperator(currentOperatorTargetID);
            		 }
            	 }
            	 
             }
		 }
         catch(ExplainException explainException)
         {
             // An ExplainException is rethrown unchanged so it is not wrapped again. Only a
             // DBLayerException is logged and turned into a new ExplainException.
             throw explainException;
         }
         catch (DBLayerException e)
         {
        	 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
             throw new ExplainException("Failed to get statement text",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
         }
         finally
         {
        	 if(rowSet != null)
        	 {
        		 try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("Failed to close GET_SONS_LIST rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
        	 }
         }

	} // end of setOperatorsSonsListId
	
	/**
	 * Loads the data of execution plan into DB2GeneralPlanInfo.
	 * @param connectionManager connection
	 * @param explainTime explain time
	 * @throws ExplainException
	 */
	
	private final void loadGeneralPlanInfo(DB2ConnectionManager connectionManager,Date explainTime) throws ExplainException
	{
        RowSet rowSet = null;

        try 
        {
        	Object[] statementBindVariables = new Object[1];
	    	statementBindVariables[0] = explainTime;
	    	SQLStatement sqlStatement = StatementManager.getSQLStatement(GET_PLAN_DETAILS, EXPLAIN);
            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
                    null, statementBindVariables, true);
    		// Only the first row is used. With no row, no general field is set, not even the
    		// explain time.
    		if (rowSet.next()) 
    		{
    				m_generalPlanInfo.setExplainTime(explainTime);
    		 		m_generalPlanInfo.setType(rowSet.getString("STATEMENT_TYPE"));
                    m_generalPlanInfo.setOptimizedText(rowSet.getString("OPTIMIZED_TEXT"));
                    m_generalPlanInfo.setDbHeapSize(rowSet.getInt("DB_HEAP"));
                    m_generalPlanInfo.setSortHeapSize(rowSet.getInt("SORT_HEAP"));
                    m_generalPlanInfo.setAverageApplicationConfiguration(rowSet.getInt("AVG_APPLS"));
                    // Copies the cost of the operator with the smallest id. If no operator was
                    // loaded, the lookup misses and the plan cost is not set. A new Cost is built
                    // from the five parts rather than reusing the operator's own object.
                    Db2Operator firstOperator = m_operatorHashMap.get(m_firstOperatorId);
                    
                    if (firstOperator != null)
                    {
                    	Cost cost = new Cost(firstOperator.getCost().getTotalCost(),
                                            firstOperator.getCost().getFirstRowCost(),
                                            firstOperator.getCost().getIOCost(),
                                            firstOperator.getCost().getCpuCost(),
                                            firstOperator.getCost().getCommCost());
                                            m_generalPlanInfo.setCost(cost);
                    
                    } 
    	
    		}
        }
        catch (DBLayerException e)
        {
       	 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
            throw new ExplainException("Failed to get statement text",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
     	}
    	 finally
        {
       	 if(rowSet != null)
       	 {
       		 try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("failed to close GET_PLAN_DETAILS rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
       	 }
        }
	}
	
	
	/**
	 * Loads all the operators from the specified explain time and inserts it to the hash maps.
	 * @param connectionManager connection
	 * @param explainTime explain time
	 * @throws ExplainException
	 */
	private final void loadPlanOperators(DB2ConnectionManager connectionManager,Date explainTime)throws ExplainException
	{
		RowSet rowSet = null;
		try
		{
			
			
	    	SQLStatement sqlStatement = StatementManager
	    	.getSQLStatement(GET_OPERATORS_STREAM, EXPLAIN);
			// Both positional binds get the same explain time.
			Object[] statementBindVariables = new Object[2]; 
			statementBindVariables[0] = explainTime;
			statementBindVariables[1] = explainTime;
			
			rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),null, statementBindVariables, true);
			
			// execution order holds the execution order (1,2,3 ..)
			int executionOrder = 0;
			int maxExecutionOrder = 0;
			
			while (rowSet.next())
			{
				// Execution order is the 1-based position of the row in the result, so it follows
				// the order in which the query returns rows, not the operator id.
				executionOrder ++;
				
				Cost operatorCost = new Cost(rowSet.getFloat("TOTAL_COST"),rowSet.getFloat("FIRST_ROW_COST"),
						 rowSet.getFloat("IO_COST"),rowSet.getFloat("CPU_COST"),rowSet.getFloat("COMM_COST"));
				
				// The total is not known until the loop ends, so each operator is built with a
				// maximum of 0 and updated afterwards.
				Db2Operator operator = new Db2Operator(rowSet.getInt("OPERATOR_ID"),rowSet.getString("OPERATOR_TYPE").trim(),operatorCost,rowSet.getInt("TREE_LEVEL"),executionOrder, maxExecutionOrder);
				// A repeated OPERATOR_ID replaces the earlier operator but has still advanced the
				// execution order, so the maximum counts rows, not map entries.
				m_operatorHashMap.put(rowSet.getInt("OPERATOR_ID"),operator);
				
				if (operator.getId() < m_firstOperatorId)
				{
					m_firstOperatorId = operator.getId();
				}
			}
			// Example: four rows give execution orders 1 to 4. Every operator in the map,
			// including any left from an earlier load, is then set to a maximum of 4.
			maxExecutionOrder = executionOrder;
			//set to all the operators the maximum/total execution order.
			Collection<Db2Operator> mapValues =  m_operatorHashMap.values();
			if (mapValues != null)
			{
				Db2Operator[] operatorsArray = new Db2Operator[m_operatorHashMap.size()];
				operatorsArray = mapValues.toArray(operatorsArray);
				for(int i=0;i<operatorsArray.length;i++)
				{
					operatorsArray[i].setMaxExecutionOrder(maxExecutionOrder);
				}
			}
		}
        catch (DBLayerException e)
       	{
       		 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_SEVERE, e);
       		throw new ExplainException("Failure in loadPlanOperators." + e.getMessage() , TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
			
       	}
		finally
        {
       	 if(rowSet != null)
       	 {
       		 try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("failed to close GET_OPERATORS_STREAM rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
       	 }
        }
	}

	
	/**
	 * the method will load all the objects from a specified explain time and will add it to the objects hash map.
	 * @param connectionManager connection
	 * @param explainTime explain time
	 * @throws ExplainException
	 */
	
	private final void loadPlanObjects(DB2ConnectionManager connectionManager,Date explainTime)throws ExplainException
	{
        RowSet rowSet = null;
        try 
        {			
        	// As with operators, both positional binds get the same explain time.
        	Object[] statementBindVariables = new Object[2];
	    	statementBindVariables[0] = explainTime;
	    	statementBindVariables[1] = explainTime;
	    	SQLStatement sqlStatement = StatementManager.getSQLStatement(GET_OBJECTS, EXPLAIN);
            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
                    null, statementBindVariables, true);
	 		  
    		while (rowSet.next()) 
    		{
                Db2Object object = new Db2Object(rowSet.getString("OBJECT_TYPE"),rowSet.getString("OBJECT_SCHEMA"),
                		rowSet.getString("OBJECT_NAME"),rowSet.getString("BASE_TABLE_SCHEMA"),
                		rowSet.getString("BASE_TABLE_NAME"),rowSet.getString("TABLESPACE_NAME"));		
				
				//saving object to objectsHashMap.
				HashMap<String,Db2Object> operatorObjects = m_objectsHashMap.get(rowSet.getInt("OPERATOR_ID"));
				// The inner map is created on first use and stored in the outer map at once, so
				// later rows for the same operator add to it.
				if (operatorObjects == null)
				{
					operatorObjects = new HashMap<String,Db2Object>();
					m_objectsHashMap.put(rowSet.getInt("OPERATOR_ID"),operatorObjects);
				}
				
				// Example key: "SALES.ORDERS". A second row with the same key for the same
				// operator replaces the first, so getObjectsForOperator returns one object per
				// qualified name.
				operatorObjects.put(object.getSchemaName()+ "." + object.getObjectName(),object);		    
			}
        }
        catch (DBLayerException e)
       	{
       		 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
       		throw new ExplainException("Failed to get statement text",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
       	}
    	 finally
        {
       	 if(rowSet != null)
       	 {
       		 try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("failed to close GET_OBJECTS rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
       	 }
        }

	}
	
	/**
	 * loads all the predicates from the specified explain time and save it to the hash Map.
	 * @param connectionManager connection
	 * @param explainTime explain time
	 * @throws ExplainException
	 */
	
	private final void loadPlanPredicates(DB2ConnectionManager connectionManager,Date explainTime)throws ExplainException
	{
		RowSet rowSet = null;
		
        try
        {
        	Object[] statementBindVariables = new Object[1];
	    	statementBindVariables[0] = explainTime;
	    	SQLStatement sqlStatement = StatementManager.getSQLStatement(GET_PREDICATES, EXPLAIN);
            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
                    null, statementBindVariables, true);
    		while (rowSet.next()) 
    		{
    			// A newly created inner map is stored in the outer map only by the put at the end
    			// of this loop body. For an existing map, that put stores the same map again.
    			HashMap<Integer,Db2Predicate> operatorPredicates = m_predicatesHashMap.get(rowSet.getInt("OPERATOR_ID")); 
    			if (operatorPredicates == null)
    			{
    				 operatorPredicates = new HashMap<Integer,Db2Predicate>();
    			}
    			
    			Db2Predicate predicate;
    			//the same predicate applied as both START and STOP key
    			if (operatorPredicates.containsKey(rowSet.getInt("PREDICATE_ID")) && (rowSet.getString("HOW_APPLIED").trim().equals("START") || rowSet.getString("HOW_APPLIED").trim().equals("STOP")))
    			{
    				 // Merge rule: when this operator already holds the predicate id and the
    				 // current row applies it as START or STOP, the stored entry is replaced by
    				 // one whose how-applied text is "START,STOP". Example: predicate 3 read first
    				 // as START and then as STOP ends up as a single "START,STOP" entry.
    				 predicate = new Db2Predicate(rowSet.getInt("PREDICATE_ID"),
    						"START,STOP",
    						rowSet.getString("WHEN_EVALUATED"),
                            new Float(rowSet.getFloat("FILTER_FACTOR")), 
                            rowSet.getString("PREDICATE_TEXT"),
                            rowSet.getString("RELOP_TYPE"));
    			}
    			else
    			{
    				 predicate = new Db2Predicate(rowSet.getInt("PREDICATE_ID"),
            				rowSet.getString("HOW_APPLIED").trim(),
            				rowSet.getString("WHEN_EVALUATED").trim(),
                            new Float(rowSet.getFloat("FILTER_FACTOR")), 
                            rowSet.getString("PREDICATE_TEXT"),
                            rowSet.getString("RELOP_TYPE").trim());
    			}
    			
    			TunerLoggerManager.getInstance().log(0L,TunerLoggerManager.LOG_SEVERITY_FINE,"predicate id = " + predicate.getId() + " HowApplied = " + predicate.getHowApplied() + " WhenEvaluated = " + predicate.getWhenEvaluated() + " FilterFactor = " + predicate.getFilterFactor() + " Text = " + predicate.getText() + " RelopType = " + predicate.getRelopType());
    			// Keyed by PREDICATE_ID, so any other repeat of an id for the same operator
    			// replaces the earlier entry with the later row.
    			operatorPredicates.put(rowSet.getInt("PREDICATE_ID"),predicate);
    			m_predicatesHashMap.put(rowSet.getInt("OPERATOR_ID"),operatorPredicates);
    		}
        }
        catch (DBLayerException e)
       	{
        	e.printStackTrace();
        	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
       		throw new ExplainException("Failed to get statement text",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
       	}
    	 finally
        {
       	 if(rowSet != null)
       	 {
       		 try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("failed to close GET_PREDICATES rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
       	 }
        }

	}
	
	
	/**
	 * load all the arguments from the specified explain time and save it to the arguments hash map.
	 * @param connectionManager connection
	 * @param explainTime explain time
	 * @throws ExplainException
	 */
	
	private final void loadPlanArguments(DB2ConnectionManager connectionManager,Date explainTime)throws ExplainException
	{
	     RowSet rowSet = null;

        try 
        {
        	Object[] statementBindVariables = new Object[1];
	    	statementBindVariables[0] = explainTime;
	    	SQLStatement sqlStatement = StatementManager.getSQLStatement(GET_ARGUMENTS, EXPLAIN);
            rowSet = sqlStatement.execute(connectionManager.getInstanceConnection(),
                    null, statementBindVariables, true);
    		while (rowSet.next()) 
    		{
                Db2Argument argument = new Db2Argument(rowSet.getString("ARGUMENT_TYPE"),
                		rowSet.getString("ARGUMENT_VALUE"));
                // Arguments go into a list rather than a keyed map, so every row is kept in result
                // order, duplicates included. A new list is stored by the put below.
                java.util.ArrayList<Db2Argument> operatorArguments = m_argumentsHashMap.get(rowSet.getInt("OPERATOR_ID")); 
    			if (operatorArguments == null)
    			{
    				operatorArguments = new java.util.ArrayList<Db2Argument>();
    			}
    			operatorArguments.add(argument);
    			m_argumentsHashMap.put(rowSet.getInt("OPERATOR_ID"),operatorArguments);
            }
        }
        catch (DBLayerException e)
       	{
        	e.printStackTrace();
        	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, e);
       		throw new ExplainException("Failed to get statement text",TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN);
       	}
    	 finally
        {
       	 if(rowSet != null)
       	 {
       		 try{rowSet.close();}catch(DBLayerException e){throw new ExplainException("failed to close GET_PREDICATES rowset",TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR,e);}
       	 }
        }
	}
	
	public HashMap<Integer,Db2Operator> getAllOperatorsHashMap()
	{
		// Returns the live map, not a copy, so a caller's changes are seen by this loader and by
		// its other getters.
		return m_operatorHashMap;
	}
	
	public final Db2Operator[] getAllOperators()
	{
		if (m_operatorHashMap != null)
		{
			Collection<Db2Operator> mapValues =  m_operatorHashMap.values();
			if (mapValues != null)
			{
				// Array order follows HashMap iteration, not execution order or id. An empty map
				// gives an empty array. Each call builds a new array, but its elements are the
				// loader's own operator objects.
				Db2Operator[] array = new Db2Operator[m_operatorHashMap.size()];
				array = mapValues.toArray(array);
				return array;
			}
			else
			{
				return null;
			}
			
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Gets the predicates belonging to the given operator id.
	 * @param operatorId operator Id
	 * @return Array of predicates belonging to the operator. Array may be null
	 */
	public final Db2Predicate[] getPredicatesForOperator(int operatorId)
	{
		// Returns null, not an empty array, for an operator with no predicate rows. Array order
		// follows HashMap iteration.
		if (m_predicatesHashMap.containsKey(operatorId))
		{
			Collection<Db2Predicate> mapValues =  m_predicatesHashMap.get(operatorId).values();
			if (mapValues != null)
			{
				Db2Predicate[] array = new Db2Predicate[m_predicatesHashMap.get(operatorId).size()];
				array = mapValues.toArray(array);
				return array;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	/**
	 * Gets the objects belonging to the given operator id.
	 * @param operatorId operator Id
	 * @return Array of objects belonging to the operator. Array may be null
	 */
	public final Db2Object[] getObjectsForOperator(int operatorId)
	{
		// Returns null for an operator with no object rows; otherwise one entry per distinct
		// schema-qualified name, in HashMap order.
		if (m_objectsHashMap.containsKey(operatorId))
		{
			Collection<Db2Object> mapValues =  m_objectsHashMap.get(operatorId).values();
			if (mapValues != null)
			{
				Db2Object[] array = new Db2Object[m_objectsHashMap.get(operatorId).size()];
				array = mapValues.toArray(array);
				return array;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	/**
	 * Gets the arguments belonging to the given operator id.
	 * @param operatorId Operator Id
	 * @return Array of arguments belonging to the operator. Array may be null
	 */
	public final Db2Argument[] getArgumentsForOperator(int operatorId)
	{
		if (m_argumentsHashMap.containsKey(operatorId))
		{
			if (m_argumentsHashMap.get(operatorId) != null)
			{
				// Arguments come back in the order their rows were read, with duplicates kept.
				Db2Argument[] array = new Db2Argument[m_argumentsHashMap.get(operatorId).size()];
				array = m_argumentsHashMap.get(operatorId).toArray(array);
				return array;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Gets the operator from the HashMap by the given operator id
	 * @param operatorId Id of the operator which is needed
	 * @return Updated operator
	 */
	public Db2Operator getOperatorById(int operatorId)
	{
		// Returns null when no operator was loaded under that id.
		return (m_operatorHashMap.get(operatorId));
		
	}
	
	/**
	 * Gets the number of operators in hashMap
	 * @return number of operators
	 */
	public int getNumberOfOperators()
	{
		// Counts distinct operator ids, which can be fewer than the maximum execution order when
		// ids repeat.
		return (m_operatorHashMap.size());
	}
	/**
	 * getting the general plan info
	 * @return general plan info 
	 */
	public Db2GeneralPlanInfo getGeneralPlanInfo()
	{
		return m_generalPlanInfo;
	}
	
	/**
	 * @return plan Identifier
	 */
	public String getPlanIdentifier()
	{
		// This is the value bound as plan-identifier in both the explain statement and the
		// explain-time lookup.
		return m_planIdentifier;
	}
}
