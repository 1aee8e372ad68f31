/*
 * Uses a string code as the key, handing it straight to the base constructors, and orders objects
 * by natural String order of their codes.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/*
 * Database object with a string key
 */
public abstract class DatabaseObjectKeyString extends DatabaseObject implements Comparable<DatabaseObjectKeyString>
{
    /*
     * Constructors
     */
    public DatabaseObjectKeyString(String key, boolean addMode)
    {
        super(key, addMode);
    }

    public DatabaseObjectKeyString(HashMap<String, String> dbResult, String prefix)  throws PssInternalException
    {
        super(dbResult, prefix);
    }


    /*
     * get code value
     */
    public String getCode()
    {
        return (String)getKey();
    }


    
    /*
     * make the object comparible
     */
    public int compareTo(DatabaseObjectKeyString dbObject)                                      
    {
		// Ordering is case-sensitive lexicographic, so "B" sorts before "a".
		return getCode().compareTo(dbObject.getCode());
    }




}
