/*
 * Runs the predefined query GetTierInstancesAndEnvs through CachedQuery, with its own cache file
 * in the global config directory. Each result row is folded into an Environment keyed by
 * environment id, which collects Instance objects keyed by instance id. getEnvironments and
 * getEnvironment only read what the last processResults call built.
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

public class EnvironmentQuery extends CachedQuery {

	/**
	 * Maps ENV_ID to Environment; iteration order, and so the order of getEnvironments, is
	 * undefined.
	 */
	private HashMap environments;

	public EnvironmentQuery() {
		super("in_je_predefined_queries.xml",
		      "GetTierInstancesAndEnvs",
		      getCacheFileName());
		environments = new HashMap();
	}

	public static String getCacheFileName() {
		return ConfigManager.getGlobalConfigDirectoryName() + "/i3-environment-cache.xml";
	}

	public Environment[] getEnvironments() {
		return (Environment[]) environments.values().toArray(new Environment[environments.size()]);
	}

	public Environment getEnvironment(String environmentID) {
		return (Environment) environments.get(environmentID);
	}

	protected void processResults(Document doc) throws JDOMException, InfrastructureQueryException {
		// Emptied before refilling, so a tier that left the result also leaves the map.
		environments.clear();
		for (Iterator i=doc.getRootElement().getChild("rowset").getChildren("row").iterator(); i.hasNext(); ) {
			Element row = (Element) i.next();
			String environmentID    = row.getChildText("ENV_ID");
			String environmentName  = row.getChildText("ENV_NAME");
			String instanceID       = row.getChildText("INST_ID");
			String instanceName     = row.getChildText("INST_NAME");
			String serverName		= row.getChildText("SERV_NAME");
			String serverID			= row.getChildText("SERV_ID");

			// A new Environment takes its name from the first row with that id; any differing
			// names on later rows are ignored.
			Environment env = (Environment) environments.get(environmentID);
			if (null == env) {
				env = new Environment(
                    environmentID,
                    environmentName
                );
				environments.put(environmentID, env);
			}
            env.addInstance(
                instanceID,
                instanceName,
				serverID,
				serverName
            );
		}

		return;
	}

	/**
	 * Same grouping as in ApptierQuery, but without apptier fields; instances are keyed only by
	 * instance id.
	 */
	public class Environment {

		private String id = null;
		private String name = null;

		HashMap instances = new HashMap();

		protected Environment(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getID() {
			return id;
		}
	
		public String getName() {
			return name;
		}

		public Instance[] getInstances() {
			return (Instance[])instances.values().toArray(new Instance[instances.size()]);
		}

		protected void addInstance(String id, String name, String serverID, String serverName) {
			// Only the first occurrence of an instance id is stored, so duplicates across rows
			// collapse to one Instance.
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
