/*
 * Adds the destination-side operations to the common access contract. These cover counting rows,
 * reading and storing the highest update time, row-level insert, update and delete, and deleteAll.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Timestamp;

public interface DstDbAccessInterface extends DbAccessInterface {
    public Integer countAll(boolean includeDeleted) throws PssInternalException;
    public Timestamp getDstMaxUpdateTime() throws PssInternalException;
    public void setDstMaxUpdateTime(Timestamp ts) throws PssInternalException;

    public int insert(DataInterface data) throws PssInternalException;
    public int update(DataInterface data) throws PssInternalException;
    public int delete(DataInterface data) throws PssInternalException;

    public int deleteAll() throws PssInternalException;
    

    
}
