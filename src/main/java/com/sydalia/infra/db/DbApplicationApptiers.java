/*
 * Builds ordered lists of application apptiers from named queries in the XML queries file, either
 * over all rows or only those for one application type. Both public loaders pass a query name and
 * optional parameters to loadByQuery, which runs the query and wraps each result row in a
 * DbApplicationApptier with an empty column prefix, keeping rows in the order the query returns
 * them.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbApplicationApptiers extends LinkedList<DbApplicationApptier>    {
    
    private static final String QUERIES_FILE = "in_db_application_apptiers.xml";
    
    public static DbApplicationApptiers loadAllSorted() throws PssInternalException    {
        
        return loadByQuery("LoadAllSorted", null);                      
    }
    
    public static DbApplicationApptiers loadByTypeSorted(DbApplicationType type) throws PssInternalException    {
        
        Parameters parameters = new Parameters();
        // Only the type's id is bound, under AA_AT_ID; a null type fails here with a
        // NullPointerException before any query runs.
        parameters.setParameter("AA_AT_ID", type.getId());
        
        return loadByQuery("LoadByTypeSorted", parameters);
    }

    
    private static DbApplicationApptiers loadByQuery(String queryName, Parameters parameters) throws PssInternalException    {
        
        I3DbQuery query = new I3DbQuery(queryName, QUERIES_FILE, parameters);
        
        DbApplicationApptiers apptiers = new DbApplicationApptiers();
                
        // A query with no rows yields an empty list, never null.
        while (query.skipToNextRow())   {           
        
            DbApplicationApptier apptier = new DbApplicationApptier(query.getCurrentRowValues(), "");
            apptiers.add(apptier);
        }
        
        return apptiers;
    }
}
