/*
 * Loads every license row with the GetAll query of its own queries file and keeps the resulting
 * DbLicense objects in insertion order; loadAll builds the query, loadByQuery walks its rows and
 * add appends each one.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbLicenses {
    private static final String QUERIES_FILE = "in_db_licenses.xml";
    
    private LinkedList<DbLicense> m_licences = new LinkedList<DbLicense>();
    
    public void add(DbLicense license)
    {
        m_licences.add(license);
    }

    public LinkedList<DbLicense> getList ()
    {
        // Returns the live list rather than a copy, so a caller's changes alter this object.
        return m_licences;
    }

    private static DbLicenses loadByQuery(I3DbQuery query)
            throws PssInternalException
    {
        DbLicenses licenses = new DbLicenses();
        
        while (query.skipToNextRow())
        {
            // Each license is built from the row already fetched, with an empty prefix, so it
            // needs no reload by id.
            licenses.add(new DbLicense(query.getCurrentRowValues(), ""));
        }
        return licenses;
    }
    
    public static DbLicenses loadAll() throws PssInternalException
    {
        I3DbQuery query = new I3DbQuery ("GetAll", QUERIES_FILE);
        return loadByQuery(query);
    }


}
