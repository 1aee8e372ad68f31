/*
 * Loads every application type in the order of the LoadAllSortedByName query, wrapping each row in
 * a DbApplicationType built from the row values with an empty prefix. The private loadByQuery
 * holds the row loop and yields an empty list when the query returns nothing, so callers never get
 * null.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbApplicationTypes extends LinkedList<DbApplicationType> {
    
    private static final String QUERIES_FILE = "in_db_application_types.xml";
    
    public static DbApplicationTypes loadAllSortedByName() throws PssInternalException  {
        
        return loadByQuery("LoadAllSortedByName", null);            
    }
        
    private static DbApplicationTypes loadByQuery(String queryName, Parameters parameters) throws PssInternalException    {
        
        I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
        
        DbApplicationTypes types = new DbApplicationTypes();
                
        while (query.skipToNextRow())   {           
        
            DbApplicationType type = new DbApplicationType(query.getCurrentRowValues(), "");
            types.add(type);
        }
        
        return types;
    }
}
