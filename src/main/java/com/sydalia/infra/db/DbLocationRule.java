package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/*
* Defines an object in the database.
* This class is intended to serve all interaction with the Db.
*
* @see DbProxy
*/
public class DbLocationRule extends DbDefinitionRule {
  private final static String QUERIES_FILE     = "in_db_location_rule.xml";
  public final static String ID                = "LOCATION_RULE_ID";
  public final static String DEF_ID            = "LOCATION_DEF_ID";
  public final static String START_IP          = "LOCATION_RULE_START_IP";
  public final static String END_IP            = "LOCATION_RULE_END_IP";
  public final static String START_IP_STR      = "LOCATION_RULE_START_IP_STR";
  public final static String END_IP_STR        = "LOCATION_RULE_END_IP_STR";
  public final static String DELETED           = "LOCATION_RULE_DELETED";


  /**
   * IPs are kept twice: as decimal longs for range comparison and as display strings for messages.
   */
  private long m_startIp, m_endIp;
  private String m_startIpStr, m_endIpStr;
  /**
   * @param dbResult the information retrieved from the database
   * @param prefix a prefix string used to access the data informatino if included in a LinkList
   */
  public DbLocationRule (HashMap<String, String> dbResult, String prefix) throws PssInternalException {
    /*
     * Ctor.
     * This constructor is used when loading lists of rules to avoid reload of the Db object.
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
  public DbLocationRule () throws PssInternalException {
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
  public DbLocationRule (final int id, final boolean isAddition) {
    /*
     * Ctor.
     * Creates a new object to be loaded from the database using the provided id.
     * @param id The id for th object.
     * @see DatabaseObjectKeyInteger
     */
    super(id, isAddition);
  }


  protected boolean loadObject (HashMap<String, String> dbResult, UpdateVersion fromVersion)
      throws PssInternalException {
    /*
     * Loads information about the object from a given resultSet.
     * @param dbResult The result set from which to load information about the object.
     * @param fromVersion The version from which the object is loaded.
     * @throws PssInternalException
     */
    super.loadObject(dbResult, fromVersion);
    // Long.valueOf throws NumberFormatException when the column is missing or is not a number, so
    // both IP columns must be present in every row.
    m_startIp     = Long.valueOf(dbResult.get(START_IP));
    m_endIp       = Long.valueOf(dbResult.get(END_IP));
    m_startIpStr  = dbResult.get(START_IP_STR);
    m_endIpStr    = dbResult.get(END_IP_STR);
    return true;
  }


  protected void fillObjectProperties (Parameters properties, boolean isForDb)
      throws PssInternalException {
    /*
    * Adds information about the object to the given properties.
    * If isForDb is true then the object is going to be added to the DB
    * and then needs to process all information about the object.
    * @param properties The properties to add to.
    * @param isForDb true iff the object is going to be used for upadting the db
    * @throws PssInternalException
    */
    super.fillObjectProperties(properties, isForDb);
    // The base-class fields are filled first, then the IP values in both numeric and string form.
    properties.setParameter(START_IP, m_startIp);
    properties.setParameter(END_IP, m_endIp);
    properties.setParameter(START_IP_STR, m_startIpStr);
    properties.setParameter(END_IP_STR, m_endIpStr);
  }


  protected String getIdFieldName () {
    /*
     * The name of the field used to specify the object's id.
     * @return The value for the id attribute in the db table.
     */
    return ID;
  }


  protected String getQueryFileName () {
    /*
     * Gets the name of the file which holds the queries.
     * @return The name of the file.
     */
    return QUERIES_FILE;
  }


  protected String getDefinitionIdFieldName () {
    /*
     * The name of the field used to specify the object's definition id.
     * @return The value for the definition id attribute in the db table.
     */
    return DEF_ID;
  }


  public long getStartIp () throws PssInternalException
  {
    /*
     * The minimal IP address of the range, in decimal format.
     * @return The IP range.
     * @throws PssInternalException
     */
    load();
    return m_startIp;
  }


  public long getEndIp () throws PssInternalException
  {
    /*
     * The maximal IP address of the range, in decimal format.
     * @return The IP range.
     * @throws PssInternalException
     */
    load();
    return m_endIp;
  }


  public String getStartIpStr () throws PssInternalException
  {
    /*
     * The minimal IP address of the range, as a formatted string.
     * @return The IP range.
     * @throws PssInternalException
     */
    load();
    return m_startIpStr;
  }


  public String getEndIpStr () throws PssInternalException
  {
    /*
     * The maximal IP address of the range, as a formatted string.
     * @return The IP range.
     * @throws PssInternalException
     */
    load();
    return m_endIpStr;
  }


  protected String getDeletedFieldName ()
  {
    /*
     * The name of the field used to mark the object as deleted.
     * @return The value for the deleted attribute in the db table.
     */
    return DELETED;
  }


  /**
   * The numeric and string forms are set separately; callers must keep them describing the same
   * address.
   */
  public void setStartIp (long ip) throws PssInternalException
  {
    /*
     * Sets the minimal IP address of the range, in decimal format.
     * @param ip: the IP address
     * @throws PssInternalException
     */
    load();
    m_startIp = ip;
  }


  public void setEndIp (long ip) throws PssInternalException
  {
    /*
     * Sets the maximal IP address of the range, in decimal format.
     * @param ip: the IP address
     * @throws PssInternalException
     */
    load();
    m_endIp = ip;
  }


  public void setStartIpStr (String ipStr) throws PssInternalException
  {
    /*
     * Sets the minimal IP address of the range, as a formatted string.
     * @param ipStr: the IP address
     * @throws PssInternalException
     */
    load();
    m_startIpStr = ipStr;
  }


  public void setEndIpStr (String ipStr) throws PssInternalException
  {
    /*
     * Sets the maximal IP address of the range, as a formatted string.
     * @param ipStr: the IP address
     * @throws PssInternalException
     */
    load();
    m_endIpStr = ipStr;
  }
  /**
   * Clean deleted rows from the Db
   * @throws PssInternalException
   */
  public static void cleanDeleted() throws PssInternalException {
      DatabaseObject.cleanDeleted(QUERIES_FILE);
  }
}
