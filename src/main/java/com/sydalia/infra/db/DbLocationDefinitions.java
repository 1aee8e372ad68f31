package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/*
* Defines a list of i3 location definitions.
*
* @see DbLocationDefinition
*/
public class DbLocationDefinitions extends LinkedList<DbLocationDefinition>
{
  private final static String QUERIES_FILE = "in_db_locations.xml";

  /*
   * Loads a list from the DB according to the query provided.
   * @param queryName The name of the query.
   * @param parameters The parameteres for the query.
   * @throws PssInternalException
   */
  private static DbLocationDefinitions loadByQuery (
      String       queryName,
      Parameters   parameters)
      throws PssInternalException
  {
    I3DbQuery           query         = new I3DbQuery(queryName, QUERIES_FILE, parameters);
    DbLocationDefinitions dbLocations   = new DbLocationDefinitions();

    // Objects are built from the fetched rows, with an empty prefix, to avoid one reload query per
    // location.
    while (query.skipToNextRow())
    {
      DbLocationDefinition location = new DbLocationDefinition(query.getCurrentRowValues(), "");
      dbLocations.add(location);
    }

    return dbLocations;
  }


  /*
   * Loads all definitions from the DB.
   * @return The definitions.
   * @throws PssInternalException
   */
  public static DbLocationDefinitions loadAll (boolean includingDeleted)
      throws PssInternalException
  {
    String queryName;
    if (includingDeleted)
    {
      queryName = "GetAllIncludingDeleted";
    }
    else
    {
      queryName = "GetAll";
    }
    // These queries take no parameters, so null is passed in place of a parameter set.
    return loadByQuery(queryName, null);
  }





  /*
   * Loads all definitions from the DB which are mapped for a given proxy.
   * @param dbProxy: the proxy
   * @return The definitions.
   * @throws PssInternalException
   */
  public static DbLocationDefinitions loadByProxy (DbProxy dbProxy)
      throws PssInternalException
  {
    Parameters parameters = new Parameters();
    parameters.setParameter(DbLocationDefinition.PROXY, dbProxy.getId());
    return loadByQuery("GetByProxy", parameters);
  }

  /**
   * Throws an infra exception in case the range overlaps with the range
   * of another location definition.
   * @param definitionId the ID of the definition validated
   * @param proxyId the proxy ID mapped to the definition (-1 if no proxy used)
   * @param startIp starting IP of the range, in decimal format
   * @param endIp ending IP of the range, in decimal format
   * @param ipRangeStart starting IP of the range, as shown in the error
   * @param ipRangeEnd ending IP of the range, as shown in the error
   * @throws PssInternalException if the values are conflicting
   */
  public static void validateIpRange(Integer definitionId, int proxyId, Long startIp, Long endIp, String ipRangeStart, String ipRangeEnd) throws PssInternalException {
    List<Integer> definitionsIds = new LinkedList<Integer>();
    // A proxyId of -1 means no proxy: the range is then checked against every location whatever
    // its proxy.
    if (proxyId == DbProxy.PROXY_ALL_ID) {
      definitionsIds.addAll(DbLocationDefinition.findIdByIpRange (startIp, endIp));
    } else {
      definitionsIds.addAll(DbLocationDefinition.findIdByProxyAndIpRange (proxyId, startIp, endIp));
      // With a proxy, the range is also checked against locations stored with proxy -1, so it
      // cannot overlap an entry that has no proxy either.
      definitionsIds.addAll(DbLocationDefinition.findIdByProxyAndIpRange (DbProxy.PROXY_ALL_ID, startIp, endIp));
    }
    definitionsIds = new LinkedList<Integer>(new LinkedHashSet<Integer>(definitionsIds));
    String locationName;
    // An overlap is reported when more than one location matches, or when one matches that is not
    // the definition being validated. A single match with its own id counts as no conflict. Ids
    // returned more than once by the lookups above are counted only once.
    if ((definitionsIds.size() > 1) || ((definitionsIds.size() > 0) && (!definitionsIds.contains(definitionId.intValue()))))
    {
      // The error names only the first conflicting location; that may be the definition being
      // validated itself.
      locationName = DbLocationDefinition.loadById(definitionsIds.get(0), true).getName();
      InfraException e = new InfraException(null, "overlapping with other range");
      // The error number and the three named parameters carry the details shown in the error
      // message.
      e.setErrorNumber(11133);
      e.setParameter("ip_range_start", ipRangeStart);
      e.setParameter("ip_range_end", ipRangeEnd);
      e.setParameter("name", locationName);
      throw e;
    }
  }
}
