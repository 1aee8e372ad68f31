package com.sydalia.oracle.shared;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.PssPwInstanceId;
import com.sydalia.db.shared.PssPwRowsetProcessor;
import com.sydalia.shared.util.logger.Level;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Manages a hash table of type <instanceId;PssPwInstanceId>, which allows to get from central database instanceId,
 * all other data that is managed by PssPwInstanceId class, needed to identify the Oracle instance (OracleSID, host).
 * each query of type <instance-id> has to return a <rowset-result> containing <row> elements with sub-elements of type
 * <instance-id>, <machine-name> <instance-name>.
 **/
public final class PssPwInstanceIds
{
  /**
   * Shared by every caller in the process; entries are only added or cleared, never removed one by
   * one, so a reload adds or overwrites rows but keeps ids no longer returned.
   */
  private static HashMap<String,PssPwInstanceId> instanceIdsTable = new HashMap<String,PssPwInstanceId>(10);

  private static final String allInstancesPreDefQueryName = "get-all-active-instances";

  
  /**
   * Looks up the given instance Id in the cached table; if it is not present, the table is reloaded from
   * the central Performance Warehouse database.
   *
   * @param instanceId the instance Id.
   * @exception Exception may be thrown by one of the functions within.
   * @return PssPwInstanceId the instance Id object, caches all relevant <instance-id> info.
   */
  public static synchronized PssPwInstanceId getInstanceId(String instanceId) throws Exception
  {
    // First, search our static hash table, if present return it, the normal case...
    PssPwInstanceId instanceIdInfo = instanceIdsTable.get(instanceId);
    // A miss triggers a full reload of every active instance, so repeated lookups of an unknown id
    // each cost one query to the central database.
    if (instanceIdInfo == null)
    {
      // no result, search the dictionary of all instanceIds
      initInstanceIdsTable();

      instanceIdInfo = instanceIdsTable.get(instanceId);
      // still no result, throw an exception
      if (instanceIdInfo == null)
      {
        // Thrown only after a reload, so a reported miss always reflects the current contents of
        // the central database.
        throw new PssInspectRunTimeException("PssPsInstanceIds:getInstanceId: instanceId " + instanceId + " is not found");
      }
    }
    return instanceIdInfo;
  }

  /**
   * Private helper method, executes a predefined query.
   * The predefined query returns the data for all active SIDs in the central Performance Warehouse Oracle database
   * cache all instanceIds in a hash table, for reuse during the instance life.
   *
   * @exception Exception may be thrown by one of the functions within.
   */
  private static void initInstanceIdsTable() throws Exception
  {
    // A null argument list is passed; the predefined query takes no parameters and returns every
    // active instance.
    Document allInstancesDoc = PssORIsDatabaseParams.execPredefinedQuery(allInstancesPreDefQueryName, null);

    // The level check keeps the formatted document from being built when FINE logging is off,
    // since it can be large.
    if (PssOracleFpLoggers.mainLogger.isLoggerLevelEnabled(Level.FINE))
    {
      String docStr = XmlUtilities.getFormattedDocString(allInstancesDoc);
      PssOracleFpLoggers.mainLogger.fine("-1", "PssPwInstanceIds Instances List = " + docStr, null);
    }

    PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(allInstancesDoc);
    // Get the result element.
    Element rowsetElement = rowsetProc.getRowsetResult();
    Element rowElement;
    Iterator rowsItr = rowsetElement.getChildren("row").iterator();
    while (rowsItr.hasNext())
    {
      rowElement = (Element) rowsItr.next();
      String host = rowElement.getChildText("machine-name");
      String oracleSID = rowElement.getChildText("instance-name");
      String instanceId = rowElement.getChildText("instance-id");

      // One row missing any of the three elements aborts the whole load; rows already stored
      // before it stay in the table.
      if (host == null || oracleSID == null || instanceId == null)
      {
        throw new PssInspectRunTimeException("PssPwInstanceIds.initInstanceIdsTable - Invalid query result, " +
                                 "<machine-name> /<sid-name> / <instance-id> elements not found!");
      }
      // The Oracle product code is fixed to "OR", since this table only holds Oracle instances.
      PssPwInstanceId pssInstanceId = new PssPwInstanceId(oracleSID, "OR", host);
      instanceIdsTable.put(instanceId, pssInstanceId);
    }
  }

  /**
   * Clears static hash table, for initialization.
   */
  public static synchronized void clearCache()
  {
    instanceIdsTable.clear();
    PssOracleFpLoggers.mainLogger.fine("Clear Cache was invoked");
  }

  //
  // Unit Test cases...
  //
  public static void main(String[] args)
  {
    try
    {
      int j = 1;
      // Calling getInstanceId, then clearCache, then getInstanceId again checks that a cleared
      // cache is reloaded on the next lookup.
      PssPwInstanceId result = PssPwInstanceIds.getInstanceId("1005");
      PssPwInstanceIds.clearCache();
      result = PssPwInstanceIds.getInstanceId("1005");
      System.out.println(result);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  } // main
}; // Class PssPwInstanceIds...
