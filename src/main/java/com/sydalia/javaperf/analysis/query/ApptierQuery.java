/*
 * Runs the predefined query GetTierInstancesAndApptiers through CachedQuery, with its cache file
 * in the global config directory. The result rows are grouped into Apptier objects keyed by
 * apptier id, and each Apptier holds its Instance objects keyed by instance id. processResults
 * rebuilds that grouping from a result document, and getApptiers and getApptier read it. Before
 * any results are processed, they return an empty array and null.
 */
package com.sydalia.javaperf.analysis.query;

import com.sydalia.javaperf.integration.query.CachedQuery;
import com.sydalia.javaperf.integration.query.InfrastructureQueryException;
import com.sydalia.javaperf.util.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ApptierQuery extends CachedQuery {

	/**
	 * Keyed by APPTIER_ID; because it is a HashMap, getApptiers returns tiers in no defined order.
	 */
	private HashMap apptiers;

	public ApptierQuery() {
		super("in_je_predefined_queries.xml",
		      "GetTierInstancesAndApptiers",
		      getCacheFileName());
		apptiers = new HashMap();
	}

	public static String getCacheFileName() {
		return ConfigManager.getGlobalConfigDirectoryName() + "/i3-apptier-cache.xml";
	}

	public Apptier[] getApptiers() {
		return (Apptier[]) apptiers.values().toArray(new Apptier[apptiers.size()]);
	}

	public Apptier getApptier(String apptierID) {
		return (Apptier) apptiers.get(apptierID);
	}

	protected void processResults(Document doc) throws JDOMException, InfrastructureQueryException {
		// Cleared first, so a later result replaces the previous grouping instead of merging with
		// it.
		apptiers.clear();
		// Expects root, then rowset, then row elements; JDOM's getChild returns null for a missing
		// rowset, which makes this line throw NullPointerException.
		for (Iterator i=doc.getRootElement().getChild("rowset").getChildren("row").iterator(); i.hasNext(); ) {
			Element row = (Element) i.next();
			String apptierID        = row.getChildText("APPTIER_ID");
			String apptierName      = row.getChildText("APPTIER_NAME");
			String environmentID    = row.getChildText("ENV_ID");
			String environmentName  = row.getChildText("ENV_NAME");
			String instanceID       = row.getChildText("INST_ID");
			String instanceName     = row.getChildText("INST_NAME");
			String serverName		= row.getChildText("SERV_NAME");
			String serverID			= row.getChildText("SERV_ID");

			// The first row seen for an apptier fixes its name and environment, and later rows
			// with the same id only add instances. For example, rows (A1, I1) and (A1, I2) give
			// one apptier A1 with two instances.
			Apptier apptier = (Apptier) apptiers.get(apptierID);
			if (null == apptier) {
				apptier = new Apptier(
                        apptierID,
                        apptierName,
                        environmentID,
                        environmentName
                    );
				apptiers.put(apptierID, apptier);
			}
            apptier.addInstance(
                instanceID,
                instanceName,
				serverID,
				serverName
            );
		}

		return;
	}

	/**
	 * A non-static inner class with a protected constructor, so each Apptier belongs to the query
	 * that built it.
	 */
	public class Apptier {

		private String id = null;
		private String name = null;
		private String envId = null;
		private String envName = null;

		HashMap instances = new HashMap();

		protected Apptier(String id, String name, String envId, String envName) {
			this.id = id;
			this.name = name;
			this.envId = envId;
			this.envName = envName;
		}

		public String getID() {
			return id;
		}
	
		public String getName() {
			return name;
		}

		public String getEnvId() {
			return envId;
		}

		public String getEnvName() {
			return envName;
		}

		public Instance[] getInstances() {
			return (Instance[])instances.values().toArray(new Instance[instances.size()]);
		}

		protected void addInstance(String id, String name, String serverID, String serverName) {
			// A repeated instance id keeps the first row's name and server values and ignores the
			// rest.
			if (null == instances.get(id)) {
				instances.put(id, new Instance(id, name, serverID, serverName));
			}
			return;
		}
	}

	public class Instance {

		private String id = null;
		private String name = null;
		private String serverID = null;
		private String serverName = null;

		protected Instance(String id, String name, String serverID, String serverName) {
			this.id = id;
			this.name = name;
			this.serverID = serverID;
			this.serverName = serverName;
		}

		public String getID() {
			return id;
		}
	
		public String getName() {
			return name;
		}

		public String getServerID() {
			return serverID;
		}

		public String getServerName() {
			return serverName;
		}
	}
}
