/*
 * Loads lists of application connections from named queries, either all of them or those tied to
 * one application type. Each public method hands its query name and optional parameters to
 * loadByQuery, which wraps every row in a DbApplicationConnection built from the row values with
 * an empty prefix and returns an empty list when no rows come back.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbApplicationConnections extends LinkedList<DbApplicationConnection> {
    
    private static final String QUERIES_FILE = "in_db_application_connections.xml";
    
    public static DbApplicationConnections loadAll() throws PssInternalException    {
        
        return loadByQuery("LoadAll", null);                            
    }

    public static DbApplicationConnections loadByType(DbApplicationType type) throws PssInternalException   {

        Parameters parameters = new Parameters();
        // Filters by the type's id under AA_AT_ID, the same parameter name DbApplicationApptiers
        // uses for its type query.
        parameters.setParameter("AA_AT_ID", type.getId());
        
        return loadByQuery("LoadByType", parameters);                   
    }
    
    private static DbApplicationConnections loadByQuery(String queryName, Parameters parameters) throws PssInternalException    {
        
        I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
        
        DbApplicationConnections connections = new DbApplicationConnections();
                
        while (query.skipToNextRow())   {           
        
            DbApplicationConnection connection = new DbApplicationConnection(query.getCurrentRowValues(), "");
            connections.add(connection);
        }
        
        return connections;
    }
}
