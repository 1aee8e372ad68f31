/*
 * Represents an application type row keyed by an integer id (AT_ID), holding a name, a type string
 * and a custom flag. loadObject reads these from the AT_ columns, parsing the flag through
 * DbField's indication, and fillObjectProperties writes them back in the same form, so both must
 * agree on column names. Every getter and setter calls load() first, so fields are filled from the
 * database before being read or replaced. Static lookups find a type by id or by name, and the
 * type also leads to its environments, apptiers and connections, which are queried on each call.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbApplicationType extends DatabaseObjectKeyInteger {

    private static final String QUERIES_FILE = "in_db_application_type.xml";
    
    public static final String ID = "AT_ID";
    private static final String NAME = "AT_NAME";
    private static final String TYPE = "AT_TYPE";
    private static final String CUSTOM = "AT_CUSTOM";    
    
    private String m_name;
    private String m_type;
    private boolean m_custom;

    public DbApplicationType(HashMap<String, String> row, String tablePrefix) throws PssInternalException {

        super(row, tablePrefix);
    }

    public DbApplicationType() throws PssInternalException {
        
    }
    
    public DbApplicationType(int id, boolean addMode) {
        
        super(id, addMode);
    }
    
    @Override
    protected String getIdField() {

        return ID;
    }

    @Override
    protected String getQueriesFile() {

        return QUERIES_FILE;
    }

    @Override
    protected boolean isUpdatable() {

        return true;
    }

    @Override
    protected void fillObjectProperties(Parameters properties, boolean isForDb) throws PssInternalException {

        properties.setParameter(NAME, m_name);
        properties.setParameter(TYPE, m_type);
        // The boolean is converted with DbField.toIndication, the counterpart of the getIndication
        // parse in loadObject.
        properties.setParameter(CUSTOM, DbField.toIndication(m_custom));
    }

    @Override
    protected boolean loadObject(HashMap<String, String> dbResult, UpdateVersion fromVersion) throws PssInternalException {
        
        m_name = dbResult.get(NAME);
        m_type = dbResult.get(TYPE);

        String custom = dbResult.get(CUSTOM);
        m_custom = new DbField(custom).getIndication();
        
        return true;
    }
    
    
    public void setName (String name) throws PssInternalException   {
        
        load();
        
        m_name = name;      
    }
    
    public String getName() throws PssInternalException {
        
        load();
        
        return m_name;
    }

    public void setType (String type) throws PssInternalException   {
        
        load();
        
        m_type = type;      
    }
    
    public String getType() throws PssInternalException {
        
        load();
        
        return m_type;
    }
    
    public void setCustom( boolean custom) throws PssInternalException   {
        
        load();
        
        m_custom = custom;      
    }
    
    public boolean getCustom() throws PssInternalException {
        
        load();
        
        return m_custom;
    }

    public DbEnvironments getEnvironments() throws PssInternalException    {
        
        // Each of these accessors runs a new query on every call; nothing is kept on this object.
        return DbEnvironments.loadByType(this);         
    }

    public DbApplicationApptiers getApplicationApptiers() throws PssInternalException    {
        
        return DbApplicationApptiers.loadByTypeSorted(this);            
    }

    public DbApplicationConnections getApplicationConnections() throws PssInternalException    {
        
        return DbApplicationConnections.loadByType(this);               
    }
    
    public static DbApplicationType loadById(int id, boolean mandatory) throws PssInternalException   {
        
        // Add mode false: the instance is only a key for loadObjectFromDb to look up the row with
        // this id.
        DbApplicationType dbApplicationType = new DbApplicationType(id, false);
        
        return (DbApplicationType)dbApplicationType.loadObjectFromDb(mandatory);        
    }

    private static DbApplicationType loadByQuery(String queryName, Parameters queryParameters, boolean mandatory) throws PssInternalException  {
        
        I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, queryParameters);
        
        // Only the first row is used; if several rows match, the rest are ignored.
        if (!query.skipToNextRow()) {
            
            if (mandatory) {
                // With mandatory set, a missing row raises a DatabaseException whose message
                // includes the parameters; otherwise the method returns null.
                DatabaseException e = new DatabaseException(null, "application type not found " + queryParameters.toString());
                throw e;
            }
            
            return null;
        }
        
        // Only the id column is read; the other fields of the returned object come from load()
        // when a getter or setter is first called.
        Integer id = query.getCurrentRowColumnValueAsInteger(ID);
        
        return new DbApplicationType(id.intValue(), false);
    }
    
    public static DbApplicationType loadByName(String name, boolean mandatory) throws PssInternalException {
        
        Parameters queryParameters = new Parameters();
        // The name is bound under AT_NAME, the same column name loadObject reads.
        queryParameters.setParameter(NAME, name);
        
        return loadByQuery("GetApplicationTypeByName", queryParameters, mandatory);
    }

    public static void cleanDeleted() throws PssInternalException    {
    
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }
}
