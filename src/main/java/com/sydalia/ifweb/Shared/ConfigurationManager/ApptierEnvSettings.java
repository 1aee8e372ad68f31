/*
 * Keeps, per instance id, a sorted set of apptier/environment pairs read from the database, with a
 * serialized file as a fallback. load runs a predefined query, groups each row into the map and
 * then writes the whole map to the file; if the query throws, the map is read back from that file
 * instead. Callers read the result through getApptierEnvSet and the two environment-id views, so
 * they see whatever the last load or file read left.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.end2end.shared.E2EDBUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Element;

public class ApptierEnvSettings {
	
	/**
	 * Keyed by instance id. Each TreeSet orders pairs by environment name, then apptier name,
	 * ignoring case. It drops a pair whose two names match an existing pair even when its
	 * environment id differs.
	 */
	protected HashMap<Long, TreeSet<ApptierEnvPair>> apptierEnvMap;
	                                    
	private static final String COLUMN_INSTANCE_ID   = "INSTANCE_ID"; 
	private static final String COLUMN_APPTIER_NAME  = "APPTIER_NAME";
	private static final String COLUMN_ENV_NAME      = "ENVIRONMENT_NAME";
	private static final String COLUMN_ENV_ID      = "ENVIRONMENT_ID";
	
	/**
	 * Path of the serialized map; when null, persist writes nothing.
	 */
	String sSerializedFileName = null;
	
	private AppLogger logger;

	public ApptierEnvSettings(String sSerializedFileName, AppLogger logger) {
		super();
		this.apptierEnvMap = new HashMap<Long, TreeSet<ApptierEnvPair>>();
		this.sSerializedFileName = sSerializedFileName;
		this.logger = logger;
	}

	public void load() {
		
		this.logger.fine("ApptierEnvSettings: loading instances apptier and env details from pw.");
		List<Element> listRows = null;
		try {
			listRows = E2EDBUtils.executePredefinedQuery("ww-instance-apptier-env", "in_ww_predefined_queries.xml", "pw", null, logger);
		} catch (Exception ex) {
			this.logger.severe(ex);
			// A failed query falls back to the last serialized map, which replaces the current one
			// if the file can be read; read errors are only logged.
			unpersist();
			return;
		}
		
		int count = listRows.size();
		// No rows leaves both the map and the serialized file unchanged, so an earlier snapshot is
		// not overwritten by an empty one.
		if (count == 0) {
			return;
		}
		
		// Rows add to whatever the map already holds and nothing is cleared first, so two calls to
		// load merge both results. A non-numeric INSTANCE_ID or ENVIRONMENT_ID throws
		// NumberFormatException out of load.
		for (int i = 0; i < count; i++) {
			Element elementRow = listRows.get(i);
			
			Long instanceId = new Long(elementRow.getChildText(COLUMN_INSTANCE_ID)); 
			String apptierName = elementRow.getChildText(COLUMN_APPTIER_NAME);
			String envName = elementRow.getChildText(COLUMN_ENV_NAME);
			int envId = Integer.parseInt(elementRow.getChildText(COLUMN_ENV_ID));
			
			TreeSet<ApptierEnvPair> tempAppEnvSet = this.apptierEnvMap.get(instanceId);
			if (tempAppEnvSet == null) {
				tempAppEnvSet = new TreeSet<ApptierEnvPair>();
				tempAppEnvSet.add(new ApptierEnvPair(apptierName, envName, envId));
				this.apptierEnvMap.put(instanceId, tempAppEnvSet);
			} else {
				tempAppEnvSet.add(new ApptierEnvPair(apptierName, envName, envId));
			}
		}
		
		if (this.logger.isDebugLevelFine()) {
			printApptierEnvMapToLog();
		}
	
		persist();
	}
	
	private void persist() {
		if (this.sSerializedFileName == null) {
			return;
		}
		
		this.logger.fine("serializing '" + getClass().getName() + "'");
		
		try {
			FileOutputStream fout = new FileOutputStream(sSerializedFileName);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(apptierEnvMap);
			oos.close();

		} catch (Exception ex) {
			this.logger.severe(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private void unpersist() {
		this.logger.config("deserializing '" + getClass().getName() + "'");
		
		try {
			FileInputStream fin = new FileInputStream(sSerializedFileName);
			ObjectInputStream ois = new ObjectInputStream(fin);
			this.apptierEnvMap = (HashMap<Long, TreeSet<ApptierEnvPair>>) ois.readObject();
			ois.close();
		} catch (Exception ex) {
			this.logger.severe(ex);
		}
	}
	/**
	 * Returns the stored set itself, or null for an instance with no rows.
	 */
	public TreeSet<ApptierEnvPair> getApptierEnvSet(long instanceID){
		return this.apptierEnvMap.get(instanceID);
	}

	public void printApptierEnvMapToLog() {
		StringBuilder msg = new StringBuilder();
		msg.append("ApptierEnvSettings: finished loading instances apptier-env map from pw.");
		msg.append(E2EConstants.NEW_LINE_STR);
		msg.append("Current apptier-env settings is:");
		msg.append(E2EConstants.NEW_LINE_STR);
		Iterator<Map.Entry<Long, TreeSet<ApptierEnvPair>>> instancesIter =  apptierEnvMap.entrySet().iterator();
		while(instancesIter.hasNext()) {
			Map.Entry<Long, TreeSet<ApptierEnvPair>> entry = instancesIter.next();
			msg.append("Instance id: ");
			msg.append(entry.getKey());
			msg.append("    apptier-env settings: ");
			msg.append(entry.getValue());
			msg.append(E2EConstants.NEW_LINE_STR);
		}		
		this.logger.fine(msg.toString());

	}
	
	/**
	 * Will return a set of all the possible Environment ids
	 * @return
	 */
	public Set<Integer> getAllEnvironmentIds() {
		// Used only for its key set, which removes duplicates: pairs with env ids 3, 7 and 3 give
		// {3, 7}.
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		
		Collection<TreeSet<ApptierEnvPair>> values = apptierEnvMap.values();
		Iterator<TreeSet<ApptierEnvPair>> iterator = values.iterator();
		while (iterator.hasNext()) {
			TreeSet<ApptierEnvPair> treeSet = iterator.next();
			for (ApptierEnvPair apptierEnvPair : treeSet) {
				result.put(apptierEnvPair.getEnvId(), null);
			}
		}
		// The key set is a view of this local map, and its order follows hashing, not the pairs'
		// sort order.
		return result.keySet();
	}
	
	/**
	 * Will return a String that is a comma separated list of the Environment Ids
	 * @return
	 */
	public String getAllEnvironmentIdsStr() {
		// Ids 3 and 7 give "3,7", and no pairs give an empty string. The flag keeps a comma from
		// being written before the first id.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Integer integer : this.getAllEnvironmentIds()) {
			if (!first) {
				sb.append(",");
			} else {
				first = false;
			}
			sb.append(integer);
		}
		return sb.toString();
		
	}

}
