/*
 * Holds one SQL text, capped at MAX_SQL_LENGTH characters, with its hash string and a reference
 * count that SQLStatements uses to decide when to drop a cached entry. The static getHashCode
 * chooses how the hash is computed, and the shared cache builds instances through the two-argument
 * constructor so the hash is computed only once.
 */
package com.sydalia.javaperf.lib.aggregator;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.Serializable;

/**
 * Container for a SQLStatement
 * 
 * Used to preserve memory resources the HashCode-String is only one time used 
 */
public class SQLStatement implements Serializable
{
    final static long serialVersionUID = 3737468761662717191L;

    public static final int MAX_SQL_LENGTH = 65536;
    private static final Trace trace = Trace.getInstance(SQLStatement.class);
    public static final String ADDITIONAL_SQL = "Additional Sqls";
    
    /**
     * The Sql Statement
     */
    private String statement;

    /**
     * The hashCode of the statement
     */
    private String sHashCode;

    private int references = 0;

    /**
     * Computes its own hash and starts with zero references, as used for the Additional Sqls
     * summary entry, which is never placed in the cache.
     */
    public SQLStatement(String statement)
    {
        setStatement(statement);
        sHashCode = getHashCode(statement);
    }

    /**
     * Starts at one reference because SQLStatements.AddStatemnt creates it for the caller that
     * asked for it.
     */
    public SQLStatement(String statement, String hashCode)
    {
        setStatement(statement);
        sHashCode = hashCode;
        references = 1;
    }

    /**
     * Sets the statement which could be trimmed to MAX_SQL_LENGTH
     */
    public void setStatement(String statement)
    {
        if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
            trace.log(TraceLevel.VERBOSE, "a new statement was initialized : statement = " + statement);

    	// A null statement throws NullPointerException here; longer texts keep only their first
    	// 65536 characters.
    	if (statement.length() > MAX_SQL_LENGTH)
    		this.statement = statement.substring(0, MAX_SQL_LENGTH);
    	else
    		this.statement = statement;
    }

    public String getStatement()
    {
        return statement;
    }

    public void setHashCode(String hash)
    {
        this.sHashCode = hash;
    }

    public static String getHashCode(String stmt)
    {
        try
        {
            // The summary text is hashed with a separate function, so it is unaffected by
            // collapsing.
            if (stmt.equals(SQLStatement.ADDITIONAL_SQL))
                return com.sydalia.insight.shared.Base64.encodeLong(com.sydalia.insight.shared.Hashing.hashKey(stmt));
            else
            {
                if (SQLStatements.collapseSql)
                {
                    // This call always returns the same value for sql statements with the same structure excluding the value.
                    return com.sydalia.insight.shared.Base64.
                    encodeLong(com.sydalia.shared.util.hash.ConsistentHashValue.getCollapsedHashValue(stmt));
                }
                
                return com.sydalia.insight.shared.Base64.
                encodeLong(com.sydalia.shared.util.hash.ConsistentHashValue.getHashValue(stmt));
            }
        }
        catch(Throwable throwable)
{

         // Any failure, including a null statement, is logged and an empty hash string is returned
         // instead of an exception.
         trace.log(TraceLevel.ERROR, "Statement hash failed. : statement = " + stmt, throwable);
         return "";
}
    
       
    }

    public String getHashCode()
    {
        return sHashCode;
    }

    public void addReference()
    {
        references++;
    }

    public void removeReference()
    {
        references--;
    }

    public int getReferences()
    {
        return references;
    }
}
