/*
 * Maps one environment row to and from its columns: loadObject parses a result map into fields,
 * fillObjectProperties writes the fields back as parameters, and the queries live in the XML file
 * from getQueriesFile. Getters and setters of stored fields call the inherited load() first, while
 * the tier, connection, instance and server accessors pass this object to the matching collection
 * loader instead. Single environments come from loadById through loadObjectFromDb, or from
 * loadByName and loadProxyAndTranslatedId, which bind values and go through loadByQuery to build
 * the result from the first row returned.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.dbms.QuickBind;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbEnvironment extends DatabaseObjectKeyInteger
{
    private static final String QUERIES_FILE = "in_db_environment.xml";
    /**
     * ID is also what getIdField returns as the key column name.
     */
    public static final String ID = "ENVIRONMENT_ID";
    public static final String TID = "ENVIRONMENT_TID";
    public static final String NAME = "ENVIRONMENT_NAME";
    public static final String TYPE = "ENVIRONMENT_TYPE";
    private static final String CORRELATION_CODE = "ENVIRONMENT_CORRELATION_CODE";
    private static final String TAC_APPLICATION = "ENVIRONMENT_TAC_APPLICATION";
    private static final String DELETED = "ENVIRONMENT_DELETED";
    public static final String PROXY = "ENVIRONMENT_PROXY";
    private static final String FREE_TEXT1 = "ENVIRONMENT_FREE_TEXT1";
    private static final String FREE_TEXT2 = "ENVIRONMENT_FREE_TEXT2";
    private static final String FREE_TEXT3 = "ENVIRONMENT_FREE_TEXT3";
    private static final String FREE_TEXT4 = "ENVIRONMENT_FREE_TEXT4";
    private static final String FREE_TEXT5 = "ENVIRONMENT_FREE_TEXT5";


    private String m_name;
    private int m_translatedId;
    private DbApplicationType m_type; 
    private String m_correlationCode;
    private String m_tacApplication;
    private boolean m_deleted;
    private DbProxy m_proxy;
    /**
     * Free texts start as empty strings, but loadObject copies the row values directly, so a
     * loaded object can hold null here.
     */
    private String m_freeText1 = "";
    private String m_freeText2 = "";
    private String m_freeText3 = "";
    private String m_freeText4 = "";
    private String m_freeText5 = "";
    
    public DbEnvironment() throws PssInternalException 
    {
    }
    
    /**
     * Passes the id and flag to the base class; the loaders in this file pass false.
     */
    public DbEnvironment(int id, boolean existingRow) 
    {
        super(id,existingRow);
    }

    /**
     * Builds the object directly from an already fetched row with an empty second argument, as
     * loadByQuery does once its query returns a row.
     */
    public DbEnvironment(HashMap<String, String> row) throws PssInternalException
    {
        super(row, "");
    }
    
    protected String getQueriesFile()
    {
        return QUERIES_FILE;
    }

    @Override
    protected String getIdField()
    {
        return ID; 
    }

    @Override
    protected void fillObjectProperties( Parameters parameters, boolean nulls )
            throws PssInternalException
    {
        parameters.setParameter(TID, m_translatedId);
        parameters.setParameter(NAME, m_name);
        parameters.setParameter(CORRELATION_CODE, DbField.wrapNullable(m_correlationCode,nulls));
        parameters.setParameter(TAC_APPLICATION, DbField.wrapNullable(m_tacApplication,nulls));
        // A missing application type is written as the literal string NULL rather than Java null;
        // loadObject tests this column with isDbNull before parsing it.
        if(null == m_type) {
           parameters.setParameter(TYPE, "NULL"); 
        }else {
            parameters.setParameter(TYPE, m_type.getId());
        }
        
        // Deletion is stored with toIndication and read back with getIndication, and no setter in
        // this class changes it.
        parameters.setParameter(DELETED, DbField.toIndication(m_deleted));
        // The proxy is required: m_proxy.getId() is called without a null check, unlike the
        // application type above.
        parameters.setParameter(PROXY, m_proxy.getId());
        // Free texts are passed unwrapped, so unlike correlation code and application they do not
        // go through the nulls flag.
        parameters.setParameter(FREE_TEXT1, m_freeText1);
        parameters.setParameter(FREE_TEXT2, m_freeText2);
        parameters.setParameter(FREE_TEXT3, m_freeText3);
        parameters.setParameter(FREE_TEXT4, m_freeText4);
        parameters.setParameter(FREE_TEXT5, m_freeText5);
    }

    @Override
    protected boolean isUpdatable()
    {
        return true;
    }

    @Override
    protected boolean loadObject( HashMap<String,String> row, UpdateVersion version ) 
            throws PssInternalException
    {
        m_name = row.get(NAME);
        String tid = row.get(TID);
        // The translated id must be numeric; a missing or non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        m_translatedId = Integer.parseInt(tid);
        tid = row.get(TYPE);
        // The type column may be null, so it is checked before parsing, unlike the translated id
        // and the proxy id.
        if(new DbField(tid).isDbNull(true)) {
            m_type = null;   
        }else {
          m_type = new DbApplicationType(Integer.parseInt(tid),false);
        }
        
        // Correlation code and application are copied as raw strings and may be null.
        m_correlationCode = row.get(CORRELATION_CODE);
        m_tacApplication = row.get(TAC_APPLICATION);
        m_deleted = new DbField(row.get(DELETED)).getIndication();
        
        String proxyId = row.get(PROXY);
        int proxy_id = Integer.parseInt(proxyId);
        // The proxy column is parsed without a null check, so every row needs a numeric proxy id.
        m_proxy = new DbProxy(proxy_id, false);
        
        m_freeText1 = row.get(FREE_TEXT1);
        m_freeText2 = row.get(FREE_TEXT2);
        m_freeText3 = row.get(FREE_TEXT3);
        m_freeText4 = row.get(FREE_TEXT4);
        m_freeText5 = row.get(FREE_TEXT5);
        
        
        return true;
    }
    
    public void setApplicationType(DbApplicationType tier) throws PssInternalException {
        load();
        m_type = tier;
    }

   public DbApplicationType getApplicationType() throws PssInternalException {
        load();
        return m_type;
    }
    
    public void setProxy( DbProxy proxy ) throws PssInternalException {
        load();
        m_proxy = proxy;
    }

    public DbProxy getProxy() throws PssInternalException {
        load();
        return m_proxy;
    }
        
    public void setName( String name ) throws PssInternalException {
        load();
        m_name = name;
    }
    
    public String getName() throws PssInternalException {
        load();
        return m_name;
    }
    public void setTranslatedId( int translatedId ) throws PssInternalException {
        load();
        m_translatedId = translatedId;
    } 
    
    public int getTranslatedId() throws PssInternalException {
        load();
        return m_translatedId;
    }  
        
    public void setCorrelationCode( String code ) throws PssInternalException {
        load();
        m_correlationCode = code;
    }  
    
    public String getCorrelationCode() throws PssInternalException {
        load();
        return m_correlationCode;
    }   
                
    public void setTacApplication( String application ) throws PssInternalException {
        load();
        m_tacApplication = application;
    }  
    
    public String getTacApplication() throws PssInternalException {
        load();
        return m_tacApplication;
    }   
    /**
     * Unlike the field accessors, these do not call load(); they pass this object to the
     * collection loaders, and getAppTiers returns the same order-sorted list as
     * getTiersSortedByOrder.
     */
    public DbAppTiers getTiersSortedByOrder() throws PssInternalException {
        return DbAppTiers.loadByEnvironmentSortedByOrder(this);
    }
    public DbAppTiers getTiersSortedByName() throws PssInternalException {
        return DbAppTiers.loadByEnvironmentSortedByName(this);
    }
    public DbAppTiers getAppTiers() throws PssInternalException {
         return DbAppTiers.loadByEnvironmentSortedByOrder(this);
    }
    public DbApptiersConnections getAppTiersConnections() throws PssInternalException {
         return DbApptiersConnections.loadByEnvironment(this);
    }
        
    public void setFreeText1(String freeText) throws PssInternalException {
        load();
        m_freeText1 = freeText;
    }
    
    public String getFreeText1() throws PssInternalException {
        load();
        return m_freeText1;
    }

    public void setFreeText2(String freeText) throws PssInternalException {
        load();
        m_freeText2 = freeText;
    }
    
    public String getFreeText2() throws PssInternalException {
        load();
        return m_freeText2;
    }

    public void setFreeText3(String freeText) throws PssInternalException {
        load();
        m_freeText3 = freeText;
    }
    
    public String getFreeText3() throws PssInternalException {
        load();
        return m_freeText3;
    }

    public void setFreeText4(String freeText) throws PssInternalException {
        load();
        m_freeText4 = freeText;
    }
    
    public String getFreeText4() throws PssInternalException {
        load();
        return m_freeText4;
    }

    public void setFreeText5(String freeText) throws PssInternalException {
        load();
        m_freeText5 = freeText;
    }
    
    public String getFreeText5() throws PssInternalException {
        load();
        return m_freeText5;
    }

    /**
     * There is no matching setter; the flag only changes when loadObject reads it.
     */
    public boolean getIsDeleted() throws PssInternalException {
        load();
        return m_deleted;
    }

    
    private static DbEnvironment loadByQuery( QuickBind bind, String queryId, boolean mandatory )
            throws PssInternalException
    {
        I3DbQuery query;
        
        query = new I3DbQuery(queryId, QUERIES_FILE, bind.getVariables());
        // Only the first row is used: once skipToNextRow succeeds the environment is built from
        // that row, and any further rows are ignored.
        if (query.skipToNextRow() == false) {
            // With no row, a non-mandatory lookup returns null, and a mandatory one throws
            // DatabaseException naming the query id and the bound values.
            if (!mandatory) {
                return null;
            }
            throw new DatabaseException(null, "environment not found by query:" + queryId + " parameters:\n"
                            + bind);
        }
        return new DbEnvironment(query.getCurrentRowValues());
    }
    
    public static DbEnvironment loadByName( String environmentName, 
            boolean mandatory )
            throws PssInternalException
    {
        QuickBind bind;
        
        bind = new QuickBind();
        // The name is the only value bound for GetEnvironmentByName.
        bind.add(environmentName);

        return loadByQuery(bind, "GetEnvironmentByName", mandatory);
    }
    
    
    public static DbEnvironment loadProxyAndTranslatedId( DbProxy proxy, 
            int translatedId,   
            boolean mandatory )
            throws PssInternalException
    {
        QuickBind bind;
        
        bind = new QuickBind();
        // Two values are added, the proxy id first and the translated id second.
        bind.add(proxy.getId());
        bind.add(translatedId);

        return loadByQuery(bind, "GetEnvironmentByProxyAndTranslation", mandatory);
    }
    
    /**
     * Unlike the name and proxy lookups, this path goes through loadObjectFromDb on an object
     * built from the id alone and returns its result cast to this type.
     */
    public static DbEnvironment loadById( int id, boolean mandatory ) throws PssInternalException {

        DbEnvironment dbEnvironment = new DbEnvironment(id,false);
        dbEnvironment = (DbEnvironment)dbEnvironment.loadObjectFromDb(mandatory);
        
        return dbEnvironment;
    }
    
    public static void cleanDeleted() throws PssInternalException 
    {
        // Passes this class's queries file to the shared clean-up.
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }

    public DbInstances getInstances( boolean getAll ) throws PssInternalException
    {
        // The getAll flag is forwarded unchanged to DbInstances.loadByEnvironment.
        return DbInstances.loadByEnvironment( this, getAll );
    }
    
	public DbServers getServers() throws PssInternalException {
        // Servers are loaded for this environment on every call; nothing is cached in this class.
        return DbServers.loadByEnvironment(this);
	}
    
}
