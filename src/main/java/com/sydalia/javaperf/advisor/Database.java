/*
 * Reads per-slice invocation records through the Analysis Agent connection pool and turns result
 * rows into Invocation objects. Unless a test coordinator is set, the constructor loads the static
 * statement texts from named database resources. Queries bind Integer or String parameters through
 * SQLVariables and map rows with makeInvocation. getAllThreads also fills a cache of one slice's
 * invocations grouped by parent id; getContributors reads that cache instead of running
 * CONTRIBUTORS_SQL, and clearCaches drops it. Most query failures are logged and give empty or
 * partial results, but getSlices rethrows.
 */
package com.sydalia.javaperf.advisor;

import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.lib.aggregator.GlobalData;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class Database extends GlobalData implements IDatabase, Serializable {
  private static final long serialVersionUID = 1L;
  private static final Trace trace = Trace.getInstance(Database.class);

  // BEGIN database configuration

  public static String ANALYSIS_AGENT_POOL = "Analysis Agent";
  /**
   * These statement texts are filled by initialize0 from resources of ANALYSIS_AGENT_POOL. Because
   * they are static, every instance shares the values loaded last, and each stays null until it is
   * loaded.
   */
  public static String SERVICE_REQUESTS_SQL;
  public static String ALL_THREADS_SQL;
  public static String SERVICE_REQUESTS_BY_TYPE_SQL;
  public static String ALL_INVOCATIONS_SQL;
  public static String INVOCATION_SQL;
  public static String CONTRIBUTORS_SQL;
  public static String INVOCATION_PER_SLICE_SQL;
  public static String SMARTUNE_METHOD_BY_CONTEXT;
  public static String APPSERVER_METRIC_PARAMS;

  /**
   * This field is static and shared by all instances. When it is non-null, constructors call its
   * initialize instead of loading statements, so the SQL fields keep whatever values they already
   * had.
   */
  private static TestCoordinator testCoordinator = null;

  public static TestCoordinator getTestCoordinator() {
    return testCoordinator;
  }

  public static void setTestCoordinator(TestCoordinator testCoordinator) {
    Database.testCoordinator = testCoordinator;
  }

  private String _key = "";
 
  // END database configuration

  public Database() throws Exception {
    // The coordinator is read once here. When one is set, no resource lookup runs in the
    // constructor at all.
    TestCoordinator testCoordinator = getTestCoordinator();
    if (testCoordinator != null) {
      testCoordinator.initialize();
    } else {
      initialize0();
    }
  }

  /* Read static data from the db */
  private void initialize0() throws Exception {	  
    // If any lookup throws, the remaining assignments are skipped, and the exception leaves the
    // constructor or is caught in isDatabaseUp.
    SERVICE_REQUESTS_SQL = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "SMARTUNE_SERVICE_REQUESTS_SQL");
    ALL_THREADS_SQL = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "SMARTUNE_ALL_THREADS_SQL");
    SERVICE_REQUESTS_BY_TYPE_SQL = DatabaseManager.getResource(
        ANALYSIS_AGENT_POOL, "SMARTUNE_SERVICE_REQUESTS_BY_TYPE_SQL");
    ALL_INVOCATIONS_SQL = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "SMARTUNE_ALL_INVOCATIONS_SQL");
    INVOCATION_SQL = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "SMARTUNE_INVOCATION_SQL");
    CONTRIBUTORS_SQL = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "SMARTUNE_CONTRIBUTORS_SQL");
    INVOCATION_PER_SLICE_SQL = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "SMARTUNE_INVOCATION_PER_SLICE_SQL");
    SMARTUNE_METHOD_BY_CONTEXT = DatabaseManager.getResource(
        ANALYSIS_AGENT_POOL, "SMARTUNE_METHOD_BY_CONTEXTv2");
    APPSERVER_METRIC_PARAMS = DatabaseManager.getResource(ANALYSIS_AGENT_POOL,
        "appServerParametersByVendor");
  }

  /**
   * Checks the database with a round trip. It installs an empty DatabaseManager coordinator,
   * initializes the manager, runs a grouping query that prints each host, JVM and folder row, then
   * reloads the statement texts. Any exception is logged and printed and makes the method return
   * false.
   */
  public boolean isDatabaseUp() {
    // try round trip to connect to database
    Connection connection = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    try {
      // to connect to database
      DatabaseManager
          .setTestCoordinator(new DatabaseManager.TestCoordinator() {
          });
      DatabaseManager.initialize();

      connection = DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
      // The rows are only printed, so an empty table still counts as the database being up.
      String testSQL = "select JESL_HOST_NAME, JESL_JVM_ID, JESL_ARCHIVE_FOLDER from PS_JESL_SLICE group by JESL_HOST_NAME, JESL_JVM_ID, JESL_ARCHIVE_FOLDER";
      stmt = connection.prepareStatement(testSQL);
      results = stmt.executeQuery();
      while (results.next()) {
        System.out.println("JVMData HOST=" + results.getString(1) + " JVM="
            + results.getString(2) + " Folder=" + results.getString(3));
      }

      // Statements are reloaded only after the test query succeeds; a failure in this reload also
      // returns false.
      initialize0();
    } catch (Exception e) {
      trace.log(TraceLevel.ERROR, this, "Database error : " + e.toString(), e);
      System.out.println("Database error : " + e.toString());
      e.printStackTrace();
      return false;
    } finally {
      // Resources are closed in reverse order of opening. Any of them is still null if the failure
      // came before it was created.
      DatabaseManager.close(results);
      DatabaseManager.close(stmt);
      DatabaseManager.close(connection);
    }
    return true;
  }

  /**
   * This leaves the invocation cache untouched; clearCaches is what resets it.
   */
  public void clear() {
  }

  public String getKey() {
    return _key;
  }
  
  public void setKey(String key) {
    _key = key;
  }

  @Override
  public Collection getServiceRequests(int sliceId) {
    // The slice id is the only bound parameter. Any failure in queryInvocations returns an empty
    // list instead of throwing.
    SQLVariables vars = new SQLVariables();
    vars.add(new SQLVariable(new Integer(sliceId)));
    return queryInvocations(SERVICE_REQUESTS_SQL, vars);
  }

  @Override
  public Collection getAllThreads(int sliceId) {
    SQLVariables vars = new SQLVariables();
    vars.add(new SQLVariable(new Integer(sliceId)));
    Collection invocations = queryInvocations(ALL_THREADS_SQL, vars);
    // Loading the whole slice here lets later getContributors calls be answered from memory. No
    // query runs when this slice is already the cached one.
    getAllInvocations(sliceId); // Cache all invocations in a slice for quick
    // retrieval when contributors are requested
    return invocations;
  }

  @Override
  public Collection getHttpServiceRequests(int sliceId) {
    // The HTTP and EJB variants share SERVICE_REQUESTS_BY_TYPE_SQL. They bind the slice id as
    // parameter 1 and the type string as parameter 2.
    SQLVariables vars = new SQLVariables();
    vars.add(new SQLVariable(new Integer(sliceId)));
    vars.add(new SQLVariable("HTTP"));
    Collection invocations = queryInvocations(SERVICE_REQUESTS_BY_TYPE_SQL,
        vars);
    return invocations;
  }

  @Override
  public Collection getEjbServiceRequests(int sliceId) {
    SQLVariables vars = new SQLVariables();
    vars.add(new SQLVariable(new Integer(sliceId)));
    vars.add(new SQLVariable("EJB"));
    Collection invocations = queryInvocations(SERVICE_REQUESTS_BY_TYPE_SQL,
        vars);
    return invocations;
  }

  @Override
  public Collection getInvocation(int id) {
    SQLVariables vars = new SQLVariables();
    vars.add(new SQLVariable(new Integer(id)));
    return queryInvocations(INVOCATION_SQL, vars);
  }

  /**
   * This overload scopes the lookup to a slice by binding the slice id first and the invocation id
   * second. It is not part of IDatabase.
   */
  public Collection getInvocation(int sliceId, int id) {
    SQLVariables vars = new SQLVariables();
    vars.add(new SQLVariable(new Integer(sliceId)));
    vars.add(new SQLVariable(new Integer(id)));
    return queryInvocations(INVOCATION_PER_SLICE_SQL, vars);
  }

  /**
   * A value of 0 means no slice is loaded. It is always changed together with
   * _allInvocationsMapByParentId: getAllInvocations sets both, and clearCaches resets both.
   */
  private long _sliceId = 0;
  /*-----------------
   * Invocations for a particular slice, keyed by parent invocation
   -----------------*/
  private HashMap _allInvocationsMapByParentId = null;

  /**
   * Holds one cached row from ALL_INVOCATIONS_SQL, with its time values already multiplied by
   * 1000. As a non-static inner class, each instance keeps a reference to its enclosing Database.
   */
  public class InvocationInfo {
    public long _sliceId;
    public int _invocationId;
    public int _contextId;
    public int _parentInvocationId;
    public String _type;
    public boolean _isServiceRequest;
    public long _count;
    public long _totalTime;
    public long _workTime;
    public String _className;
    public String _methodName;
    public long _totalCPUTime;
    public long _workCPUTime;

    public InvocationInfo(long sliceId, int parentInvocationId,
        int invocationId, String type, int isServiceRequest, long count,
        long totalTime, long workTime, String className, String methodName,
        int contextId, long totalCPUTime, long workCPUTime) {
      _sliceId = sliceId;
      _parentInvocationId = parentInvocationId;
      _invocationId = invocationId;
      _contextId = contextId;
      _type = type;
      // Only the flag value 1 marks a service request; 0 or any other value counts as false.
      _isServiceRequest = false;
      if (isServiceRequest == 1) {
        _isServiceRequest = true;
      }
      _count = count;
      _totalTime = totalTime;
      _workTime = workTime;
      _className = className;
      _methodName = methodName;
      _totalCPUTime = totalCPUTime;
      _workCPUTime = workCPUTime;
    }

    /**
     * Each call builds a new Invocation, with the ids turned into decimal strings and the name
     * joined as class.method (class Foo and method bar give Foo.bar). The parent id and slice id
     * are not passed on.
     */
    public Invocation makeInvocation() {
      String name = _className + "." + _methodName;
      return new Invocation(_invocationId + "", _contextId + "", name, _type,
          _isServiceRequest, _count, _totalTime, _workTime, _totalCPUTime,
          _workCPUTime);
    }

    @Override
    public String toString() {
      return makeInvocation().toString();
    }
  }

  @Override
  public void clearCaches() {
    // After this, the next getAllInvocations call for any non-zero slice reloads, and
    // getContributors uses CONTRIBUTORS_SQL while the map is null.
    _sliceId = 0;
    _allInvocationsMapByParentId = null;

  }

  /**
   * @return Collection of parentInvocationId-s that have their contributors
   *         cached
   */
  public Collection getAllInvocations(int sliceId) {
    // A reload happens only when the requested slice differs from the cached one. The map and
    // _sliceId are replaced before the query runs, so after a failed query the slice still counts
    // as loaded, with an empty or partial map.
    if (_sliceId != sliceId) {// New slice
      _allInvocationsMapByParentId = new HashMap();
      _sliceId = sliceId;
      SQLVariables vars = new SQLVariables();
      vars.add(new SQLVariable(new Integer(sliceId)));

      Connection connection = null;
      PreparedStatement stmt = null;
      ResultSet results = null;
      try {
        connection = DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
        stmt = connection.prepareStatement(ALL_INVOCATIONS_SQL);
        vars.bind(stmt);
        results = stmt.executeQuery();

        while (results.next()) {
          // This column layout differs from makeInvocation(ResultSet): the parent id comes first
          // and no columns are skipped. Time columns are multiplied by 1000 and truncated toward
          // zero, so 0.0125 becomes 12.
          int index = 1;
          int parentInvocationId = results.getInt(index++);
          InvocationInfo ii = new InvocationInfo(sliceId, parentInvocationId,
              results.getInt(index++), // invocationId
              results.getString(index++), // type
              results.getInt(index++), // servicerequest flag
              results.getInt(index++), // count
              (long) (1000.0 * results.getDouble(index++)), // totalTime
              (long) (1000.0 * results.getDouble(index++)), // workTime
              results.getString(index++), // className
              results.getString(index++), // methodName
              results.getInt(index++), // contextId
              (long) (1000.0 * results.getDouble(index++)), // totalCPUTime
              (long) (1000.0 * results.getDouble(index++))); // workCPUTime
          // Rows with the same parent go into one list, which is created the first time that
          // parent appears. Lists keep the rows in result order.
          Integer parentInteger = new Integer(parentInvocationId);
          ArrayList contribList = (ArrayList) _allInvocationsMapByParentId
              .get(parentInteger);
          if (contribList == null) {
            contribList = new ArrayList();
            _allInvocationsMapByParentId.put(parentInteger, contribList);
          }
          contribList.add(ii);
        }
      } catch (Exception e) {
        trace.log(TraceLevel.ERROR, this, "Database error : " + e.toString());
        System.out.println("Database error : " + e.toString());
        e.printStackTrace();
      } finally {
        DatabaseManager.close(results);
        DatabaseManager.close(stmt);
        DatabaseManager.close(connection);
      }
      // HashMap.keySet returns a live view of the cached map, not a copy.
      return _allInvocationsMapByParentId.keySet();
    } else {
      return _allInvocationsMapByParentId.keySet();
    }
  }

  // Returns a map of AppServer metric parameter names to their ids
  // (an empty or partial map if things go wrong)
  public static HashMap getAllAppServerMetricsParamsByVendor(String vendor) {
    HashMap nameIdMap = new HashMap();
    Connection connection = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    try {
      // The statement text is loaded here when the constructor never loaded it, for example when a
      // test coordinator replaced initialize0. It then stays in the static field.
      if (APPSERVER_METRIC_PARAMS == null) {
        APPSERVER_METRIC_PARAMS = DatabaseManager.getResource(
            ANALYSIS_AGENT_POOL, "appServerParametersByVendor");
      }
      connection = DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
      stmt = connection.prepareStatement(APPSERVER_METRIC_PARAMS);
      // A null vendor throws a NullPointerException inside new String, which lands in the catch
      // and returns an empty map.
      stmt.setString(1, new String(vendor));
      // The elapsed time is used only for the debug log line.
      long t0 = System.currentTimeMillis();
      results = stmt.executeQuery();
      long et = System.currentTimeMillis() - t0;
      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
        trace.log(TraceLevel.DEBUG, "APPSERVER_METRIC_PARAMS executeQuery time msec=" + et);
      int cnt = 0;
      while (results.next()) {
        int index = 1;

        int jeap_id = results.getInt(index++);
        // Column 2 is skipped: the id comes from column 1 and the name from column 3.
        index++;
        String jeap_name = results.getString(index++);
        // If the same name appears twice, the id from the later row wins.
        nameIdMap.put(jeap_name, new Integer(jeap_id));
        if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
          trace.log(TraceLevel.DEBUG,
            "Cnt:" + ++cnt + " APPSERVER_METRIC_PARAMS jeap_id=" + jeap_id + " jeap_name=" + jeap_name);
      }
    } catch (Exception e) {
      trace.log(TraceLevel.ERROR, "APPSERVER_METRIC_PARAMS Database error : " + e.toString());
      System.out.println("APPSERVER_METRIC_PARAMS Database error : " + e.toString());
      e.printStackTrace();
      // On error, this returns whatever pairs were added before the failure.
      return nameIdMap;
    } finally {
      DatabaseManager.close(results);
      DatabaseManager.close(stmt);
      DatabaseManager.close(connection);
    }
    return nameIdMap;
  }

  @Override
  public Collection getContributors(Invocation parent) {
    // The result is both returned to the caller and attached to the parent through addContributor.
    Collection contributors = new ArrayList();
    if (parent != null) {
      // With a cache present, lookup uses the parent's invocation id, as the SQL path does.
      if (_allInvocationsMapByParentId != null) {// contributors for this
        // slice are
        // cached
        Integer parentInvocationId = new Integer(parent.getId());
        // The parent id must parse as an int, or new Integer throws. A parent id missing from the
        // cache gives an empty result, and the SQL query is not tried.
        ArrayList cachedContributors = (ArrayList) _allInvocationsMapByParentId
            .get(parentInvocationId);
        if (cachedContributors != null) {
          Iterator cachedContributorsIt = cachedContributors.iterator();
          while (cachedContributorsIt.hasNext()) {
            InvocationInfo ii = (InvocationInfo) cachedContributorsIt.next();
            contributors.add(ii.makeInvocation());
          }
        }
      } else {
        // Without a cache, contributors come from CONTRIBUTORS_SQL, with the parent id bound as
        // parameter 1.
        SQLVariables vars = new SQLVariables();
        int parentId = Integer.parseInt(parent.getId());
        vars.add(new SQLVariable(new Integer(parentId)));
        contributors = queryInvocations(CONTRIBUTORS_SQL, vars);
      }
      // Every call creates new Invocation objects and adds all of them to the parent.
      Iterator iter = contributors.iterator();
      while (iter.hasNext()) {
        Invocation contributor = (Invocation) iter.next();
        parent.addContributor(contributor);
      }
    } else {
      // A null parent is logged, and an empty list is returned.
      trace.log(TraceLevel.ERROR, this, "Invocation not found: " + parent);
    }
    return contributors;
  }

  /**
   * Runs a statement shared by the public readers. Any exception, including the one thrown for a
   * statement that was never loaded, is logged with the SQL, and the rows read so far are
   * returned.
   */
  protected Collection queryInvocations(String sql, SQLVariables vars) {
    ArrayList invocations = new ArrayList();
    Connection connection = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    try {
      if (sql == null) {
        throw new Exception("Database queryInvocations SQL == null");
      }
      connection = DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
      stmt = connection.prepareStatement(sql);
      vars.bind(stmt);
      results = stmt.executeQuery();

      while (results.next()) {
        Invocation invocation = makeInvocation(results);
        invocations.add(invocation);
      }
    } catch (Exception e) {
      trace.log(TraceLevel.ERROR, this, "Database error : " + e.toString());
      System.out.println("Database error : " + e.toString());
      System.out.println("SQL=" + sql);
      e.printStackTrace();
    } finally {
      DatabaseManager.close(results);
      DatabaseManager.close(stmt);
      DatabaseManager.close(connection);
    }
    return invocations;
  }

  /**
   * The expected column layout is: 1 id, 2 type, 3 service flag, 4 count, 5 total time, 8 work
   * time, 9 class, 10 method, 11 context id, 12 total CPU, 13 work CPU. Every time column is
   * multiplied by 1000 and truncated.
   */
  protected Invocation makeInvocation(ResultSet results) throws SQLException {
    int index = 1;
    int id = results.getInt(index++);
    String type = results.getString(index++);
    int isServiceRequestFlag = results.getInt(index++);
    boolean isServiceRequest = false;
    if (isServiceRequestFlag == 1) {
      isServiceRequest = true;
    }
    long count = results.getInt(index++);
    long totalTime = (long) (1000.0 * results.getDouble(index++));
    // Columns 6 and 7 are not read.
    index++;
    index++;
    long workTime = (long) (1000.0 * results.getDouble(index++));
    String className = results.getString(index++);
    String methodName = results.getString(index++);
    int contextId = results.getInt(index++);
    long totalCPUTime = (long) (1000.0 * results.getDouble(index++));
    long workCPUTime = (long) (1000.0 * results.getDouble(index++));
    String name = className + "." + methodName;
    return new Invocation(id + "", contextId + "", name, type, isServiceRequest,
        count, totalTime, workTime, totalCPUTime, workCPUTime);
  }

  /**
   * Runs one service-request query per slice and sums getTotalTime for each. Only a strictly
   * larger total replaces the leader, so ties keep the earlier slice: totals 5, 9, 9 pick the
   * second slice. The result is 0 when there are no slices or every total is 0.
   */
  protected int getMostExpensiveSliceId() throws Exception {
    // Get the slice that accounts for the most processing time.
    int topSlice = 0;
    int currentSlice = 0;
    double maxTime = 0.0;

    Iterator slices = getSlices().iterator();
    while (slices.hasNext()) {
      currentSlice = ((Integer) slices.next()).intValue();

      double totalTime = 0.0;
      Iterator invocations = getServiceRequests(currentSlice).iterator();
      while (invocations.hasNext()) {
        Invocation i = (Invocation) invocations.next();
        totalTime += i.getTotalTime();
      }

      if (totalTime > maxTime) {
        maxTime = totalTime;
        topSlice = currentSlice;
      }
    }

    return topSlice;
  }

  /**
   * Returns the id of the first service request in the first slice that has one, following query
   * order, or 0 if there is none. An id that is not numeric makes parseInt throw.
   */
  protected int getFirstInvocationId() throws Exception {
    int currentSlice = 0;
    Iterator slices = getSlices().iterator();
    while (slices.hasNext()) {
      currentSlice = ((Integer) slices.next()).intValue();

      Iterator invocations = getServiceRequests(currentSlice).iterator();
      if (invocations.hasNext()) {
        Invocation i = (Invocation) invocations.next();
        return Integer.parseInt(i.getId());
      }
    }

    return 0;
  }

  /**
   * Unlike the other readers, this method prints and rethrows errors instead of returning partial
   * data.
   */
  protected Collection getSlices() throws Exception {
    ArrayList slices = new ArrayList();
    Connection connection = null;
    PreparedStatement stmt = null;
    ResultSet results = null;
    try {
      connection = DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
      stmt = connection.prepareStatement("select distinct id from slice");
      results = stmt.executeQuery();

      while (results.next()) {
        slices.add(new Integer(results.getInt(1)));
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    } finally {
      DatabaseManager.close(results);
      DatabaseManager.close(stmt);
      DatabaseManager.close(connection);
    }
    return slices;
  }

  /**
   * Keeps parameters in insertion order. bind numbers them from 1, so a slice id followed by
   * "HTTP" becomes parameters 1 and 2.
   */
  class SQLVariables {
    private ArrayList _variables = new ArrayList();

    public SQLVariables() {
    }

    public void add(SQLVariable variable) {
      _variables.add(variable);
    }

    public void bind(PreparedStatement stmt) throws SQLException {
      int index = 1;
      for (Iterator iter = _variables.iterator(); iter.hasNext(); index++) {
        SQLVariable var = (SQLVariable) iter.next();
        var.bind(stmt, index);
      }
    }
  }

  class SQLVariable {
    private Object _value;

    public SQLVariable(Object value) {
      _value = value;
    }

    public void bind(PreparedStatement stmt, int index) throws SQLException {
      // Only Integer and String values are bound; others are ignored
      if (_value.getClass() == Integer.class) {
        Integer i = (Integer) _value;
        stmt.setInt(index, i.intValue());
      } else if (_value.getClass() == String.class) {
        String s = (String) _value;
        stmt.setString(index, s);
      }
    }
  }

  /**
   * A hook that replaces statement loading in the constructor; its initialize does nothing unless
   * overridden.
   */
  public abstract static class TestCoordinator {
    public void initialize() {
    }
  }
}
