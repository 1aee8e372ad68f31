/*
 * Contract for collectors: the manager creates one without arguments, sets its dates and IDs,
 * checks getPWJobName and isNewDataAvailable, calls collect, then reads getCollectedData under
 * getName.
 */
package com.sydalia.smartune.collection;

import com.sydalia.smartune.util.SmtException;

import java.util.Hashtable;

public interface Collector {
    
    public String getName();
    
    public String getPWJobName();
    
    public void collect() throws SmtException;
    
    public Hashtable getCollectedData();
    
    public boolean isNewDataAvailable() throws SmtException;
    
    public void setToDate(String date);
    
    public void setFromDate(String date);
    
    public void setInstanceID(String instanceID);
    
    public void setDatabaseID(String databaseID);
    
    public void clean() throws SmtException;
}
