package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.db.tuner.ExplainConsts;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Cache of the known explain operation, option and parallel codes.
 *
 */
public class ExplainKnownTypes {
  /**
   * Process-wide singleton, loaded from the PW once and never refreshed.
   */
  private static ExplainKnownTypes    m_instance;
  private Hashtable<String, Integer>  m_operations;
  private Hashtable<String, Integer>  m_options;
  private Hashtable<String, Integer>  m_parallel;
  private static final String    GET_KNOWN_STEPS_QUERY_STATEMENT       = "get-known-steps";
  private static final String    GET_KNOWN_PARALLEL_STATEMENT          = "get-known-parallel";
  private ExplainConnectionManager m_connectionManager;

  /**
   * ExplainKnownTypes constructor.
   */
  private ExplainKnownTypes(ExplainConnectionManager connectionManager) throws ExplainException
  {
    // Both tables are loaded eagerly here, so any load failure makes getInstance throw and leaves
    // no instance behind.
    try
    {
      m_connectionManager = connectionManager;
      m_operations = new Hashtable<String, Integer>();
      m_options = new Hashtable<String, Integer>();
      m_parallel = new Hashtable<String, Integer>();
      loadKnownStepsInformation();
      loadKnownParalleltypes();
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to create new single instance of KnownTypes!!!", e);
    }
  }

  /**
   * This method creates one instance of the ExplainKnownTypes . In case that instance
   * exist the same instance is returned.
   *
   * @param connectionManager The ExplainConnectionManager used for connections
   * @return The single instance of the ExplainKnownTypes
   * @throws ExplainException
   */
  public static synchronized ExplainKnownTypes getInstance(ExplainConnectionManager connectionManager) throws ExplainException
  {
    // The connection manager is used only on the first call; later calls return the cached
    // instance and ignore their argument.
    if (m_instance == null)
    {
      m_instance = new ExplainKnownTypes(connectionManager);
    }
    return m_instance;
  }

  /**
   * loadKnownStepsInformation.
   * 
   * @exception ExplainException is thrown if any error occur.
   */
  private void loadKnownStepsInformation() throws ExplainException
  {
    String resourceName = "loadKnownStepsInformation";
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "loadKnownStepsInformation");
    try
    {
      PreparedStatement getKnownSteps = m_connectionManager.getPwPreparedStatement(GET_KNOWN_STEPS_QUERY_STATEMENT);
      ResultSet knownSteps = getKnownSteps.executeQuery();
      while (knownSteps.next())
      {
        // Keys are "OPERATION.OPTION", for example "TABLE ACCESS.FULL"; a null option is stored as
        // "null" by string concatenation.
        String key = knownSteps.getString(1) + '.' + knownSteps.getString(2);
        m_operations.put(key, new Integer(knownSteps.getInt(3)));
        m_options.put(key, new Integer(knownSteps.getInt(4)));
      }
      // The result set is closed only on success; the finally block closes the statement in every
      // case.
      knownSteps.close();
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to load known steps information!!!", e);
    }
    catch (SQLException sqle)
    {
      throw new ExplainException("unable to load known steps information!!!", sqle);
    }
    finally
    {
      m_connectionManager.closeStatement(GET_KNOWN_STEPS_QUERY_STATEMENT);
    }
  }

  /**
   * load the known parallel names sapartly in order to 
   * enable faster access to cache.
   */
  private void loadKnownParalleltypes() throws ExplainException
  {
    String resourceName = "loadKnownParalleltypes";
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "loadKnownParalleltypes");

    try
    {
      // Get statement from connection manager.
      PreparedStatement getKnownParallel = m_connectionManager.getPwPreparedStatement(GET_KNOWN_PARALLEL_STATEMENT);

      ResultSet knownParallel = getKnownParallel.executeQuery();
      while (knownParallel.next())
      {
        // A duplicate name keeps the last value read.
        m_parallel.put(knownParallel.getString(1), new Integer(knownParallel.getInt(2)));
      }
      knownParallel.close();
    }
    catch (ExplainException e)
    {
      throw new ExplainException("unable to load known parallel information!!!", e);
    }
    catch(SQLException sqle)
    {
      throw new ExplainException("unable to load known parallel information!!!", sqle);
    }
    finally
    {
      // Close statement in connection manager.
      m_connectionManager.closeStatement(GET_KNOWN_PARALLEL_STATEMENT);
    }
  }

  /**
   * get the Operation code for the given operation name.
   *
   * @param operationName
   * @param opName
   */
  public int getOperationCode(String operationName, String opName)
  {
    String optionName = opName;
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "getOperationCode(" + operationName + ',' + optionName + ')');
    int opCode;
    // A null option becomes "NULL" in upper case, while loading writes "null", so a null option
    // matches a row only if the PW itself stores the text "NULL".
    if (optionName == null)
    {
      optionName = "NULL";
    }
    // Unknown operation and option pairs fall back to operation code 68.
    opCode = 68;
    if (m_operations.containsKey(operationName + '.' + optionName)) // check in cache
    {
      opCode = m_operations.get(operationName + '.' + optionName).intValue();
    }
    return opCode;
  }

  /**
   * get the Option code for the given option name.
   *
   * @param operationName
   * @param opName
   */
  public int getOptionCode(String operationName, String opName)
  {
    String optionName = opName;
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "getOptionCode(" + operationName + ',' + optionName + ')');
    if (optionName == null)
    {
      optionName = "NULL";
    }
    // Unknown pairs fall back to option code 999.
    int optionCode = ExplainConsts.UNKNOWN_OPTION_CODE;
    if (m_options.containsKey(operationName + '.' + optionName))
    {
      optionCode = m_options.get(operationName + '.' + optionName).intValue();
    }
    return optionCode;
  }

  /**
   * check if a step is type is index (based only on the operation name and options name.
   *
   * @param operationName
   * @param optionName
   * @return boolean
   */
  public boolean isIndex(String operationName, String optionName)
  {
    if (getOperationCode(operationName, optionName) == 28)
    {
      return true;
    }
    return false;
  }

  /**
   * check if a step is type is table (based only on the operation name and options name.
   *
   * @param operationName
   * @param optionName
   * @return boolean
   */
  public boolean isTable(String operationName, String optionName)
  {
    if (getOperationCode(operationName, optionName) == 27)
    {
      return true;
    }
    return false;
  }

  /**
   * get the parallel code for the given parallel name.
   * 
   * @param parallelName
   */
  public int getParallelCode(String parallelName)
  {
    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "getParallelCode(" + parallelName + ')');
    if (parallelName != null && m_parallel.containsKey(parallelName)) // check in cache
    {
      return m_parallel.get(parallelName).intValue();
    }
    else
    // Cannot get the type from parallel_info table . Work in badge of Parallel
    // sub query index
    {
      // Null and unknown names fall back to the BASE_PARALLEL_INDEX entry; if that row was not
      // loaded this throws a NullPointerException.
      return m_parallel.get("BASE_PARALLEL_INDEX").intValue();
    }
  }


}
