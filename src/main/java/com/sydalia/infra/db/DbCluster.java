/*
 * Represents a cluster row keyed by an integer id, holding its proxy, name, physical name and id,
 * type string and technology code. loadObject turns the CLUSTER_ columns into fields, resolving
 * the technology through RegisteredProducts and building the proxy as a DbProxy from its numeric
 * id, and fillObjectProperties writes the same fields back with the proxy as its id and the
 * technology as its code string. Accessors call load() before touching a field, so values come
 * from the database before being read or replaced. Static lookups find a cluster by id, or by
 * technology and name either globally or within one proxy, and getDescription builds a UI message
 * from the technology and name.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.HashMap;

public class DbCluster extends DatabaseObjectKeyInteger {
    
    private static final String QUERIES_FILE = "in_db_cluster.xml";
    
    /**
     * Id column read from lookup query rows in loadByQuery.
     */
    public static final String ID = "ID";
    private static final String PROXY = "CLUSTER_PROXY";
    private static final String NAME = "CLUSTER_NAME";
    private static final String PHYSICAL_NAME = "CLUSTER_PHYSICAL_NAME";
    private static final String PHYSICAL_ID = "CLUSTER_PHYSICAL_ID";
    private static final String TYPE = "CLUSTER_TYPE";
    private static final String TECHNOLOGY_CODE = "CLUSTER_TECHNOLOGY_CODE";
    
    // Data members
    private DbProxy m_proxy;
    private String m_name;
    private String m_physicalName;
    private String m_physicalId;
    private String m_type;
    private TechnologyCode m_technology;

    public DbCluster() throws PssInternalException {
        
    }
    
    /**
     * constructor.
     * 
     * @param id cluster id.
     * @param addMode true - means that the object will be added to the db.
     */
    public DbCluster(int id, boolean addMode) {
        
        super(id, addMode);
    }
    
    @Override
    protected String getQueriesFile() {
        
        return QUERIES_FILE;
    }
    
    @Override
    protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {

        // Sends the six stored values under their CLUSTER_ column names; m_proxy and m_technology
        // must be set, since both are dereferenced here.
        properties.setParameter(PROXY, m_proxy.getId());
        properties.setParameter(NAME, m_name);
        // Stored as the code's string form; loadObject turns it back into a TechnologyCode through
        // produceTechnologyDynamic.
        properties.setParameter(TECHNOLOGY_CODE,  m_technology.getCode().toString());
        properties.setParameter(PHYSICAL_ID, m_physicalId);
        properties.setParameter(PHYSICAL_NAME, m_physicalName);
        properties.setParameter(TYPE, m_type);
    }

    @Override
    protected boolean isUpdatable() {
        
        return true;
    }
    
    /**
     * Returns true once every field is filled; a bad row shows up only as an exception, such as
     * from the proxy id parse.
     */
    @Override
    protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException   {
        
        m_name = dbResult.get( NAME );
        m_physicalId = dbResult.get( PHYSICAL_ID );
        m_physicalName = dbResult.get( PHYSICAL_NAME );
        m_type = dbResult.get( TYPE );
        
        String technology = dbResult.get( TECHNOLOGY_CODE );
        m_technology = RegisteredProducts.getInstance().produceTechnologyDynamic( technology );


        // The proxy column must hold a numeric id, since parseInt throws NumberFormatException on
        // null or non-numeric text; the DbProxy is built in non-add mode from that id alone.
        int proxyId = Integer.parseInt( dbResult.get( PROXY ) );
        m_proxy = new DbProxy( proxyId, false );
        
            
        
        return true;        
    }
    
    public void setProxy( DbProxy dbProxy ) throws PssInternalException   {
        
        load();
        
        m_proxy = dbProxy;      
    }
    
    public DbProxy getProxy() throws PssInternalException {

        load();
        
        return m_proxy;
    }
    
    public void setName(String name) throws PssInternalException   {
        
        load();
        
        m_name = name;      
    }
    
    public String getName() throws PssInternalException {

        load();
        
        return m_name;
    }

    public void setPhysicalName(String physicalName) throws PssInternalException   {
        
        load();
        
        m_physicalName = physicalName;      
    }
    
    public String getPhysicalName() throws PssInternalException {

        load();
        
        return m_physicalName;
    }

    public void setPhysicalId(String physicalId) throws PssInternalException   {
        
        load();
        
        m_physicalId = physicalId;      
    }
    
    public String getPhysicalId() throws PssInternalException {

        load();
        
        return m_physicalId;
    }

    public void setType(String type) throws PssInternalException   {
        
        load();
        
        m_type = type;      
    }
    
    public String getType() throws PssInternalException {

        load();
        
        return m_type;
    }
    
    public void setTechnologyCode( TechnologyCode technology ) throws PssInternalException {
        
        load();
        
        m_technology = technology;
    }
    
    public TechnologyCode getTechnologyCode() throws PssInternalException {

        load();
        
        return m_technology;
    }
    
    /**
     * Queries on each call; includeUnmonitored is passed straight to DbInstances.loadByCluster.
     */
    public DbInstances getInstances( boolean includeUnmonitored ) throws PssInternalException {
        
        return DbInstances.loadByCluster(this, includeUnmonitored);
    }


    public static DbCluster loadById(int id, boolean mandatory) throws PssInternalException   {
        
        // Add mode false: the instance is only a lookup key for loadObjectFromDb.
        DbCluster dbCluster = new DbCluster(id, false);
        
        return (DbCluster)dbCluster.loadObjectFromDb(mandatory);        
    }

    private static DbCluster loadByQuery(String queryName, Parameters queryParameters, boolean mandatory) throws PssInternalException  {
        
        I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, queryParameters);
        
        // Only the first matching row is used; further rows are ignored.
        if (!query.skipToNextRow()) {
            
            if (mandatory) {
                // With mandatory set, a missing row raises a DatabaseException naming the query
                // and listing the parameters on a new line; otherwise null is returned.
                throw new DatabaseException(null, "cluster not found in INFRA DB. query (" + queryName + "). Parameters:\n" + queryParameters);
            }
            
            return null;
        }
        
        // Only the id is read; the returned cluster's fields are filled when an accessor calls
        // load().
        int id = query.getCurrentRowColumnValueAsInteger(ID);
        
        return new DbCluster(id, false);
    }
    
    public static DbCluster loadByTechnologyAndNameGlobal(TechnologyCode technologyCode, String name, boolean mandatory) throws PssInternalException {
        
        Parameters queryParameters = new Parameters();
        // Binds the TechnologyCode object as given, not the string code that fillObjectProperties
        // sends.
        queryParameters.setParameter(TECHNOLOGY_CODE, technologyCode);
        queryParameters.setParameter(NAME, name);
        
        return loadByQuery("GetClusterIdByTechnologyAndName", queryParameters, mandatory);
    }

    public static DbCluster loadByTechnologyAndNameGlobal(DbTechnology dbTechnology, String name, boolean mandatory) throws PssInternalException {
        
        // Takes the technology code from the DbTechnology, so both overloads run the same query.
        return DbCluster.loadByTechnologyAndNameGlobal(dbTechnology.getTechnologyCode(), name, mandatory);
    }
    
    public static DbCluster loadByProxyTechnologyAndName(DbProxy dbProxy, TechnologyCode technologyCode, String name, boolean mandatory) throws PssInternalException {
        
        Parameters queryParameters = new Parameters();
        queryParameters.setParameter(TECHNOLOGY_CODE, technologyCode);
        queryParameters.setParameter(NAME, name);
        // Same parameters as the global lookup plus the proxy's id, sent to a separate
        // proxy-scoped query.
        queryParameters.setParameter( PROXY, dbProxy.getId() );
        
        return loadByQuery("GetClusterIdByProxyTechnologyAndName", queryParameters, mandatory);
    }

    public static DbCluster loadByProxyTechnologyAndName(DbProxy dbProxy, DbTechnology dbTechnology, String name, boolean mandatory) throws PssInternalException {
        
        // Takes the technology code from the DbTechnology, so both proxy-scoped overloads run the
        // same query.
        return DbCluster.loadByProxyTechnologyAndName(dbProxy, dbTechnology.getTechnologyCode(), name, mandatory);
    }

    public static void cleanDeleted() throws PssInternalException    {
    
        // Delegates to the shared cleanup in DatabaseObject, keyed by this class's queries file.
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }

    public UiMessage getDescription() throws PssInternalException   {
    	
        UiMessage message = new UiMessage(11202, "cluster description");
        
        // Technology and name are read through their getters, so building the description triggers
        // load() on an unloaded cluster.
        message.setParameter("technology", getTechnologyCode());
        message.setParameter("name", getName());
        
        return message;
	}
}
