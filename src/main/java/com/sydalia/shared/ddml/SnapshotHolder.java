package com.sydalia.shared.ddml;

import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the relations between snapshot tables and their source tables.
 * All access to the shared state is synchronized on a common lock.
 */
public class SnapshotHolder 
{
	/**
	 * The maps are static, so they describe the reader that was constructed most recently,
	 * whichever pool it belongs to.
	 */
	private static final Object sync = new Object();
	//Key = snapshot table name 
	//Value = related table/s (table can be exists 2 times)
	private static HashMap<String,ArrayList<String>> snapshotTablesTime = new HashMap<String,ArrayList<String>>(); 
    //Key = related table/s (table can be exists 2 times)
    //Value = snapshot table name
    private static HashMap<String,ArrayList<String>> snapshotTablesLoad = new HashMap<String,ArrayList<String>>(); 
    //all the source tables that have at least 1 snapshot table built from them
    private static ArrayList<String> loadTablesWithSnapshots = null;
    private static Logger logger = 
    	LogService.loadLogger("com.sydalia.shared.ddml", null, "IN", "INBA", null, null, false, null); //$NON-NLS-1$ //$NON-NLS-2$

	
    /**
     * Rebuilds all three structures from scratch. For each snapshot, only the first table in its
     * source list that is not itself a snapshot is recorded. LOAD snapshots are indexed by that
     * source table. Any other refresh rate is indexed by the snapshot name. A LOAD snapshot with
     * no usable source, or with no source list at all, throws an exception and leaves the
     * structures partly filled.
     */
    public static void setSnapshotTablesList(DdmlFilesReader ddml) throws PssInternalException
    {
    	synchronized (sync) 
		{
	    	loadTablesWithSnapshots = new ArrayList<String>();
	    	snapshotTablesLoad = new HashMap<String,ArrayList<String>>(); 
	    	snapshotTablesTime = new HashMap<String,ArrayList<String>>(); 
	    	List<Table> tables = ddml.getSnapshotsTables();
	    	Table snapshotTable = null;
	    	for(int counter = 0; counter < tables.size(); counter++)
	    	{
	    		snapshotTable = tables.get(counter);
	    		String fromList = snapshotTable.getSource();
	    		ArrayList<String> list = new ArrayList<String>();
	    		if (fromList != null)
	    		{
	    			String[] fromClause = fromList.split(",");
	    			boolean notFound = true;
	    			for (String tableName:fromClause)
	    			{
	    				// The trimmed name is what gets stored in the list below, so a source
	    				// written as "a, b" is stored without the leading space.
	    				Table srcTab = ddml.getTable(tableName.trim(), false);
	    				if (srcTab != null && srcTab.getSource() == null) //the source table is not itself built from other tables
	    				{
	    					notFound = false;
	    					list.add(tableName.trim());
							loadTablesWithSnapshots.add(tableName.trim());
	    					break;
	    				} 
	    			}
	    			if (notFound && snapshotTable.getSnapshotRefreshRate().equals("LOAD"))
	    			{
	    				throw new InfraException(null, logger.getMSGTranslation("2050059", null, new Object[]{snapshotTable.getName(), fromClause[0]}));
	    			}
	    		} else {
	    			// Marker used for snapshots with no source list. It is only kept for snapshots
	    			// that are not LOAD, because LOAD ones throw just below.
	    			list.add("FULL TEXT");
		    		if (snapshotTable.getSnapshotRefreshRate().equals("LOAD"))
		    		{
		    			throw new InfraException(null, logger.getMSGTranslation("2050061", null, new Object[]{snapshotTable.getName()}));
		    		}
	    		}
	        	if (snapshotTable.getSnapshotRefreshRate().equals("LOAD"))
	        	{
	        		for (int i = 0; i < list.size(); i++)
	        		{
	        			if (snapshotTablesLoad.containsKey(list.get(i)))
	        			{
	        				ArrayList<String> values = snapshotTablesLoad.get(list.get(i));
	        				values.add(snapshotTable.getName());
	        				snapshotTablesLoad.put(list.get(i), values);
	        			} else { //the key doesn't exists
	        				ArrayList<String> values = new ArrayList<String>();
	        				values.add(snapshotTable.getName());
	        				snapshotTablesLoad.put(list.get(i), values);
	        			}
	        		}
	        	} else {
	        		snapshotTablesTime.put(snapshotTable.getName(), list);
	        	}
	    	}
		}
    }
    
    
    /**
     * Returns the live map, not a copy. The lock only covers the read of the reference.
     */
    public HashMap<String,ArrayList<String>> getSnapshotTimeList()
    {
    	synchronized (sync) 
    	{
    		return snapshotTablesTime;
    	}
    }
    
    public HashMap<String,ArrayList<String>> getSnapshotLoadList()
    {
    	synchronized (sync) 
    	{
    		return snapshotTablesLoad;
    	}
    }
    
    public boolean doesTableHasSnapshot(String tableName)
    {
    	synchronized (sync) 
    	{
    		return snapshotTablesLoad.containsKey(tableName);
    	}
    }
    
    public ArrayList<String> getLoadTablesWithSnapshots()
    {
    	synchronized (sync) 
    	{
    		return loadTablesWithSnapshots;
    	}
    }
    
}
