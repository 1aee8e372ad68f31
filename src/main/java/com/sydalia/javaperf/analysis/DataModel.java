package com.sydalia.javaperf.analysis;

import com.sydalia.javaperf.analysis.query.ApptierQuery;
import com.sydalia.javaperf.analysis.query.EnvironmentQuery;
import com.sydalia.javaperf.db.ConfigurationException;
import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.integration.query.QueryParameter;
import com.sydalia.javaperf.security.PermissionCacheFactory;

import java.io.FileNotFoundException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Data model abstract base class for generating javabean objects
 */
public abstract class DataModel {

  /**
   * Name of the connection pool used by getConnection.
   */
  public static final String ANALYSIS_AGENT_POOL = "Analysis Agent";   


  /** Start time for KPI Aggregation **/
  private long startTime = 0;

  /** End time for the KPI Aggregation **/
  private long endTime = 0;

  private ServletContext servletContext = null;

  private String user_id;

  /** Current environment **/
  private String environmentName = null;
  private String environmentID = null;
  private EnvironmentQuery.Environment selectedEnvironment = null;
  /**
   * Shared by all models; every access locks the map itself.
   */
  private static HashMap environments = new HashMap();

  /** Current application **/
  private String apptierName = null;
  private String apptierID = null;
  private ApptierQuery.Apptier selectedApptier = null;
  private static HashMap apptiers = new HashMap();


  /** cache timeout for the environment information */
  private static final long ENV_CACHE_TIMEOUT = 300000;

  /** List of data model errors */
  protected ArrayList errors = new ArrayList();


  /**
   * Default Constructor.
   */
  public DataModel() {
  }


  /**
   * Subclasses implement this abstract method to interpret the
   * parameters from the HttpServletRequest object.  DataModel
   * implementations are to interrogate the HttpServletRequest for
   * parameters that define the scope of analysis desired, and build
   * the business objects that represent the analysis.
   *
   * @param request
   **/
  public abstract void process(HttpServletRequest request);

  /**
   * Returns the startTime for the DataModel query.
   *
   */
  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long newTime) {
    startTime = newTime;
  }

  /**
   * Returns the endTime for the DataModel query.
   *
   */
  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long newTime) {
    endTime = newTime;
  }

  /**
   * Returns the current user who has logged in.
   *
   * @return the user id, or null if none was set
   */
  public String getUserId() {
    return user_id;
  }

  /**
   * sets the current user who has logged in.
   *
   */
  public void setUserId(String user_id) {
    this.user_id = user_id;
  }


  /**
   * Returns the duration for the DataModel query.
   *
   */
  public long getDuration() {
    // Both times default to 0, so an unset range gives a duration of 0.
    return (getEndTime() - getStartTime());
  }

  /**
   * Returns true if there are any errors.
   */
  public boolean hasErrors() {
    return (errors.size() > 0);
  }

  /**
   * Returns the iterator for data model error messages.
   */
  public Iterator getErrors() {
    return errors.iterator();
  }

  /**
   * Adds the error to the list of errors and logs it.
   */
  public void addError(DataModelError error)
  {
    // The error is both kept and logged; logging only happens once a servlet context is set.
    errors.add(error);
    if (error.getException() != null) {
      log(error.toString(), error.getException());
    }
    else {
      log(error.toString());
    }
  }

  /**
   * This should be called by the Controller Servlet after the
   * DataModel has been instantiated.
   */
  public void setServletContext(ServletContext context) {
    this.servletContext = context;
  }

  /**
   * Logs through the servlet context, if one is set.
   */
  public void log(String msg) {
    // Before setServletContext is called, messages are dropped.
    if (null != servletContext) {
      servletContext.log(this.getClass().getName()+":"+msg);
    }
  }

  /**
   * Get a db connection
   */
  public Connection getConnection() throws ConfigurationException, FileNotFoundException,
          SQLException
  {
      return DatabaseManager.getConnection(ANALYSIS_AGENT_POOL);
  }

  /**
   * Logs through the servlet context, if one is set.
   */
  public void log(String msg, Throwable t) {
    if (null != servletContext) {
      servletContext.log(this.getClass().getName()+":"+msg, t);
    }
  }

  /**
   * Queries the current information on the environment and
   * application tier focus for the current request.
   */
  protected void queryI3Environment(HttpServletRequest request) {
      String reqEnvironmentID = request.getParameter("env");
      String reqApptierID = request.getParameter("apptier");
      queryI3Environment(reqEnvironmentID, reqApptierID);
  }

  /**
   * Ids are taken as given; the literal text "null" is treated like a missing id.
   */
  public void queryI3Environment(String envId, String apptierId) {
      environmentID = envId;
      apptierID = apptierId;
      if ("null".equals(environmentID)) {
        environmentID = null;
      }
      if ("null".equals(apptierID)) {
        apptierID = null;
      }

      /*
       * Determine the new or unchanged environment focus.
       * Only query if the environment is something we haven't
       * seen within the cache timeout period.
       */
      if (null != environmentID) {
        // trying to find the environment within the valid cache timeframe
        selectedEnvironment = null;
        CachedEnvironmentWrapper cachedEnvWrapper;
        synchronized (environments) { cachedEnvWrapper = (CachedEnvironmentWrapper)environments.get(environmentID); }
        // Entries older than the timeout are removed and then queried again.
        if (cachedEnvWrapper != null && (System.currentTimeMillis()-cachedEnvWrapper.getCreationTime()) < ENV_CACHE_TIMEOUT) {
           selectedEnvironment = cachedEnvWrapper.getEnvironment();
        } else if (cachedEnvWrapper != null) {
          // we found the environment, but it is no longer valid
          synchronized (environments) { environments.remove(environmentID); }
        }

        // we need to query for the environment, either it hasn't been found within the cache or it was not valid in the cache
        if (null == selectedEnvironment) {
        	EnvironmentQuery envQuery = new EnvironmentQuery();
          try {
          	  // A cache miss refreshes every JE environment, not only the one asked for.
          	  envQuery.invokeQuery(new QueryParameter[]{
          	                       new QueryParameter("technology", "JE")
          	                      });

              // re-fill the environment cache
          	  EnvironmentQuery.Environment environmentTmp[] = envQuery.getEnvironments();
          	  for (int i=0; i < environmentTmp.length; i++) {
                 // Each entry gets its own creation time, so all of them expire five minutes after
                 // this refresh.
                 synchronized (environments) { environments.put(environmentTmp[i].getID(), new CachedEnvironmentWrapper(environmentTmp[i])); }
          	  }

          	  // The result comes from the query, not the cache, so an unknown id gives null.
          	  selectedEnvironment = envQuery.getEnvironment(environmentID);
          }
          catch (Exception e) {
        	  // Query failures are recorded as model errors; the request goes on with no
        	  // environment selected.
        	  addError(new DataModelError(0L, e));
          }
        }

        // The name is only updated when an environment was found.
        if (selectedEnvironment != null) { environmentName = selectedEnvironment.getName(); }
      }

      // Same caching and refresh rules as for environments, using the application tier cache.
      if (null != apptierID) {
        // trying to find the application tier within the valid cache timeframe
        selectedApptier = null;
        CachedApptierWrapper cachedApptierWrapper;
        synchronized (apptiers) { cachedApptierWrapper = (CachedApptierWrapper)apptiers.get(apptierID); }
        if (cachedApptierWrapper != null && (System.currentTimeMillis()-cachedApptierWrapper.getCreationTime()) < ENV_CACHE_TIMEOUT) {
           selectedApptier = cachedApptierWrapper.getApptier();
        } else if (cachedApptierWrapper != null) {
          // we found the application tier, but it is no longer valid
          synchronized (apptiers) { apptiers.remove(apptierID); }
        }

        // we need to query for the application, either it hasn't been found within the cache or it was not valid in the cache
        if (null == selectedApptier) {
           ApptierQuery apptierQuery = new ApptierQuery();
          try {
              apptierQuery.invokeQuery(new QueryParameter[]{
                                   new QueryParameter("technology", "JE")
                                  });

              // re-fill the apptier cache
              ApptierQuery.Apptier apptierTmp[] = apptierQuery.getApptiers();
              for (int i=0; i < apptierTmp.length; i++) {
                 synchronized (apptiers) { apptiers.put(apptierTmp[i].getID(), new CachedApptierWrapper(apptierTmp[i])); }
              }

              selectedApptier = apptierQuery.getApptier(apptierID);
          }
          catch (Exception e) {
            addError(new DataModelError(0L, e));
          }
        }

        if (selectedApptier != null) { apptierName = selectedApptier.getName(); }
      }
  }

  public String getEnvironmentID() {
    return environmentID;
  }

  public String getEnvironmentName() {
    return environmentName;
  }

  public EnvironmentQuery.Environment getSelectedEnvironment() {
    return selectedEnvironment;
  }

  public String getApptierID() {
    return apptierID;
  }

  public String getApptierName() {
    return apptierName;
  }

  public ApptierQuery.Apptier getSelectedApptier() {
    return selectedApptier;
  }

  /**
   * Get the current user.
   *
   * @param request The request
   *
   * @return The current user.
   */
  public String getUser(HttpServletRequest request) {
    return PermissionCacheFactory.getUser(request);
  }


  /**
   * Checks to see if the JVM is managed by the environment currently
   * in focus.
   */
  public boolean isJVMinSelectedEnvironment(String hostName, String jvmID)
  {
    boolean result = true;
    EnvironmentQuery.Environment selectedEnvironment = this.getSelectedEnvironment();
    if (null != selectedEnvironment)
    {
        result = false;
        EnvironmentQuery.Instance[] instances = selectedEnvironment.getInstances();
        for (int i = 0; i < instances.length; i++)
        {
          // Host and JVM names are compared ignoring case; both must match the same instance.
          if (hostName.equalsIgnoreCase(instances[i].getServerName()) &&
              jvmID.equalsIgnoreCase(instances[i].getName()))
          {
              result = true;
              break;
          }
        }
    }
    return result;
  }


  /**
   * Checks to see if the JVM is managed by the application currently
   * in focus.
   */
  public boolean isJVMinSelectedApptier(String hostName, String jvmID)
  {
    boolean result = true;
    ApptierQuery.Apptier selectedApptier = this.getSelectedApptier();
    if (null != selectedApptier)
    {
        result = false;
        ApptierQuery.Instance[] instances = selectedApptier.getInstances();
        for (int i = 0; i < instances.length; i++)
        {
          if (hostName.equalsIgnoreCase(instances[i].getServerName()) &&
              jvmID.equalsIgnoreCase(instances[i].getName()))
          {
              result = true;
              break;
          }
        }
    }
    return result;
  }

  /**
   * Checks to see if the JVM should be part of this model.
   * This is the case when it belongs to both the selected
   * environment and the selected application tier.
   */
  public boolean isJVMinSelectedEnvAndApptier(String hostName, String jvmID) {
    // With nothing selected in either, every JVM passes.
    return (this.isJVMinSelectedEnvironment(hostName, jvmID) && this.isJVMinSelectedApptier(hostName, jvmID));
  }



  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return this.getClass().getName() + " (" + errors.size() + " errors)";
  }

  /**
   * internal class to store the info along with when it was created
   */
  class CachedEnvironmentWrapper {
    /**
     * Set when the wrapper is built; the cache compares this against the timeout.
     */
    long creationTime = System.currentTimeMillis();
    EnvironmentQuery.Environment environment;

    public CachedEnvironmentWrapper( EnvironmentQuery.Environment environment) {
      super();
      setEnvironment(environment);
    }

    public EnvironmentQuery.Environment getEnvironment() {
      return this.environment;
    }

    public void setEnvironment(EnvironmentQuery.Environment environment) {
      this.environment = environment;
    }

    public long getCreationTime() { return creationTime; }
  }

  /**
   * internal class to store the info along with when it was created
   */
  class CachedApptierWrapper {
    /**
     * Set when the wrapper is built; the cache compares this against the timeout.
     */
    long creationTime = System.currentTimeMillis();
    ApptierQuery.Apptier apptier;

    public CachedApptierWrapper( ApptierQuery.Apptier apptier) {
      super();
      setEnvironment(apptier);
    }

    public ApptierQuery.Apptier getApptier() {
      return this.apptier;
    }

    public void setEnvironment(ApptierQuery.Apptier apptier) {
      this.apptier = apptier;
    }

    public long getCreationTime() { return creationTime; }
  }

}
