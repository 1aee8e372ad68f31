/*
 * Adds integer keys to the database object base. The int constructors box the id as an Integer
 * key, and the no-argument constructor draws a fresh id from a sequence counter and starts in add
 * mode. Loading from memory parses the id field into an Integer, and objects order by their
 * numeric key.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

/*
 * Database object with an integer key
 */
public abstract class DatabaseObjectKeyInteger extends DatabaseObject implements Comparable<DatabaseObjectKeyInteger>
{
    /*
     * Constructors
     */
    public DatabaseObjectKeyInteger(HashMap<String, String> dbResult, String prefix)  throws PssInternalException
    {
        super(dbResult, prefix);
    }

    public DatabaseObjectKeyInteger(int id, boolean addMode)
    {
        super(new Integer(id), addMode);
    }

    public DatabaseObjectKeyInteger(int id, boolean addMode, boolean includeDeleted)
    {
        super(new Integer(id), addMode, includeDeleted);
    }

    public DatabaseObjectKeyInteger() throws PssInternalException
    {
        // getNewId runs before the base constructor, so a sequence failure surfaces as a
        // DatabaseException and no object is built.
        super(new Integer(getNewId()), true);
    }

    /*
     * new id
     */
    public static int getNewId() throws PssInternalException
    {
        try
        {
            return HsqldbSequence.getCounter();
        }
        catch (Exception e)
        {
            throw new DatabaseException(e, "cannot get sequence");
        }
    }

    /*
     * get id value
     */
    public int getId()
    {
        Integer key = (Integer)getKey();
        return key;
    }


    /*
    * get key from memory
    */
    protected final void loadObjectFromMemoryKey(HashMap<String, String> dbResult) throws PssInternalException
    {
        // Replaces the base version, which keeps the raw string, so getId and compareTo can cast
        // the key to Integer; a missing or non-numeric id such as "12a" throws
        // NumberFormatException.
        setKey(new Integer(dbResult.get(getIdField())));
    }




    /*
     * make the object comparible
     */
    public int compareTo(DatabaseObjectKeyInteger object)                                      
    {

        Integer key = (Integer)getKey();
        Integer objectKey = (Integer)object.getKey();
        return key.compareTo(objectKey);
    }



}
