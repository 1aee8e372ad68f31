package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

/*
* Defines an object in the database.
* This class is intended to serve all interaction with the Db.
*
* @see DbProxy
*/
public class DbLocationDefinition extends DbDefinition {
  private final static String QUERIES_FILE     = "in_db_location.xml";
  /**
   * These column names are public because other classes use them as query parameter names and row
   * keys.
   */
  public final static String ID                = "LOCATION_ID";
  public final static String PROXY             = "LOCATION_PROXY";
  public final static String NAME              = "LOCATION_NAME";
  public final static String DELETED           = "LOCATION_DELETED";

  /**
   * Gets the IDs of all locations of the given proxy matching an IP range.
   * @param proxyId the proxy ID
   * @param rangeStart starting IP in decimal format
   * @param rangeEnd ending IP in decimal format
   *
   * @return An IDs list, can be empty if no location matches the range.
   * @throws PssInternalException
   */
  public static List<Integer> findIdByProxyAndIpRange (Integer proxyId, Long rangeStart, Long rangeEnd)
      throws PssInternalException
  {
    // Only RetrieverException is wrapped here; a PssInternalException from the query reaches the
    // caller as is.
    try
    {
      List<Integer> locationIds = new LinkedList<Integer>();
      Parameters queryParameters = new Parameters();
      queryParameters.setParameter(DbLocationDefinition.PROXY, proxyId);
      // The range parameters reuse the rule column names, so the query matches against rule start
      // and end IPs.
      queryParameters.setParameter(DbLocationRule.START_IP, rangeStart);
      queryParameters.setParameter(DbLocationRule.END_IP, rangeEnd);
  
      I3DbQuery query = new I3DbQuery ("GetLocationIdByProxyAndIpRange", QUERIES_FILE, queryParameters);
      List<?> rows = I3DbQuery.getListOfRows(query.getResult());
      Iterator<?> it = rows.iterator();
      while (it.hasNext())
      {
        // Integer.valueOf throws NumberFormatException if a row has no readable id column.
        String id = ((Element)it.next()).getChildText(DbLocationDefinition.ID);
        locationIds.add(Integer.valueOf(id));
      }
      return locationIds;
    }
    catch (RetrieverException e)
    {
      throw new DatabaseException(e, "error loading Location by Proxy and IP range (" + proxyId + "/" + rangeStart + "/" + rangeEnd + ")");
    }
  }

  /**
   * Gets the IDs of all locations matching an IP range.
   * @param rangeStart starting IP in decimal format
   * @param rangeEnd ending IP in decimal format
   *
   * @return An IDs list, can be empty if no location matches the range.
   * @throws PssInternalException
   */
  public static List<Integer> findIdByIpRange (Long rangeStart, Long rangeEnd)
      throws PssInternalException
  {
    try
    {
      List<Integer> locationIds = new LinkedList<Integer>();
      Parameters queryParameters = new Parameters();
      queryParameters.setParameter(DbLocationRule.START_IP, rangeStart);
      queryParameters.setParameter(DbLocationRule.END_IP, rangeEnd);
  
      // Unlike findIdByProxyAndIpRange, this lookup is not limited to one proxy.
      I3DbQuery query = new I3DbQuery ("GetLocationIdByIpRange", QUERIES_FILE, queryParameters);
      List<?> rows = I3DbQuery.getListOfRows(query.getResult());
      Iterator<?> it = rows.iterator();
      while (it.hasNext())
      {
        String id = ((Element)it.next()).getChildText(DbLocationDefinition.ID);
        locationIds.add(Integer.valueOf(id));
      }
      return locationIds;
    }
    catch (RetrieverException e)
    {
      throw new DatabaseException(e, "error loading Location by IP range (/" + rangeStart + "/" + rangeEnd + ")");
    }
  }

/**
   * Loads a location definition from the DB.
   *
   * @param id The id of the definition
   * @param mandatory  true if the returned value may not be null,
   *                   false if it is acceptable to return null
   * @return DbLocationDefinition
   * @throws PssInternalException On problem loading the object. If 'mandatory'
   * ==true, then a loading exception is raised in case
   * object was not found
   */
  public static DbLocationDefinition loadById (int id, boolean mandatory)
      throws PssInternalException
  {
    DbLocationDefinition location = new DbLocationDefinition(id, false);
    // With mandatory false the result can be null when no row has this id.
    return (DbLocationDefinition)location.loadObjectFromDb(mandatory);
  }

    /**
     * @param dbResult the information retrieved from the database
     * @param prefix a prefix string used to access the data informatino if included in a LinkList
     */
  public DbLocationDefinition (HashMap<String, String> dbResult, String prefix) throws PssInternalException {
    /*
     * Ctor.
     * This constructor is used by the DbLocationDefinitions to avoid reload of the Db object.
     * Creates a new object using the provided information.
     * @param dbResult The information retrieved from the database before the object's creation.
     * @param prefix Prefix to use when looking at the dbResult
     * @throws PssInternalException
     */
    super(dbResult, prefix);
  }


  /**
   * Ctor for add.
   * @throws PssInternalException
   */

  public DbLocationDefinition () throws PssInternalException
  {
    /*
     * Ctor.
     * Creates a new object and assumes it is to be added to the database.
     * @throws PssInternalException
     */
    super();
  }


  /**
   * Ctor for update.
   */

  public DbLocationDefinition (int id, boolean isAddition)
  {
    /*
     * Ctor.
     * Creates a new object to be loaded from the database using the provided id.
     * @param id The id for th object.
     * @see DatabaseObjectKeyInteger
     */
    super(id, isAddition);
  }


  protected String getIdFieldName()
  {
    /*
     * The name of the field used to specify the object's id.
     * @return The value for the id attribute in the db table.
     */
    return ID;
  }


  protected String getNameFieldName()
  {
    /*
     * The name of the field used to specify the object's name.
     * @return The value for the name attribute in the db table.
     */
    return NAME;
  }


  protected String getProxyIdFieldName()
  {
    /*
     * The name of the field used to specify the object's proxy.
     * @return The value for the proxy attribute in the db table.
     */
    return PROXY;
  }


  protected String getQueryFileName()
  {
    /*
     * Gets the name of the file which holds the queries.
     * @return The name of the file.
     */
    return QUERIES_FILE;
  }


  /**
   * Copies the rules into a list of the base type, because a list of subtype elements cannot be
   * returned as that type directly.
   */
  public List<DbDefinitionRule> getRules (boolean includeDeleted)
      throws PssInternalException
  {
   /*
    * The list of rules for the object.
    * @return The rules mapped for the object.
    */
    List<DbLocationRule> rules = DbLocationRules.loadByDefinitionId(getId(), includeDeleted);
    List<DbDefinitionRule> definitionRules = new LinkedList<DbDefinitionRule>();
    for(DbLocationRule rule: rules)
    {
      definitionRules.add(rule);
    }
    return definitionRules;
  }


  protected String getDeletedFieldName()
  {
    /*
     * The name of the field used to mark the object as deleted.
     * @return The value for the deleted attribute in the db table.
     */
    return DELETED;
  }


  /**
   * The text comes from getProperties(false), that is the properties as built when not preparing a
   * database write.
   */
  public String getNiceDescription() throws PssInternalException
  {
    /*
     * A textual description of the object.
     * Used for logging purposes.
     * @return The description.
     * @throws PssInternalException
     */
    return getProperties(false).toString();
  }


  private static DbLocationDefinition loadByQuery (String queryName, QuickBind bind, boolean mandatory)
      throws PssInternalException
  {
    /**
     * Build a DbLocationDefinition object by a given query name and QuickBind object
     *
     * @param queryName the name of the query
     * @param bind the query bind object
     * @param mandatory true iff an exception should be raised in case the query does not return any rows
     * @return the matching DbLocationDefinition object, or null in case no row is returned and 'mandatory' == false
     *
     * @throws com.sydalia.shared.util.exception.PssInternalException
     *
     * @see com.sydalia.shared.util.dbms.QuickBind
     */
    I3DbQuery query = new I3DbQuery(queryName,
                                    QUERIES_FILE,
                                    bind.getVariables());
    // Only the first matching row is used; if several locations share the name, the query's row
    // order decides which one is returned.
    if (! query.skipToNextRow())
    {
      if (mandatory)
      {
        throw new DatabaseException(null,
                                    "failed to locate location by query " +
                                    queryName + " parameters:\n" + bind);
      }
      else
      {
        return null;
      }
    }
    // Only the id is read; the rest of the object loads lazily on first access.
    Integer id = query.getCurrentRowColumnValueAsInteger(ID);
    return new DbLocationDefinition(id.intValue(), false);
  }


  public static DbLocationDefinition loadByName (String name, boolean mandatory)
      throws PssInternalException
  {
    /**
     * Build a DbLocationDefinition object by a given name
     *
     * @param name the location name
     * @param mandatory true iff an exception should be raised in case the query does not return any rows
     * @return the matching DbLocationDefinition object, or null in case no row is returned and 'mandatory' == false
     *
     * @throws com.sydalia.shared.util.exception.PssInternalException
     */
    QuickBind bind = new QuickBind();

    bind.add(name);
    return loadByQuery("GetLocationIdByName", bind, mandatory);
  }

  /**
   * Clean deleted rows from the Db
   * @throws PssInternalException
   */
  public static void cleanDeleted() throws PssInternalException {
      DatabaseObject.cleanDeleted(QUERIES_FILE);
  }
}
