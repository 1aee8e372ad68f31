package com.sydalia.oracle.tuner.recommend.entities.db;

/**
 * An object that can produce the statement that creates it.
 */
public interface OracleCreateableObjectIfc
{
    /**
     * 
     * @return The create statement to create this object.
     */
    public String produceCreateStatement();
}
