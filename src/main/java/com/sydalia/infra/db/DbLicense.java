package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/*
* Defines an object in the database.
* This class is intended to serve all interaction with the Db.
*
* @see DbProxy
*/
public class DbLicense extends DatabaseObjectKeyInteger
{
    /**
     * Table column names below must match the names used in the queries file; loadObject reads
     * them as keys of the row map and fillObjectProperties writes them back as parameter names.
     */
    private final static String QUERIES_FILE        = "in_db_license.xml";
    private final static String LICENSE_ID          = "LS_ID";
    private final static String LICENSE_SERVER_NAME = "LS_SERVER_NAME";
    private final static String LICENSE_PRODUCT     = "LS_PRODUCT";
    private final static String LICENSE_INSTALLATION = "LS_INSTALLATION";
    private final static String LICENSE_AGENT_DETAILS_ENCRYPTED = "LS_AGENT_DETAILS_ENCRYPTED";
    private final static String LICENSE_FEATURE = "LS_FEATURE";
    private final static String LICENSE_EXPIRATION_DATE = "LS_EXPIRATION_DATE";
    private final static String LICENSE_FROM_DATE = "LS_FROM_DATE";
    private final static String LICENSE_FEATURE_ENCRYPTED = "LS_FEATURE_ENCRYPTED";

    /**
     * Populated lazily: every getter and setter calls load() first, so a setter never has its
     * value overwritten by a later load from the database.
     */
    private String m_server, m_product, m_installation, m_agentDetailsEncrypted;
    private String m_feature, m_featureEncrypted;
    /**
     * Held as long time values; they are converted with DbField.toTime when written and
     * DbField.getTime when read.
     */
    private long m_expirationDate, m_fromDate;

    /**
	* Ctor.
	* Creates a new, empty object.
    * @throws PssInternalException
	*/
	public DbLicense() throws PssInternalException
    {
    }
    
   /**
	* Ctor.
	* Creates a new object to be loaded from the database using the provided id.
	* @param id The id for the object.
	* @param isAddition if false the object is assumed to be updated, not new
	* @see DatabaseObjectKeyInteger
	*/
	public DbLicense(int id,boolean isAddition) throws PssInternalException
    {
    	// With isAddition false the fields are filled from the database on first access through
    	// load().
    	super(id,isAddition);
    }
    
   /**
	* Ctor.
    * This constructor is used by DbLicenses to avoid reload of the Db object.
	* Creates a new object using the provided information.
    * @param dbResult The information retrieved from the database before the object's creation.
	* @param prefix Prefix to use when looking at the dbResult
	* @throws PssInternalException
	*/
	public DbLicense(HashMap<String, String> dbResult, String prefix) throws PssInternalException
    {
        // Fields come from an already fetched row, so no second query is issued for each list
        // element.
        super(dbResult, prefix);
    }

    @Override
    protected String getIdField() {
      return LICENSE_ID;
    }

    public String getServer() throws PssInternalException
    {
        load();
        return m_server;
	}

    public String getProduct() throws PssInternalException
    {
        load();
        return m_product;
	}

    public String getInstallation() throws PssInternalException
    {
        load();
        return m_installation;
	}
    
    public String getAgentDetailsEncrypted() throws PssInternalException
    {
        load();
        return m_agentDetailsEncrypted;
	}
    
    public String getFeature() throws PssInternalException
    {
        load();
        return m_feature;
	}
    
    public String getFeatureEncrypted() throws PssInternalException
    {
        load();
        return m_featureEncrypted;
	}
    
    /**
     * The name keeps its doubled "Ee" spelling; callers such as existsIdentical depend on it as
     * spelled.
     */
    public long getEexpirationDate() throws PssInternalException
    {
        load();
        return m_expirationDate;
	}
    
    public long getFromDate() throws PssInternalException
    {
        load();
        return m_fromDate;
	}

    /**
     * load() runs before the assignment so that a lazy load cannot replace the new value
     * afterwards.
     */
    public void setServer(String server) throws PssInternalException
    {
        load();
        m_server = server;
	}

    public void setProduct(String product) throws PssInternalException
    {
        load();
        m_product = product;
	}
    
    public void setInstallation(String installation) throws PssInternalException
    {
        load();
        m_installation = installation;
	}
    
    public void setAgentDetailsEncrypted(String agentDetailsEncrypted) throws PssInternalException
    {
        load();
        m_agentDetailsEncrypted = agentDetailsEncrypted;
	}
    
    public void setFeature(String feature) throws PssInternalException
    {
        load();
        m_feature = feature;
	}

    public void setFeatureEncrypted(String featureEncrypted) throws PssInternalException
    {
        load();
        m_featureEncrypted = featureEncrypted;
	}
    
    public void setExpirationDate(long expirationDate) throws PssInternalException
    {
        load();
        m_expirationDate = expirationDate;
	}
    
    public void setFromDate(long fromdDate) throws PssInternalException
    {
        load();
        m_fromDate = fromdDate;
	}
    
    /*
    * Adds information about the object to the given properties.
    * If isForDb is true then the object is going to be added to the DB
    * and then needs to process all information about the object.
    * @param properties The properties to add to.
    * @param isForDb true iff the object is going to be used for upadting the db
    * @throws PssInternalException
    */
    protected void fillObjectProperties(Parameters properties, boolean isForDb)
        throws PssInternalException
    {  
        // Every field is written, including nulls, so the parameter set always has the same keys
        // for both add and update.
        properties.setParameter(LICENSE_SERVER_NAME, m_server);
        properties.setParameter(LICENSE_PRODUCT, m_product);      
        properties.setParameter(LICENSE_INSTALLATION, m_installation);
        properties.setParameter(LICENSE_AGENT_DETAILS_ENCRYPTED, m_agentDetailsEncrypted);   
        properties.setParameter(LICENSE_FEATURE, m_feature);  
        properties.setParameter(LICENSE_FEATURE_ENCRYPTED, m_featureEncrypted);  
        // Dates are converted to the database time form; the reverse conversion is in loadObject.
        properties.setParameter(LICENSE_EXPIRATION_DATE, DbField.toTime(m_expirationDate));
        properties.setParameter(LICENSE_FROM_DATE, DbField.toTime(m_fromDate));
    }
    
    /**
    * Gets the name of the queries file for this object.
    * @return The queries file for the object.
    */
    protected String getQueriesFile()   {   return QUERIES_FILE;    }

    @Override
    protected boolean isUpdatable() {
        return true;
    }

    @Override
    protected boolean loadObject(HashMap<String,String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
        // A column absent from the row yields null from the map, and that null is stored in the
        // field as is.
        m_server = dbResult.get(LICENSE_SERVER_NAME);
        m_product = dbResult.get(LICENSE_PRODUCT);
        m_installation = dbResult.get(LICENSE_INSTALLATION);
        m_agentDetailsEncrypted = dbResult.get(LICENSE_AGENT_DETAILS_ENCRYPTED);
        m_feature = dbResult.get(LICENSE_FEATURE);
        m_featureEncrypted = dbResult.get(LICENSE_FEATURE_ENCRYPTED);
        // The date columns go through DbField so the stored time form becomes a long again,
        // matching the setters.
        m_expirationDate = new DbField(dbResult.get(LICENSE_EXPIRATION_DATE)).getTime();
        m_fromDate = new DbField(dbResult.get(LICENSE_FROM_DATE)).getTime();
        // Always reports success; no field is validated here.
        return true;
    }

    
    /**
     * Clean deleted rows from the Db
     * @throws PssInternalException
     */
    public static void cleanDeleted() throws PssInternalException {
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }

    /**
     * Build a DbLicense object by a given query name and QuickBind object
     *
     * @param queryName the name of the query
     * @param bind the query bind object
     * @param mandatory true iff an exception should be raised in case the query does not return any rows
     * @return the matching DbLicense object, or null in case no row is returned and 'mandatory' == false
     *
     * @throws com.sydalia.shared.util.exception.PssInternalException
     *
     * @see com.sydalia.shared.util.dbms.QuickBind
     */
    private static DbLicense loadByQuery(String queryName,
                                        QuickBind bind,
                                        boolean mandatory) throws PssInternalException {

        I3DbQuery query = new I3DbQuery(queryName,
                                        QUERIES_FILE,
                                        bind.getVariables());
        // Only the first row is used; any further matching rows are ignored.
        if (! query.skipToNextRow()) {
            if (mandatory) {
                // The message includes the bound values to identify which lookup failed.
                throw new DatabaseException(null, "failed to locate license by query " +
                                                        queryName + " parameters:\n" + bind);
            } else {
                return null;
            }
        }

        // Only the id is taken from the row; the returned object reloads the other fields lazily
        // on first access.
        int id = query.getCurrentRowColumnValueAsInteger(LICENSE_ID);
        return new DbLicense(id, false);
    }

    /**
     * Returns true when some stored row has the same eight field values as this object; the match
     * may be this object's own row.
     */
    public boolean existsIdentical() throws PssInternalException
    {
        // Passes mandatory false, so a missing match yields null instead of an exception.
        DbLicense license = loadByDetails(getServer(), getProduct(), getInstallation(), getAgentDetailsEncrypted(), 
                getFeature(), getFeatureEncrypted(), getEexpirationDate(), getFromDate(), false);
        
        if(license == null)
        {
            return false;
        }
        
        return true;
    }
    
    public static DbLicense loadByDetails(String server, String product, String installation, String agentDetailsEncrypted, 
            String feature, String featureEncrypted, long expirationDate, long fromDate, boolean mandatory) throws PssInternalException
            
    {
        // Values are bound by position, so this order must match the placeholder order in the
        // GetByDetails query.
        QuickBind bind = new QuickBind();
        
        bind.add(server);
        bind.add(product);
        bind.add(installation);
        bind.add(agentDetailsEncrypted);
        bind.add(feature);
        bind.add(featureEncrypted);
        // Dates are bound with addTime, not add, so that they compare as times in the query.
        bind.addTime(expirationDate);
        bind.addTime(fromDate);
        
        return loadByQuery("GetByDetails", bind, mandatory);
    }
}
