package com.sydalia.oracle.tuner.explain;

import com.sydalia.db.tuner.DmlValidator;
import com.sydalia.db.tuner.ExplainConsts;
import com.sydalia.oracle.tuner.explain.entities.DataSource;
import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PlanInformation;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.entities.SingleStatementInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.PlanTypeFactory;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.ParserManager;
import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.profiling.ProfilingData;

import java.sql.PreparedStatement;

/**
 * This class can do complete explain Process. the steps are: 1. physical Explain
 * 2. load plan - loadDataToMemory. 3. parse it. 4. store the plan 5. finish.
 * 
 * This class are the manager of the flow.
 */
public final class ExplainManager
{
	/** Represents the stage of the ExplainManager in his process. */
	public static enum ExplainStage
	{
		preExplain,
		buildPrePlanInfo,
		physicalExplain,
		handlePlan,
		loadPlanData,
		parse,
		storePlan,
		handleCostChange,
		handleDateChange,
		clean,
		postExplain
	}

	/**
	 * Starts at preExplain and is advanced just before each step, so after a failure
	 * getExplainStage() reports the step that was running.
	 */
	private ExplainStage m_stage = ExplainStage.preExplain;

	private final DataSource m_dataSource;

	private final ExplainConnectionManager  m_connectionManager;

    /**
     * Not final because a successful explain replaces it with the id of the plan created or
     * reused.
     */
    private Long    m_planId = null;
    private final Long    m_planHashValue;
    private final Long    m_hashValue;

    private final ProfilingData m_measure;

    private final String m_instanceName;
    private final String m_serverName;

    private static final String TEST_CONNECTION = "test-connection";

	/**
	 * True means the changes to the Pw tables are rolled back instead of committed at the end of a
	 * light handling.
	 */
	private boolean m_skipPwWriteMode = false;
    /**
     * Set by requestToProduceSupport(); together with m_outputDebugMode it decides whether the
     * data source is written out after the explain.
     */
    private boolean m_foundError = false;
    /** Should be in debug mode cretaes statement which needed creted schema */
    private boolean m_debugCretateScriptMode = false;
    /**
     * Holds one of the DEBUG_SUPPORT_LEVEL_* values; any value above DEBUG_SUPPORT_LEVEL_NO allows
     * support output once an error has been found.
     */
    private int m_outputDebugMode = 0;

    public static final String  DEFAULT_DEBUG_SUPPORT_MODE = "YES";
    public static final String  NO_DEBUG_SUPPORT_MODE = "NO";
    public static final String  USE_DEBUG_SUPPORT_MODE = "YES";
    public static final String  ALWAYS_DEBUG_SUPPORT_MODE = "ALWAYS";

    public static final int   DEBUG_SUPPORT_LEVEL_NO = 0;
    public static final int   DEBUG_SUPPORT_LEVEL_YES = 1;
    public static final int   DEBUG_SUPPORT_LEVEL_ALWAYS = 2;

	public static final String DEBUG_SUPPORT_MODE = "SUPPORT_MODE";

	/**
	 * Creates an ExplainManager for doing explain and other external methods.
	 *
	 * @param	statementId the statement id
     * @param   connectionManager the connectionManager
     * @param   planType planType 'E' or 'A'
     * @param   planId the plan id
     * @param   planHashValue the plan hash value
	 * @param   hashValue The hash value of the query analyzed
	 * @param   preParseInfo PreParseInformation.
     * @param   serverName    The name of the server
     * @param   instanceName  The name of the instance
     * @throws  ExplainException
	 */
    public ExplainManager(long statementId, ExplainConnectionManager connectionManager, char planType, Long planId, Long planHashValue, Long hashValue, PreParseInformation preParseInfo, String serverName, String instanceName) throws ExplainException
    {
        m_connectionManager = connectionManager;
		// The previous plan is looked up before anything else, so the later plan-hash and cost
		// comparison has data to compare against.
		PreviousPlanInformation previousPlanInfo = PlanTypeFactory.getPreviousPlanInformation(planType, statementId, planHashValue, planId, connectionManager);
        m_dataSource = new DataSource();
		m_dataSource.setPreviousPlanInfo(previousPlanInfo);

		m_planId = planId;
        m_planHashValue=planHashValue;
        m_hashValue=hashValue;
		m_dataSource.setDictionary(preParseInfo);
		m_serverName = serverName;
    	m_instanceName = instanceName;
        // Must run after the dictionary and data source are set, because it reads the data
        // source's debug mode.
        readRegistryParameters();
        
        m_measure = new ProfilingData(m_connectionManager, m_connectionManager.getInstanceId(), statementId);
    }
	/**
	 * Creates an ExplainManager for doing explain and other external methods.
	 *
	 * @param	extDataSource - DataSource for short-cut
	 * @throws	ExplainException
	 */
	public ExplainManager(DataSource extDataSource, ExplainConnectionManager  connectionManager) throws ExplainException
	{
		m_connectionManager = connectionManager;

		m_dataSource = extDataSource;
		// This constructor always runs in debug mode, so readRegistryParameters() reads the
		// write-permission parameter.
		m_dataSource.setDebugMode(true);
		m_planHashValue=null;
		m_hashValue=null;
        // The debug support mode name stands in for both server and instance names when support
        // output is written.
        m_instanceName = DEBUG_SUPPORT_MODE;
        m_serverName = DEBUG_SUPPORT_MODE;

        // Assumes the external data source already has previous plan information; a missing one
        // fails here.
        m_planId = new Long(extDataSource.getPreviousPlanInfo().getPlanId());
        m_measure = new ProfilingData(m_connectionManager, m_connectionManager.getInstanceId(), -1L);

		this.readRegistryParameters();
	}

    private void readRegistryParameters()
    {
        // The write-permission parameter is read only in debug mode; otherwise writes are
        // committed.
        if(m_dataSource.isDebugMode())
        {
			//Read the writing permission mode  parameter.
			try
            {
                m_skipPwWriteMode = ! RegistryManager.getInstance().getWritingPwMode();
            }
            catch(TunerException e1)
            {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "can not read 'SkipPwWriteMode' parameter from registry. will using default value: false");
                // The log text says false, but a failed read sets skip mode to true, so the writes
                // are rolled back.
                m_skipPwWriteMode = true;
            }
        }

		//read support mode parameter
		String debugSupportMode = null;
        try
        {
            debugSupportMode = RegistryManager.getInstance().getDebugSupportMode();
        }
        catch(TunerException error)
        {
        	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "can not read 'DebugSupportMode' parameter from registry. will using default value:NO");
        }

        // When the value is missing or unreadable, the level stays DEBUG_SUPPORT_LEVEL_NO and a
        // default name is assigned locally without being used. Unknown values also leave the level
        // at NO.
        if(debugSupportMode!=null)
        {
            if(debugSupportMode.equals(NO_DEBUG_SUPPORT_MODE))
    		{
            	m_outputDebugMode = DEBUG_SUPPORT_LEVEL_NO;
    		}
    		else if(debugSupportMode.equals(USE_DEBUG_SUPPORT_MODE))
    		{
    			m_outputDebugMode = DEBUG_SUPPORT_LEVEL_YES;
    		}
    		else if(debugSupportMode.equals(ALWAYS_DEBUG_SUPPORT_MODE))
    		{
            	m_outputDebugMode = DEBUG_SUPPORT_LEVEL_ALWAYS;

            	// ALWAYS marks an error up front, so support output is produced even for a
            	// successful run.
            	requestToProduceSupport();
            }
        }
		else
		{
			debugSupportMode = DEFAULT_DEBUG_SUPPORT_MODE;
		}

        //The DebugCretateScriptMode value.
        try
        {
        	// The same support-mode registry value is read again; create-script mode is on only
        	// when it equals "YES".
        	debugSupportMode = RegistryManager.getInstance().getDebugSupportMode();

            if(debugSupportMode!=null && debugSupportMode.equals(USE_DEBUG_SUPPORT_MODE))
    		{
            	m_debugCretateScriptMode = true;
    		}
        }
        catch(TunerException error)
        {
        	TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "can not read 'DebugCretateScriptMode' parameter from registry. will using default value: NO");
        }
    }

    /**
     * Do explain Process on the query. This method will do the following stages: 1. physical
     * Explain 2. load plan - loadDataToMemory. 3. parse it. 4. store the plan
     * 5. finish.
     *
     * @param   parse Whether the query should be parsed or not
     * @param   planType part of planType for recognise the DMLsource
     * @throws  TunerException
     */
	public void doExplain( boolean parse, char planType, boolean collectPlan) throws TunerException
    {
		doExplain( parse, planType, collectPlan, false);
	}

    /**
     * Do explain Process on the query. This method will do the following stages: 1. physical
     * Explain 2. load plan - loadDataToMemory. 3. parse it. 4. store the plan
     * 5. finish.
     *
     * @param   parse Whether the query should be parsed or not
     * @param   planType part of planType for recognise the DMLsource
     * @param   profilingMode Indicator for writing the profiler results to the database.
     * @throws  TunerException
     */
	public void doExplain(boolean parse, char planType, boolean collectPlan, boolean profilingMode) throws TunerException
    {
		TunerLogger logger = TunerLoggerManager.getInstance();

		if(m_dataSource.isDebugMode() && m_debugCretateScriptMode)
		{
			logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "Schema script creator:\n" + m_dataSource.getDictionary().produceCreateStatements());
		}

		// The profiling calls bracket each step with start/end pairs. Keep them paired if steps
		// are moved.
		m_measure.start();
		logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "In doExplain...");
		m_stage = ExplainStage.buildPrePlanInfo;
		m_measure.startLoadPlan();
		m_dataSource.buildPrePlanInfo();
		m_measure.endLoadPlan();

		ExplainManager.interupted();

		// Bit 1 (value 1) means the statement can be explained and bit 2 (value 2) means it can be
		// parsed. For example, 3 allows both and 1 allows explain only.
		int sqlActions = getSqlAvailActions(null);
		// bit 1: statement can be explained, bit 2: statement can be parsed
		if ((sqlActions & ExplainConsts.DML_EXPLAINABLE) == ExplainConsts.DML_EXPLAINABLE)
		{
			m_measure.startExplain();

			boolean isParseable = (sqlActions & ExplainConsts.DML_PARSEABLE) == ExplainConsts.DML_PARSEABLE;
						
			try
			{
				// Parsing happens only when the caller asks for it and the validator allows it.
				explainStage( isParseable && parse, planType, collectPlan);
			}
			catch(ExplainException error)
			{
				//May happen oracle error.
				this.requestToProduceSupport(error);

				throw error;
			}
			finally
			{
				// Runs on both success and failure. It rebuilds the pre-plan info so the written
				// data source reflects the current state.
				if(this.needProduceSupport())
				{
					m_dataSource.buildPrePlanInfo();
					m_dataSource.writeDataSource(m_serverName, m_instanceName);
				}
			}

			// These end calls and storing the profile are skipped when the explain throws.
			m_measure.endExplain();
			m_measure.end();

			m_stage = ExplainStage.postExplain;

			if (profilingMode)
			{
				m_measure.storeProfilingResults();
			}
		}
		else
		{
			m_measure.startStore();
			// The error is recorded for the statement before the exception is thrown, so the
			// caller still gets a failure.
			StorePlan.updatePwStatementInfoError(m_dataSource.getPreviousPlanInfo().getStatementId(), "Not a DML statement.", m_connectionManager);
			m_measure.endStore();

            logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "this statement is not a DML!!! < " + m_dataSource.getPreviousPlanInfo().getPlanSqlText() + " > ");
			throw new ExplainException("Not a DML", TunerErrorCodes.EC_NOT_DML);
		}
	}

    /**
     * <h5>explainStage</h5>
     * Explain Full stage including will do steps : 1. physical Explain 2. load plan - loadDataToMemory 3. parse it. 4. store the plan
     *
     * @param   parse Whether the query should be parsed or not
     * @param   planType - type of plan 'A' or 'E'.
     * @param   collectPlan plan information for this statement will be collected.
     * @throws  TunerException
     */
	private void explainStage(boolean parse, char planType, boolean collectPlan) throws TunerException
	{
		TunerLogger logger = TunerLoggerManager.getInstance();
		logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "The statement is DML.");

		// Outside work mode no physical explain is done; the plan is handled from existing data
		// only.
		if(this.m_dataSource.isWorkMode())
		{
			m_connectionManager.setInstanceId(m_dataSource.getPreviousPlanInfo().getPlanInstanceId());

	        logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, "before doPhysicalExplain...");
		}

		m_measure.startPhysical();
		//Prepare which type of explain should be made.
		PhysicalExplain explain = PlanTypeFactory.getPhysicalExplain(planType, m_dataSource.getPreviousPlanInfo().getStatementId(), m_connectionManager, m_planId, m_planHashValue , m_hashValue);

		boolean validExplain = false;
		try
		{
			if(this.m_dataSource.isWorkMode())
			{
				m_stage = ExplainStage.physicalExplain;
				physicalExplainStage(explain, collectPlan);

				// Set only after a physical explain succeeds, so the plan table is cleaned only
				// when rows were actually written.
				validExplain = true;
			}

			m_measure.endPhysical();
	        logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, "after doPhysicalExplain.");

			ExplainManager.interupted();

			m_stage = ExplainStage.handlePlan;

			if(this.m_dataSource.isWorkMode())
			{
				compareAndHandlePlan(explain, parse, planType);
			}
			else
			{
				lightHandlePlan(explain, parse, planType);
			}
		}
		finally
		{
			// Only 'E' plans leave rows in the physical plan table that must be removed. The
			// cleanup runs even when plan handling throws.
			if (planType=='E'&& validExplain)
			{
				m_stage = ExplainStage.clean;
				this.cleanPhysicalPlanTable(explain);
			}
		}
	}

	private void lightHandlePlan(PhysicalExplain explain, boolean parse, char planType) throws ExplainException
	{
		m_stage = ExplainStage.parse;

		if (parse)
		{
			m_measure.startParse();
			// A null plan is passed because post-parse operations run only in work mode.
			parseStage(planType, explain, null);
			m_measure.endParse();
		}

		m_measure.startStore();

		if(this.isSkipPwWriteMode())
		{
			m_connectionManager.rollbackPw();
		}
		else
		{
			m_connectionManager.commitPw();
		}

		m_measure.endStore();
	}

	private void physicalExplainStage(PhysicalExplain explain, boolean collectPlan) throws TunerException
	{
		try
		{
			explain.doPhysicalExplain(m_dataSource.getPreviousPlanInfo().getPlanSqlText(), m_dataSource.getPreviousPlanInfo().getPlanSchemaUser(), collectPlan);

			if (collectPlan)
			{
				m_dataSource.getPreviousPlanInfo().buildPrePlanInfo(explain.getPlanInformationId());			
			}
        }
        catch(ExplainException e)
        {
        	// Error code 332 is excluded from support output by
        	// requestToProduceSupport(ExplainException).
        	requestToProduceSupport(e);

            //May happen oracle error. need to check the connection status.
            checkAndRecoverProdConnection();

			throw e;
        }
	}

    private void compareAndHandlePlan(PhysicalExplain explain, boolean parse, char planType) throws ExplainException
    {
		TunerLogger logger = TunerLoggerManager.getInstance();

        //Load the new plan
        PlanInformation newPlanInfo = explain.getPlanInformation();
        m_dataSource.setPlanInformation(newPlanInfo);

        StorePlan storage = PlanTypeFactory.getStorePlan( planType, newPlanInfo, m_dataSource.getPreviousPlanInfo(), explain.getPlanInformationId(), m_connectionManager);

        //Compare the plan
        if (m_dataSource.getPreviousPlanInfo().getPlanHash()!=0 &&
        m_dataSource.getPreviousPlanInfo().getPlanHash() == explain.getPlanInformation().getHash())
        {
            if (m_dataSource.getPreviousPlanInfo().getPlanCost() != explain.getPlanInformation().getCost())
            { //only cost was changed
                logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "only cost was changed");
				m_stage = ExplainStage.handleCostChange;

				m_measure.startStore();
				storage.handleCostChange();
				m_measure.endStore();
                // The cost change creates a new plan id, which replaces the current one.
                m_planId = new Long(storage.getCreatedPlanId());
            }
            else
            {
                logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "nothing was changed");
				m_stage = ExplainStage.handleDateChange;

				m_measure.startStore();
				storage.handlePlanDateChange();
                m_measure.endStore();
                // An unchanged plan keeps the id of the previous plan.
                m_planId=new Long(m_dataSource.getPreviousPlanInfo().getPlanId());
            }
        }
        else
        { // plan was changed
			logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "plan was changed");

			m_stage = ExplainStage.loadPlanData;

            // The full plan is loaded only when it differs; for cost and date changes the summary
            // information is enough.
            explain.loadPlanData();

			ExplainManager.interupted();

			m_stage = ExplainStage.parse;

            if (parse)
            {
				m_measure.startParse();
				// Parsing comes before storePlan because post-parse operations, such as setting
				// the explain type, alter newPlanInfo before it is stored.
				parseStage(planType, explain, newPlanInfo);
				m_measure.endParse();
            }

			m_stage = ExplainStage.storePlan;

			m_measure.startStore();

			storage.storePlan();
            m_measure.endStore();
            m_planId=new Long( storage.getCreatedPlanId());
			logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, "new planId is: " + storage.getCreatedPlanId());
        }
	}

    /**
     * <h5> cleanPhysicalPlanTable</h5>
     *  Clean Plan Table record from physical plan table.
	 *
	 * @param	explain - PhysicalExplain
     */
    private void cleanPhysicalPlanTable(PhysicalExplain explain)
    {
        TunerLoggerManager.getInstance().log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, "clean Physical Plan Table...");
        try
        {
            explain.cleanPhysicalPlanTable();
        }
        catch(ExplainException error)
        {
            TunerLoggerManager.getInstance().log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, error.getMessage(), error);
        }
    }

    private void parseStage(char planType, PhysicalExplain explain, PlanInformation newPlanInfo) throws ExplainException
    {
		TunerLogger logger = TunerLoggerManager.getInstance();
		long planId;
		if (planType=='A')
		{
			// For 'A' plans with no known plan id, parsing uses 0 as the plan id.
			if(this.m_planId == null)
			{
				planId = 0;
			}
			else
			{
				planId = explain.getPlanInformationId(); //sometimes  plan id was changed.
			}
		}
		else
		{
			planId = explain.getPlanInformationId(); //sometimes  plan id was changed.
		}
		SingleStatementInformation singleStatementInfo = new SingleStatementInformation( m_dataSource.getPreviousPlanInfo().getPlanSchemaUser(), m_dataSource.getPreviousPlanInfo().getPlanInstanceId(), m_dataSource.getPreviousPlanInfo().getStatementId(),planId,planType);

		DictionaryHolder dictionary = new DictionaryHolder(singleStatementInfo, m_dataSource.getDictionary());

		if(m_dataSource.isDebugMode())
		{
			// A debug data source carries a fixed dictionary, so it must not be refreshed from the
			// database.
			dictionary.avoidRefresh();
		}

		ParserManager parser = new ParserManager(m_dataSource.getPreviousPlanInfo().getPlanSqlText(), dictionary, m_connectionManager);

		try
		{
			parser.parse();

			if(this.m_dataSource.isWorkMode())
			{
				// newPlanInfo is non-null only in work mode, which is why this call is guarded.
				newPlanInfo.postParseOperations(singleStatementInfo.hasViews(), singleStatementInfo.isContainsWith());
			}
        }
        catch(ParserException pe)
        {
        	this.requestToProduceSupport();

			String errorMessageText = "Got parser Error for statement: <" + m_dataSource.getPreviousPlanInfo().getStatementId() + '>';
			logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText + "  SQL Text:" + m_dataSource.getPreviousPlanInfo().getPlanSqlText(), pe);

            if(this.m_dataSource.isWorkMode())
            {
				newPlanInfo.setExplainType(0);
            }

			StorePlan.updatePwStatementInfoError(m_dataSource.getPreviousPlanInfo().getStatementId(), errorMessageText + pe.getMessage(), m_connectionManager);
        }
        catch(Throwable error)
        {
        	this.requestToProduceSupport();

			String errorMessageText = "Internal error while parsing statement: <" + m_dataSource.getPreviousPlanInfo().getStatementId() + '>';

			logger.log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText, error);

            if(this.m_dataSource.isWorkMode())
            {
				newPlanInfo.setExplainType(0);
            }

			StorePlan.updatePwStatementInfoError(m_dataSource.getPreviousPlanInfo().getStatementId(), errorMessageText + error.getMessage(), m_connectionManager);
        }
    }

	private void checkAndRecoverProdConnection() throws TunerException
	{
		boolean needReconnection = false;
		final String resourceName = "checkAndRecuperateConnections";

		TunerLoggerManager.getInstance().log(m_dataSource.getPreviousPlanInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, resourceName);

		try
		{
			// Runs a test statement on the explain connection. Any failure at all triggers a
			// reconnect.
			PreparedStatement testConnection = m_connectionManager.getPhysicalExplainPreparedStatement(TEST_CONNECTION);

			testConnection.executeUpdate();
		}
		catch(Throwable error)
		{
			try
			{
				needReconnection = true;

				// Closing errors are ignored so that the reconnect still happens.
				m_connectionManager.closeStatement(TEST_CONNECTION);
			}
			catch(Exception error1){}

			if(needReconnection)
			{
				m_connectionManager.recoverConnections();
			}

			return;
		}

		try
		{
			m_connectionManager.closeStatement(TEST_CONNECTION);
		}
		catch(Exception error){}

		// Never true here; reconnection happens only in the catch path above.
		if(needReconnection)
		{
			m_connectionManager.recoverConnections();
		}
	}

	/**
	 * <h5> getPlanId </h5>
	 * Get the planId for the statement.
	 *
	 * @return	Long - planId if new planId was created, null if no plan was created.
	 */
    public Long getPlanId()
    {
        return m_planId;
    }

    /**
     * <h5> getSqlAvailActions </h5>
     * Checks which actions are available for the statement.
	 *
	 * @param	sqlText the statement text, or null for the text of the previous plan
     * @return    int - a bit map of the available actions: bit 1 explain, bit 2 parse.
     */
    private int getSqlAvailActions(String sqlText)
    {
		String text = sqlText;

		if (text == null)
		{
			text = m_dataSource.getPreviousPlanInfo().getPlanSqlText();
		}

        DmlValidator dml = new DmlValidator(text, m_dataSource.getPreviousPlanInfo().getStatementId());
        return dml.getSqlAvailActions();
    }

    /**
     * does nothing, just checks if this thread was interupted.
     * Upon interuption will throw ExplainException
     *
     * @throws ExplainException thrown if thread was interupted.
     */
    private static void interupted() throws ExplainException
    {
        if (Thread.currentThread().isInterrupted())
        {
            throw new ExplainException("Explain process was interupted!!!!");
        }
    }

	/**
	 * Free all the explain connections.
	 *
	 * @param   commit specify whether the connections should be committed or roll-backed upon disconnect.
	 * @throws  ExplainException thrown if closing any connection fails.
	 */
	public void freeExplainConnections(boolean commit) throws ExplainException
	{
		m_connectionManager.freeExplainConnections(commit);
	}

	private boolean needProduceSupport()
	{
		// Support output is written only when an error was found, the debug level is above NO, and
		// the manager is in work mode.
		return (m_foundError && m_outputDebugMode > DEBUG_SUPPORT_LEVEL_NO && this.m_dataSource.isWorkMode());
	}

	private void requestToProduceSupport(ExplainException e)
	{
		// Error 332 does not mark the run for support output.
		if(e.getErrorCode() != TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_PHISYCAL_EXPLAIN)
		{
			requestToProduceSupport();
		}
	}

	private void requestToProduceSupport()
	{
		m_foundError = true;
	}

	private boolean isSkipPwWriteMode()
	{
		return m_skipPwWriteMode;
	}

	public ExplainStage getExplainStage()
	{
		return m_stage;
	}
}
