package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.FreeSQLPerformanceQueryList;
import com.sydalia.fs.peri.PerformanceData;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The PeriReporter class retrieves performance data of
 * the monitored entities through a PerformanceRetriever.
 * For every group of entity ids the summary and baseline
 * data of the queries are written, row by row, either to
 * the repository table or to the in-memory result array.
 * Subclasses can control which entities are handled, the
 * completion algorithm, the sort order and additional
 * data that is stored with each row.
 */
public class PeriReporter
    extends Reporter {

//--------------------------------------------------------------
// STATIC MEMBERS
//--------------------------------------------------------------
  /**
   * constant for the number of bind variables to
   * set in the queries
   */
  public static final String numEntityIdsParam =
      "numEntityIds";
  /**
   * constant for the counters parameter string
   */
  public static final String CounterListParam =
      "counters";

  /**
   * entity type parameter for wild card replacement
   */
  public static final String EntityParam =
      "entity";

  /**
   * entity display name parameter for wild card
   * replacement
   */
  public static final String EntityDispParam =
      "entityDisp";

  /**
   * parameter name for the run time entity
   * plural term
   */
  public static final String EntityPluralParam =
      "entityPlural";

  /**
   * parameter name for the run time the instance
   * term used by the monitored system e.g. an
   * instance for an oracle DB or a listener for
   * an IAS
   */
  public static final String InstanceTermParam =
      "instanceTerm";

  /**
   * parameter name for the retrieved instance id
   * for wild card replacement
   */
  public static final String instWildCardParam =
      "inst_id";

  /**
   * parameter name for the retrieved server id
   * for wild card replacement
   */
  public static final String srvrWildCardParam =
      "srvr_id";

  /**
   * parameter name for the retrieved instance id
   * for wild card replacement
   */
  public static final String instWoSrvrWildCardParam =
      "inst_wo_srvr_id";

  /**
   * parameter name for the retrieved entity id
   * for wild card replacement
   */
  public static final String entityWildCardParam =
      "ent_id";

  /**
   * parameter name for the retrieved database id
   * for wild card replacement
   */
  public static final String dbWildCardParam =
      "db_id";

  /**
   * a constant for the parameter name of the type
   * of summary that the report should done over
   * e.g. SUM(value field) or AVG(value field).
   */
  public static final String lastNTypeSummaryParam =
      "lastNSummaryType";

  /**
   * a constant for the parameter name of number of
   * recent records to use when performing a
   * summary over the last values.
   */
  public static final String lastNSummaryParam =
      "lastNSummary";

  /**
   * This constant holds the summary period setting
   */
  public static final String summaryPeriodParam =
      "summaryPeriod";

  /**
   * the statement text wild card parameter
   */
  public static final String stmtTextParam =
      "stmt_text";

  /**
   * returned from validateIds if
   * the current entity has to be skipped
   * in the report.
   */
  protected static final int SKIP = 0;

  /**
   * returned from validateIds if
   * the current entity has to handled
   * in the report.
   */
  protected static final int CONTINUE = 1;
  /**
   * returned from validateIds if
   * the current entity has to be skipped
   * and the report is finished.
   */
  protected static final int STOP = 2;
//--------------------------------------------------------------
// DATA
//--------------------------------------------------------------
  /**
   * the number of entity Ids of the relevant entity
   * example: for an Oracle DB there are two
   * Ids: the server Id and the instance Id.
   */
  protected int numberOfEntityIds = 2;

  /**
   * the number of bind variables in the
   * insert statement
   */
  protected int numOfBindVars = -1;

  /**
   * the length of the summary data
   * table fields
   */
  protected int summaryDataLength = 0;

  /**
   * the length of the baseline data
   * table fields
   */
  protected int baselineDataLength = 0;

  /**
   * the first (1-based) summary field of the
   * unified fields range.
   */
  protected int startUnifiedField = 0;

  /**
   * the last (1-based) summary field of the
   * unified fields range.
   */
  protected int endUnifiedField = -1;

  /**
   * The number of counters in the array of counter
   * names
   */
  protected int numOfCounters = 1;
  /**
   * the list of counters to be collected in the query.
   */
  protected ArrayList<String> counters = null;
  /**
   * maps every counter name to its index in the
   * counters list.
   */
  protected HashMap<String, Integer> counterIds = null;
  /**
   * The name of the entity that is being monitored by the
   * report.this name is used so that references to a general
   * entity which must be dynamic and therefore change
   * according to the targeted Foresight module
   * (example:"server").
   */
  protected String entityType = null;
  /**
   * The display name of the entity that is being monitored by the
   * report.this name is used so that references to a general
   * entity which must be dynamic and therefore change
   * according to the targeted Foresight module
   * (example:"Server").
   */
  protected String entityDisp = null;
  /**
   * The plural name of the entity that is being monitored by the
   * report.this name is used so that references to a general
   * entity which must be dynamic and therefore change
   * according to the targeted Foresight module
   * (example:"Servers").
   */
  protected String entityPlural = null;
  /**
   * The instance term for the entity that is being monitored by the
   * report.this name is used so that references to a general
   * entity which must be dynamic and therefore change
   * according to the targeted Foresight module
   * (example:"instance").
   */
  protected String instanceTerm = null;

  /**
   * the prepareStatement for
   * inserting the summarized data to the
   * repository table.
   */
  protected PreparedStatement insertStmnt = null;
  /**
   * the row representing retrieved data from
   * a single row of the data hash
   */
  protected Object[] resultRow = null;

  /**
   * the number of baseline queries
   */
  protected int numberOfBaselineQueries = 0;
  /**
   * the number of summary queries
   */
  protected int numberOfSummaryQueries = 0;

  /**
   * the array of the bind variables
   */
  protected Object[] bindVars = null;

//--------------------------------------------------------------
// IMPLEMENTATION OF METHODS DECLARED IN Reporter
//--------------------------------------------------------------
  /**
   * executeReport executes the given queries of the report
   * @param queryList the queries that are used for the
   * data retrieval
   * @throws SQLException in case of a database accces error
   */
  public void executeReport(String queryList)
    throws SQLException {
      executeQuery(queryList);
  }


//--------------------------------------------------------------
// INSTANCE METHODS
//--------------------------------------------------------------
  /**
   * The PeriReporter class constructor.The additional
   * parameters are extracted from the parameters Map.
   *  @param contextId Integer; the id of the context in which
   *          the report runs.
   *  @param reportId int; the id of the report for which the
   *          report queue was created.
   *  @param conn Connection; Connection used by the Reporter
   *  @param parameters Map; Map of the parameters.
   *  @throws SQLException in case of a database access error.
   */
  public PeriReporter(Integer contextId, Integer reportId,
      Connection conn,
      Map<String, Object> parameters)
   throws SQLException {
    // invoke the base constructor
    super(contextId, reportId, conn, parameters);
    // how many arguments are needed to identify
    // a row of the entity
    String numberOfEntityIdsStr =
        getParameterValue(numEntityIdsParam);
    if(numberOfEntityIdsStr != null) {
      // This throws NumberFormatException for a value that is not a number. When the parameter is
      // absent, the default of two ids is kept.
      numberOfEntityIds = Integer.parseInt(
          numberOfEntityIdsStr);
    }

    // set the main query's Bind variables
    // only by the dates
    bindVars = new Object[2];
    // Only the start and end dates are bound into the performance queries, in this order.
    bindVars[0] = startDate;
    bindVars[1] = endDate;

    // the list of the counters
    String counterList =
       getParameterValue(CounterListParam);
    // Without a counters parameter, counters and counterIds stay null and numOfCounters keeps its
    // default of 1.
    if(counterList != null) {
      counters = new ArrayList<String>();
      counterIds = new HashMap<String,Integer>();
      // create the list of the counters
      numOfCounters = parseListString(counterList, counters, counterIds);
    }
    // see if there is an entity defined at the report parameters
    entityType = getParameterValue(EntityParam);
    entityDisp = getParameterValue(EntityDispParam);
    entityPlural = getParameterValue(EntityPluralParam);
    instanceTerm = getParameterValue(InstanceTermParam);
  } // ----- end of PeriReporter constructor ------

  /**
   * executeQuery is a main method in the class - it is
   * called from within the <code>executeReport</code>
   * method, it executes the queries and gets the data
   * for each query according to the validations of
   * the Ids fields.
   * In case that more columns are added to the baseline
   * or summary table the developer will need to set
   * the matching data in the <code>insertIntoRepTable</code>
   * method.
   * @throws SQLException in case of a database access error.
   */
  protected void executeQuery(String queryListStr)
    throws SQLException {
    // access the list of queries that were loaded from the repository
    FreeSQLPerformanceQueryList queryList       = null;
    PerformanceRetriever        pr              = null;

    try {
      // Auto-commit is switched on before the queries run, so each insert is committed as it
      // executes. The commit call after the loop comes after that.
      m_connection.setAutoCommit(true);

      // check the DB Type in order to set transaction isolation level
      String type = null;
      try {
        type = ConnectionManager.getInstance().getPoolType("pw");
      }
      catch(ConnectionPoolException cpe) {
        // ignored - the isolation level stays unchanged
      }
      // The dirty-read isolation level is set only when the "pw" pool is of type mssql. If the
      // pool type cannot be read, the isolation level is left as it is.
      if((type != null) && type.equalsIgnoreCase("mssql"))
        m_connection.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);

      // call setActivatePres(true)
      // to apply the isolation TRANSACTION_READ_UNCOMMITTED
      ((ConnectionTimestamp)m_connection).setActivatePres(true);
      // build the query list
      queryList = new FreeSQLPerformanceQueryList(m_connection, queryListStr, this);

      // sets the variables for the queries.
      // currently the only variables are the start and end
      // dates
      queryList.setBindVariables(bindVars);
      numberOfBaselineQueries = queryList.numberOfBaselineQueries();
      numberOfSummaryQueries = queryList.numberOfSummaryQueries();

      // the retriever that executes the queries
      pr = new PerformanceRetriever(
    		                         startDate, endDate,
						                     queryList,
      		                       numberOfEntityIds,
                                   m_summaryLevel);
      // helper method for setting the completion algorithm
      setCompletionAlgorithm(pr);
      setSortOrder(pr);

      // performs the retrieval of the Performance Data
      Object[] currentEntityIds;

      // get the next group of Ids and the respective data
      while((currentEntityIds = pr.nextIds()) != null) {
        // the classes for pages and details classes as well can control
        // which rows should be handled in their reports
        int nextOp = validateIds(currentEntityIds);

        // this is where we can control the stop
        if(nextOp == STOP)
          break; // finish the loop since the report is done

        // skip this entity
        if(nextOp != CONTINUE)
          continue;

        // get the entity data from the pr
        PerformanceData pd = pr.getPerformanceData();
        // handleData is called only for ids that validateIds let through with CONTINUE. Any value
        // other than STOP or CONTINUE is treated as a skip.
        nextOp = handleData(currentEntityIds, pd);

        if(nextOp == STOP)
          break; // finish the loop since the report is done
      } // while ends here

      // give the subclasses the chance to do things over the
      // repository table after the main data was inserted
      // into the table
      if(this instanceof AlertableReporter) {
        // alert and postReportDataRetrieval run only after the loop ends, whether it finished or
        // stopped, and they run before the commit.
        alert();
      }

      //  performs the post retrieval of the Performance Data
      // should be done before commit in order to collect data
      // from repository in fullReporter
      postReportDataRetrieval();

      m_connection.commit();

    }
    catch(SQLException e) {
      // if needed try to ignore table does not exists error
      try {
        // A missing table or view is swallowed only when the noTableErr parameter is "F". The
        // error codes checked are 208 on mssql and 942 on oracle. The finally block still runs on
        // that early return.
        String dbmsType = PWUtil.getPWConnectionType();
        String noTableErr = getParameterValue("noTableErr");
        // check if need to throw error when table does not exists
        if(noTableErr != null && noTableErr.equals("F") &&
          ((dbmsType.equals("mssql") && e.getErrorCode() == 208) ||
           (dbmsType.equals("oracle") && e.getErrorCode() == 942))) {
          // send the error to log
          ForesightLogger.log(ForesightLogger.FINE, "2510221",
              "Table or view doesn't exist.");
          return;
        }
      }
      // cover the case of NullPointer or any other exception from getParameter
      catch(Exception ex) {
        // continue to the rethrowing of the exception
      }
      // Any failure while checking whether to ignore the error falls through here, and the
      // original SQLException is rethrown.
      throw e;
    }
    finally {
      // The finally block closes the query list, the retriever and the insert statement whether
      // the run succeeded, returned early or failed.
      if(queryList != null)
        queryList.close();
      if(pr != null)
        pr.close();

      // perform common closing
      close();
    } // finally ends here
  } // ----- end of executeQuery method ---------

  /**
   * this method should be implemented by reports that want
   * to activate the AlertableReporterInterface after executing
   * the queries and populating the Repository table
   */
  protected void alert()
    throws SQLException {
  }

  /**
   * helper method for providing a way for the subclasses to perform
   * needed work after all the data objects were retrieved and before
   * commiting the data into the Database.
   * The method is activated within the executeQuery method before the
   * Performance retriever is closed.
   * The default implementation invokes  clearSummaryResults() method
   * and also invokes its super class implementation in order to help the super
   * classes do the same things that erly where set up for them
   */
  protected void postReportDataRetrieval() throws SQLException {
    // clear up the summary results for the lastN summary requests.
    clearSummaryResults();

    // allow the super class to manipulate the data by re-implementing
    // the method
    super.afterReportDataRetrieval();
  }


  /**
   * sets the completion algorithm - should be overriden by subclasses
   * that need to use a different completion algorithm.
   * @see PerformanceRetriever
   * @param pr the PerformanceRetriever for which we set the completion
   *       alogrithm
   */
  protected void setCompletionAlgorithm(PerformanceRetriever pr) {
    // The default completion uses the next-value algorithm over all numberOfEntityIds id fields.
    // Subclasses override this method to change it.
    pr.setCompletionAlgorithmNextValue(1,
        1,
        numberOfEntityIds,
        null);
  } // ----- end of setComletionAlgorithm method -----

  /**
   * set the sort order - the method can be overwritten by subclasses
   * that need to perform the queries in sorted order.
   * the default implementation for the performance reports is an empty
   * one.
   *
   * @param pr the PerformanceRetriever for which we set the sort
   *       argorithm.
   */
  protected void setSortOrder(PerformanceRetriever pr) {
  } // ----- end of setSortOrder method -----

  /**
   * this method should be implemented by repeating
   * and events reports in case that they wish to
   * check the validity of the Ids field as each
   * group of records come.
   * the default implemetation returns CONTINUE.
   *
   * @return int indicating the action to be taken,
   * the possible options are CONTINUE in which case the
   * record should be handled, STOP in which case the report
   * should finish, SKIP in which case the record should be
   * skipped and the report should continue to the next record
   * @param ids <code>Object[]</code> array of Ids of the entity.
   * @throws SQLException in cace of a database access error.
   */
  protected int validateIds(Object[] ids) throws SQLException {
        return CONTINUE;
  } // ----- end of validateIds method ----

  /**
   * handle each group of id's and their respective data.
   * The default implementation inserts the current id's and the
   * summary and the baseline data into the repository.It also sets
   * m_isEmpty to false.
   * @param ids Object[]; the id's of the entity which the handled
   * data represented by the <code>data</code> object is issued for.
   * @param entityData <code>PerformanceData</code> Object that provides the result
   * data as one PerformanceData object.
   * @return int the action to be taken, CONTINUE or STOP
   */
  protected int handleData(Object[] ids, PerformanceData entityData)
    throws SQLException {
    // the summary data and add the value to the new record.
    insertIntoRepTable(ids, entityData);
    // m_isEmpty is cleared only after at least one entity has been inserted. A subclass that
    // overrides handleData must clear it itself.
    m_isEmpty = false;
    return CONTINUE;
  }

  /**
   * prepare the prepared statement which can be used to
   * save records in the repository table
   *
   * @throws SQLException in case of a database access error
   */
  protected void prepareInsertStatement(PerformanceData entityData)
      throws SQLException {

    // compute the number of bind variables in the insert statement.
    if(numOfBindVars == -1) {
      // The column count is worked out once, from the first data object, and then reused. For
      // example, with 2 ids, two summary queries of 10 fields each, a unified range of 3..5 and
      // one baseline query of 4 fields, the count is 2 + 2 + (10 + 10 - 3) + 4 = 25, plus
      // additionalDataLength().
      numOfBindVars = numberOfEntityIds + 2;// number of entity Id's + the
                                            // added time stamp + day of week
      // add the number of summary data fields
      for(int j = 1; j <= numberOfSummaryQueries; j++) {
        // the unified fields are counted only once,
        // for the first query
        summaryDataLength += (entityData.getSummaryDataLength(j) -
                              ((j == 1) ? 0 : (endUnifiedField - startUnifiedField + 1)));
      } // ----- end of for loop --------

      // summaryDataLength and baselineDataLength only grow here. They are kept correct because
      // this block runs only while numOfBindVars is still -1.
      numOfBindVars += summaryDataLength;
      // add the number of baseline data fields
      for(int j = 1; j <= numberOfBaselineQueries; j++)
        baselineDataLength += entityData.getBaselineDataLength(j);
      numOfBindVars += baselineDataLength;

      // add the report's Additional data length
      numOfBindVars += additionalDataLength();
    } // if(numOfBindVars == -1) ends here

    // set table name in the case that data is stored to Data base
    if(isStoreToDB) {
      // prepare the insert statement with a fixed amount of bind variables
      String insertStmntStr = "insert into " + repTableName + " values (";
      // This builds one placeholder for each column, so the repository table must have exactly
      // numOfBindVars columns in this order: ids, timestamp, day of week, summary fields, baseline
      // fields, then the additional data.
      for (int i=1; i<=numOfBindVars; i++) {
        insertStmntStr += "?";
        if (i<numOfBindVars)
        insertStmntStr += ",";
        else
        insertStmntStr += ")";
      }
      // The statement is prepared only when storing to the database. For in-memory storage
      // repTableName is set to an empty string instead.
      insertStmnt = m_connection.prepareStatement(insertStmntStr);
    }
    else
      repTableName = "";
  } // ----- end of prepare Insert statement -----

  /**
   * this method inserts the entity data into the repository.
   * the method also updates the resultArray if needed
   *
   * @param ids <code>Object[]</code> a <code>Object[]</code> that
   * holds the ids fields of the entity.
   * @param entityData <code>PerformanceData</code> Object that provides the result
   * data as one PerformanceData object.
   * @throws SQLException in case of a database access error.
   */
  protected void insertIntoRepTable(Object[] ids, PerformanceData entityData)
      throws SQLException {

    int i = 1;
    int j = 0;
    boolean first = true;
    // prepare the SQL prepared statement and the length of number
    // of bind vars.
    if( ((repTableName == null) && (insertStmnt == null)) ||
        (numOfBindVars < 0)) {
      prepareInsertStatement(entityData);
    }

    // set the cursor of entity Data to front.
    entityData.first();
    // perform the insert the complete result from the history table
    // to the report tables.
    // note that this assumes that the entityData contains all quesries
    // in it.
    do {
      // in the database the ids stay bound in the prepared statement,
      // so they are set only for the first data object; in memory
      // every data object gets a new row with the ids
      boolean addRec = (first || !isStoreToDB);

      if(addRec) {
        // the index of preparedStatement starts from 1 while
        // the array starts from 0...
        if(!isStoreToDB) {
           // Rows kept in memory are 0-based and each one gets its own array, while statement
           // parameters are 1-based. The array is added to resultArray before it is filled, so
           // later writes through resultRow show up in that row.
           i = 0;
           // initiate the row of values that are to be retrieved
           resultRow = new Object[numOfBindVars];
           // add the row to resultArray table in repository.
           // the values will be updated in 'resultRow'.
           resultArray.add(resultRow);
        }

        // add the entity ids to the prepared statement
        for(j=0; j<ids.length; j++) {
          if(isStoreToDB)
            // repository is located in Db
            insertStmnt.setObject(i++, ids[j]);
          else {
            // repository is located in memory
            resultRow[i++] = ids[j];
            }
        }
      } // if(first || !isStoreToDB) ends here
      // After the first pass, database rows skip the id binding and rely on the values already
      // bound.
      first = false;

      // add the record pk date to the statement
      if(isStoreToDB) {
        // The timestamp and the day of week always follow the ids, and the column count in
        // prepareInsertStatement includes these two.
        insertStmnt.setObject(i++, entityData.getTimestamp());
        insertStmnt.setInt(i++, entityData.getDayOfWeek());
      }
      else {
        resultRow[i++] = entityData.getTimestamp();
        resultRow[i++] = new Integer(entityData.getDayOfWeek());
      }

      // add the values of each summary query.
      for(j = 1; j <= numberOfSummaryQueries; j++) {
        Object data[]= entityData.getSummaryDataArray(j);
        int k;
        for(k = 0; k < data.length; k++) {
          // Summary fields whose 1-based position lies between startUnifiedField and
          // endUnifiedField are unified: one column is written for the whole range instead of one
          // per query. With the defaults 0 and -1 the test never holds, so every field is written
          // as it comes.
          if((k+1 >= startUnifiedField) && (k+1 <= endUnifiedField)) {
            // a unified field is added once, for the first query,
            // with the first non-null value of all summary queries
            if(j == 1) {
              // For the first summary query only, each unified position takes the first non-null
              // value found across all summary queries, in query order. Queries after the first
              // write nothing for these positions, which matches the reduced count in
              // prepareInsertStatement.
              boolean found = false;
              for(int m = 1; m <= numberOfSummaryQueries; m++) {
                Object o = entityData.getSummaryDataObject(m, k+1);
                if(o == null)
                  continue;
                else {
                  found = true;
                  if(isStoreToDB)
                    insertStmnt.setObject(i++, o);
                  else
                    resultRow[i++] = o;
                  break;
                }
              } // for(int m = 1; m <= numberOfSummaryQueries; m++) ends here

              // When no summary query has a value, a typed null is bound. The SQL type is taken
              // from the first query's column at this position.
              if(!found) {
                if(isStoreToDB)
                  insertStmnt.setNull(i++,
                      entityData.getSummaryDataObjectType(j, k+1));
                else
                  resultRow[i++ ] = null;
              }
            } // if(j == 1) ends here
          } // if((k+1 >= startUnifiedField) && (k+1 <= endUnifiedField)) ends here

          else {
            Object o = data[k];
            if(isStoreToDB) {
              if(o == null)
                insertStmnt.setNull(i++,
                    entityData.getSummaryDataObjectType(j, k+1));
              else
                insertStmnt.setObject(i++, o);
            }
            else
              resultRow[i++ ] = o;
          } // else ends here
        } // for(k = 0; k < data.length; k++) ends here
      } // for(j = 1; j <= numberOfSummaryQueries; j++) ends here

      // add the baseline data
      for(j = 1; j <= numberOfBaselineQueries; j++) {
        Object data[] = entityData.getBaselineDataArray(j);
        for(int k = 0; k < data.length; k++) {
          Object o = data[k];
          if(isStoreToDB) {
            if(o == null)
              insertStmnt.setNull(i++,
                  entityData.getBaselineDataObjectType(j, k+1));
            else
              insertStmnt.setObject(i++, o);
          }
          else
            resultRow[i++ ] = o;
        }
      }

      // add the data for additional report's data
      setAdditionalData(ids, entityData, i);

     if(isStoreToDB) {
        // execute the prepared statement
        insertStmnt.executeUpdate();
        // The ids stay bound in the statement between executions. The next row therefore starts
        // binding at the timestamp, which is right after the ids in 1-based statement indexing.
        i = ids.length+1;
      }

    } while(entityData.next());

  } // ------ end of insertIntoRepTable method -----

  /**
   * If there is additional report's data that should be added to
   * repository after insert the performance data to repository
   * this method should be overridden and according to the user
   * implementation to add this data to repository. The default
   * implementation do nothong.
   *
   * @param ids <code>Object[]</code> the entity's id's
   * @param entityData <code>PerformanceData</code> the entity's data
   * @param nextBindVar int the number of the next insertStmnt bind variable
   *        that this method can fill with the additional report's data
   */
  protected void setAdditionalData(Object[] ids,
      PerformanceData entityData, int nextBindVar) throws SQLException {
  } // ----- end of setAdditionalData method -----

  /**
   * How much space of insert statment bind variables should be left for the
   * additional report's data. the defalult implementation returns 0, but if
   * the user overides the method <code>setAdditionalData</code> to set the
   * additional data he needs to implement this method to let the
   * <code>prepareInsertStatement</code> method leave space for this data
   *
   * @return int how much space of insert statment bind variables should be left
   *         for the additional report's data
   */
  protected int additionalDataLength() {
    return 0;
  }

  /**
   * close the prepared statements
   * @throws SQLException in case of a database access error.
   */
  protected void close() throws SQLException {
    // insertStmnt is reset to null after closing, so a later close call does nothing.
    if(insertStmnt != null) {
      insertStmnt.close();
      insertStmnt = null;
    } // if(insertStmnt != null) ends here
  } // ----- end of close method ----

  /**
   * parse the counter list string into the Counter array for the users counters
   * and the counters hash
   * @param listStr the string from the parameters table.
   * @param list the array that is created for the counters list.
   * @param listIds the hash table of the counter ids and the names.
   * @return int the number of entries in the list
   */
  public static int parseListString(String listStr, ArrayList<String> list,
                                    HashMap<String,Integer> listIds) {
    // Empty tokens are dropped by the tokenizer, but other tokens are trimmed and kept. A name
    // that appears twice gets two list entries, and the map keeps the index of the last one. The
    // return value is the size of the whole list, including any entries it held before the call.
    StringTokenizer st = new StringTokenizer(listStr, ",");
    while (st.hasMoreTokens()) {
      int id = list.size();
      list.add(st.nextToken().trim());
      listIds.put(list.get(id), new Integer(id));
    }
    return list.size();
  }
} // ----- end of class PeriReporter ----
