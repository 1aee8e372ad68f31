package com.sydalia.javaperf.integration.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The <code>InstanceIdByUserQuery</code> class queries the
 * i3 Focal Point repository for the instances that a user sees, with
 * the environment and application tier of each instance and the user
 * who owns the environment (-1 for an environment of no user).
 * <p>
 * The query is run with the parameter "user_id"; its results are cached
 * for each user separately.
 */
public class InstanceIdByUserQuery extends CachedQuery {

	private final static String CUSTOM_PREDEFINED_QUERIES = "in_je_predefined_queries.xml";

	private ArrayList instances = new ArrayList();

	/*
	 * The instance id of each "host:jvmId"
	 */
	private HashMap instanceIds = new HashMap();

	/**
	 * Create an <code>InstanceIdByUserQuery</code> object.
	 * @param userId the user whose instances are queried, used to keep the
	 * results of each user apart in the cache
	 */
	public InstanceIdByUserQuery(int userId) {
		super(CUSTOM_PREDEFINED_QUERIES, "GetInstanceIdByUser", "InstanceIdByUser_" + userId);
	}

	/**
	 * Parse the XML that was returned by Focal Point to extract the instances
	 * of the user.
	 *
	 * @see com.sydalia.javaperf.integration.query.InfrastructureQuery#processResults(org.jdom.Document)
	 */
	@Override
	protected void processResults(Document doc) throws JDOMException, InfrastructureQueryException {
		instances.clear();
		instanceIds.clear();
		// A null document (no answer from Focal Point) leaves no instances.
		if (doc == null || doc.getRootElement().getChild("rowset") == null) {
			return;
		}
		for (Iterator i = doc.getRootElement().getChild("rowset").getChildren("row").iterator(); i.hasNext(); ) {
			Element row = (Element) i.next();
			Instance instance = new Instance();
			instance.instanceId = Integer.parseInt(row.getChildText("INST_ID"));
			instance.hostName = row.getChildText("SERV_NAME");
			instance.jvmId = row.getChildText("INST_NAME");
			instance.envId = row.getChildText("ENV_ID");
			instance.apptierId = row.getChildText("APPTIER_ID");
			instance.envUserId = row.getChildText("ENV_USER_ID");
			instances.add(instance);
			instanceIds.put(instance.hostName + ":" + instance.jvmId, Integer.valueOf(instance.instanceId));
		}
	}

	/**
	 * @return the instances found by the last run of the query
	 */
	public Iterator getInstances() {
		return instances.iterator();
	}

	/**
	 * @return the instance id of the JVM <code>jvmId</code> on <code>hostName</code>,
	 * -1 if the last run of the query did not find it
	 */
	public int getInstanceId(String hostName, String jvmId) {
		Integer id = (Integer) instanceIds.get(hostName + ":" + jvmId);
		return (id == null) ? -1 : id.intValue();
	}

	public class Instance {
		private int instanceId = -1;
		private String hostName = null;
		private String jvmId = null;
		private String envId = null;
		private String apptierId = null;
		private String envUserId = null;

		public int getInstanceId() {
			return instanceId;
		}

		public String getHostName() {
			return hostName;
		}

		public String getJvmId() {
			return jvmId;
		}

		public String getEnvId() {
			return envId;
		}

		public String getApptierId() {
			return apptierId;
		}

		public String getEnvUserId() {
			return envUserId;
		}
	}
}
