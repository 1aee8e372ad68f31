package com.sydalia.oracle.tuner.explain.EstimatedExplain;

import com.sydalia.oracle.shared.tuner.RegistryManager;
import com.sydalia.oracle.tuner.explain.PhysicalExplain;
import com.sydalia.oracle.tuner.explain.StorePlan;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.util.time.I3Time;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Random;


/**
 * Runs an estimated Oracle EXPLAIN PLAN for one statement, keyed in the plan table by a random
 * session identifier that later steps use to find the same rows.
 */
public final class EstimatedPhysicalExplain extends PhysicalExplain
{
	private static final String EXPLAIN_COST_AND_HASH_STATEMENT = "explain-cost-and-hash";
	private static final String MARK_SESSION_STATEMENT = "mark-session";
	private static final String PLAN_OBJECTS_STATEMENT_NEW = "insert-plan-objects-into-temp";
	private static final String PLAN_SQL_HASH_STATEMENT = "get-plan-sql-hash";	
	private static final String EXPLAIN_CLEAN_PLAN_TABLE = "explain-clean-plan-table";	

	private static final String REGISTRY_LOCATION = "registry/products/indepth-oracle/tuner";
	private static final String EXPLAIN_REGISTRY_ENTRY = "tuner";
	private static final String SUPPORT_SPATIAL_CHARACTER = "support-special-character";
	
	/** this random number is used to mark the plan information in the
	 *  oracle plan table.  It is used as a key to get the plan information
	 *  from that table and is set as the Long plan information Id.
	 */
	 private long m_sessionIdentifier;
	 
	 private static final Random m_random = new Random();
	 
	 
	 public EstimatedPhysicalExplain(long statementId,ExplainConnectionManager connectionManager)
		 		                     throws ExplainException
	 {
		  super(statementId, connectionManager, 'E');
	 }
	
	@Override
	public void doPhysicalExplain(String statementText,
                                  String schemaName,
                                  boolean load)
		throws ExplainException
	{
		TunerLoggerManager.getInstance().log(getStatementId(),
								             TunerLoggerManager.LOG_SEVERITY_FINER,
								             "Do physical explain (Estimated)");
		// pull out properties needed for the explain
		// Support for explaining statement on schema name with incorrect spatial character.
		RegistryManager rm = new RegistryManager(REGISTRY_LOCATION);
		rm.addPath(EXPLAIN_REGISTRY_ENTRY);
		// Any case of "true" turns the option on, and any other value or a missing entry leaves it
		// off; when on, the schema name is wrapped in double quotes before the session schema is
		// switched.
		final boolean supportSpacialCharcter = (rm.getValue(SUPPORT_SPATIAL_CHARACTER, "false").compareToIgnoreCase("true") == 0);
		
		// A fresh identifier is drawn for every explain, so rows from earlier runs in the shared
		// plan table are not read back; getPlanInformationId returns this value.
		m_sessionIdentifier = getNextRandomSeed();
		
		TunerLoggerManager.getInstance().log(
				m_statementId, 
				TunerLoggerManager.LOG_SEVERITY_FINER,
				"in doPhysicalExplain: Session Identifier : " + m_sessionIdentifier);
	
		// write session id to oracle plan table
		markSession();
		
		// change schema so that explain plan table can be referenced
		if (supportSpacialCharcter)
			m_connectionManager.changeSessionSchema("\"" + schemaName + "\"",m_statementId);
		else
			m_connectionManager.changeSessionSchema(schemaName, m_statementId);

		try
		{
			// do the explain
			doExplainPlan(statementText);
		}
		finally
		{
			// set schema back to PostWare schema
			m_connectionManager.changeSessionSchema(m_connectionManager.getSchemaName(true),m_statementId);
		}
		
		// Must run after doExplainPlan, because the cost and hash are read from the plan rows
		// written under m_sessionIdentifier.
		findExplainHashAndCost();

		TunerLoggerManager.getInstance().log(m_statementId,
								             TunerLoggerManager.LOG_SEVERITY_FINER,
								             "Plan Hash : " + m_planInfo.getHash());
		TunerLoggerManager.getInstance().log(m_statementId,
										     TunerLoggerManager.LOG_SEVERITY_FINER,
										     "Plan Cost : " + m_planInfo.getCost());
		TunerLoggerManager.getInstance().log(m_statementId,
										     TunerLoggerManager.LOG_SEVERITY_FINER,
                                             "Plan Date : " + m_planInfo.getPlanTime().stringValue());
 	}
		
	/** cleanPlanTable
	 *  clean out the needed rows the oracle plan table
	 */
	@Override
	public void cleanPhysicalPlanTable()
		throws ExplainException
	{
		final String resourceName = "cleanPhysicalPlanTable";
		TunerLoggerManager.getInstance().log(m_statementId,
							                 TunerLoggerManager.LOG_SEVERITY_FINEST,
							                 resourceName);

		try
		{
			PreparedStatement cleanPlan = m_connectionManager.getPhysicalExplainPreparedStatement(
														EXPLAIN_CLEAN_PLAN_TABLE);
			// The plan rows were written with STATEMENT_ID set to the decimal text of the
			// identifier, so the key is bound as a string here.
			cleanPlan.setString(1, String.valueOf(getPlanInformationId()));

			// Zero deleted rows is only logged, not treated as an error, so cleaning twice or
			// after a failed explain is harmless.
			if (cleanPlan.executeUpdate() == 0)
			{
				TunerLoggerManager.getInstance().log(m_statementId,
										             TunerLoggerManager.LOG_SEVERITY_FINER,
										             "Found no steps to clean for plan info:" +
										             getPlanInformationId());
			}
		}
		catch (SQLException sqle)
		{
			throw new ExplainException("clean Physical Plan Table failed for plan info:" +
									   getPlanInformationId(),
									   sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(EXPLAIN_CLEAN_PLAN_TABLE);
		}
	} // end of cleanPhysicalPlanTable()

	/** findExplainHashAndCost
	 *  calculate the plan hash value of the explain plan for the plan
	 *  saved by DoExplainPlan
	 */
	private void findExplainHashAndCost()
		throws ExplainException
	{
		final String resourceName = "getExplainHashAndCost";
		TunerLoggerManager.getInstance().log(m_statementId,
							                 TunerLoggerManager.LOG_SEVERITY_FINEST,
							                 resourceName);

		try
		{
			CallableStatement getCostAndHash =
				m_connectionManager.getPhysicalExplainCallableStatement(EXPLAIN_COST_AND_HASH_STATEMENT);

			// Bound as text to match the quoted STATEMENT_ID literal used in the EXPLAIN PLAN
			// statement.
			getCostAndHash.setString(1, "" + m_sessionIdentifier);
			getCostAndHash.registerOutParameter(2, Types.NUMERIC);
			getCostAndHash.registerOutParameter(3, Types.DOUBLE);

			// Exactly one affected row is required; any other count means no usable hash, and the
			// plan info is left unset.
			if (getCostAndHash.executeUpdate() != 1)
			{
				throw new ExplainException("unable to get explain plan hash value!!!");
			}
				
			// get the hash out
			m_planInfo.setHash(getCostAndHash.getLong(2));
			m_planInfo.setCost(getCostAndHash.getDouble(3));
		}
		catch (SQLException sqle)
		{
			 throw new ExplainException("unable to get explain plan hash value!!!",
									    sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(EXPLAIN_COST_AND_HASH_STATEMENT);
		}
	} // end of getExplainHashAndCost

	/**
	 *  loadPlanObjects
	 *  loads details of the tables/indexes used in the plan
	 */
	@Override
	protected void loadPlanObjects()
		throws ExplainException
	{
		final String resourceName = "loadPlanObjects";
		TunerLoggerManager.getInstance().log(m_statementId,
							                 TunerLoggerManager.LOG_SEVERITY_FINEST,
							                 ">>> " + resourceName);

		try
		{
			PreparedStatement getPlan =
				    m_connectionManager.getPhysicalExplainPreparedStatement(
								PLAN_OBJECTS_STATEMENT_NEW);

			getPlan.setLong(1, m_sessionIdentifier);
			getPlan.setLong(2, m_connectionManager.getInstanceId());
			// m_explainPlanQueryHashValue is filled by getPlanQueryHash during doExplainPlan, and
			// stays unset if no hash row was found.
			getPlan.setString(3, m_explainPlanQueryHashValue);

			getPlan.executeUpdate();
			getPlan.close();
		}
		catch (SQLException sqle)
		{
			throw new ExplainException("unable to get explain plan information!!!",
									   sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(PLAN_OBJECTS_STATEMENT_NEW);
		}
	}

	/**
	 *  markSession
	 *  write attributes describing the current user session to the plan table
	 */
	private void markSession()
		throws ExplainException
	{
		try
		{
			CallableStatement markSession =
 				m_connectionManager.getPhysicalExplainCallableStatement(MARK_SESSION_STATEMENT);

			markSession.setLong(1, m_sessionIdentifier);

			// Anything other than exactly one marked row aborts the explain before any schema
			// change.
			if (markSession.executeUpdate() != 1)
			{
				throw new ExplainException("unable to mark session!!!");
			}
		}
		catch (SQLException sqle)
		{
			throw new ExplainException("unable to mark session!!!", sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(MARK_SESSION_STATEMENT);
		}
	} // end of markSession

	/**
	 *  DoExplainPlan creates an explain plan for sqlStatement
	 *
	 *  @param sqlStatement the statement to explain
	 *
	 */
	private void doExplainPlan(String sqlStatement)
		throws ExplainException
	{
		final String resourceName = "doExplainPlan";
		TunerLoggerManager.getInstance().log(m_statementId,
							                 TunerLoggerManager.LOG_SEVERITY_FINER,
							                 "doExplainPlan(" + sqlStatement + ") id=" +
							                 m_sessionIdentifier);

		// trim trailing ";" from sql statement
		String trimmedSql = sqlStatement.trim();

		// Only one trailing semicolon is removed, because EXPLAIN PLAN rejects a terminator after
		// the statement.
		if (trimmedSql.endsWith(";"))
		{
			trimmedSql = trimmedSql.substring(0, trimmedSql.length() -1);
		}

		// build explain statement
		String sql = "EXPLAIN PLAN " +
		             "SET STATEMENT_ID='" + m_sessionIdentifier + "' INTO " +
		             m_connectionManager.getSchemaName(true) + ".PS_ORPT_PLAN_TABLE " +
		             "for " + trimmedSql;

		// Turns true only once EXPLAIN PLAN has run, so a SQLException is reported with code 258
		// if it came after the explain and 332 if it came from the explain itself.
		boolean physicalExplainPass = false;  // determines SQL exception error code
		try
		{
			Statement explainPlan = m_connectionManager.getPhysicalExplainStatement(resourceName);

			// Set the query timeout value associated with statement
			explainPlan.setQueryTimeout(45);

			// long-running timeout for the explain connection, in milliseconds
			final long timeout_explain = 60000;
			Connection conn = m_connectionManager.getProdPhysicalExplainConnection();
			ConnectionManager mycm = ConnectionManager.getInstance();
			// The connection is cast straight to ConnectionTimestamp to reach the pool's timeout
			// hooks; a connection of any other type throws ClassCastException.
			ConnectionTimestamp connTS = (ConnectionTimestamp)conn;
			
			try{
				mycm.setTimeOutLong(m_connectionManager.getPhysicalExplainPoolName(),timeout_explain,connTS);
				connTS.startTimeout();
				// EXPLAIN PLAN produces no result set, so a true return means the text was not
				// taken as an explain.
				if (explainPlan.execute(sql))
				{
					throw new ExplainException("\nUnable to explain statement!!! \n" +
											   sql + '\n',
											   TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_PHISYCAL_EXPLAIN,
											   null,
											   1);
				}
			}
			catch (SQLException sqe) {
				//ORA-00028 - timeout. Exception handles in ConnectionManager. 
				int sqlError = sqe.getErrorCode();
				// ORA-00028 means the session was killed by the connection timeout, so the
				// instance's monitored connections are restarted before rethrowing.
				if (sqlError == 28){ // ORA-00028 - timeout
					TunerLoggerManager.getInstance().log(m_statementId,
								              TunerLoggerManager.LOG_SEVERITY_SEVERE,
								              "Timeout occured in instance %s(%s). Your session has been killed.",
								              sqe);
					//Restart conn pool for the specific instance
					m_connectionManager.restartMonitoredConnections(m_connectionManager.getInstanceId());		    	
				}

				throw sqe;
			}
			catch (ExplainException expe) {

				throw expe;
			}
			finally {
				if (connTS != null){
					// The timeout is stopped on every path so that it cannot kill the pooled
					// connection later.
					connTS.stopTimeout();
				}
			}
			
		physicalExplainPass = true;
		getPlanQueryHash();

			m_planInfo.setPlanTime( new Timestamp(I3Time.getTime()));
			m_planInfo.setFirstPlanTime( new Timestamp(I3Time.getTime()));
		}
		// log the exception here and rethrow as ExplainException
		catch (SQLException sqle)
		{
			String sqlMsg = sqle.getMessage();
			// Known error codes get a marker added to the stored error message; the code assumes
			// getMessage() is not null.
			if (sqlMsg.startsWith("ORA-00932"))
			{
				sqlMsg = sqlMsg + " <known ORACLE EXPLAIN bug>";
			}
			else if (sqlMsg.startsWith("ORA-01013"))
			{
				sqlMsg = sqlMsg + " <Oracle explain time too long>";
			}
			// The error is recorded against the statement before rethrowing, so the failure shows
			// up even if the caller ignores the exception.
			StorePlan.updatePwStatementInfoError(m_statementId,
						                         sqlMsg,
						                         m_connectionManager);

			throw new ExplainException("\nUnable to explain statement: \n" +
										sql + '\n' + "Error: " + sqlMsg,
										(physicalExplainPass ?
										TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN :
										TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_PHISYCAL_EXPLAIN),
										sqle,
										1);
		}
		catch (ConnectionPoolException cpe)
		{
			throw new ExplainException("\nUnable to access connectionPoolManager: " + cpe + '\n');
		}
		finally
		{
			m_connectionManager.closeStatement(resourceName);
		}
	} // end of doExplainPlan()

	/**
	 *  getPlanQueryHash
	 */
	private void getPlanQueryHash()
	    throws ExplainException
	{
		final String resourceName = "getPlanQueryHash";
		TunerLoggerManager.getInstance().log(m_statementId,
							                 TunerLoggerManager.LOG_SEVERITY_FINEST,
							                 resourceName);

		try
		{
			// This reads through the sampler statement pool, not the physical-explain pool used by
			// the other queries.
			PreparedStatement getPlanSqlHash =
				        m_connectionManager.getSamplerPreparedStatement(PLAN_SQL_HASH_STATEMENT);

			getPlanSqlHash.setLong(1, m_sessionIdentifier);
			ResultSet planHashData = getPlanSqlHash.executeQuery();

			// If no row matches, the previous hash value is kept.
			if (planHashData.next())
			{
				m_explainPlanQueryHashValue = planHashData.getString(1);
			}
			planHashData.close();
		}
		catch (SQLException sqle)
		{
			throw new ExplainException("Unable to get plan hash value!!!", sqle);
		}
		finally
		{
			m_connectionManager.closeStatement(PLAN_SQL_HASH_STATEMENT);
		}
	} // end of getPlanQueryHash()

   /**************  setters / getters / abstract overrides ***************************************/
	/**
	 *  getPlanInformationId returns the session identifier
	 *
	 *  @return m_sessionIdentifier as a long
	 */
	 @Override
	 public long getPlanInformationId()
	 {
		return m_sessionIdentifier;
	 }

 
/** getNextRandomSeed
  *  get the next sequence number to be used an index into
  *  the explain plan table
  */
private static synchronized long getNextRandomSeed()
{
	// Synchronized so that concurrent explains draw from the shared Random in turn; different
	// explains can still get the same value, though this is unlikely.
	return m_random.nextLong();
}
}
