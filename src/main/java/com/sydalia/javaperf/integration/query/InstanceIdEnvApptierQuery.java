package com.sydalia.javaperf.integration.query;

import com.sydalia.javaperf.analysis.query.ApptierQuery;
import com.sydalia.javaperf.analysis.query.EnvironmentQuery;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The <code>InstanceIdEnvApptierQuery</code> class queries the
 * i3 Focal Point repository for the instances (host name and JVM id)
 * of one technology in an environment, or in one application tier of
 * the environment when an application tier is given.
 * <p>
 * It runs the same cached queries as <code>EnvironmentQuery</code> and
 * <code>ApptierQuery</code> and keeps only the rows of the environment
 * and application tier asked for.
 */
public class InstanceIdEnvApptierQuery extends CachedQuery {

	private final static String CUSTOM_PREDEFINED_QUERIES = "in_je_predefined_queries.xml";

	private String technology;
	private String envId;
	private String apptierId;

	private ArrayList instances = new ArrayList();

	/**
	 * Create an <code>InstanceIdEnvApptierQuery</code> object.
	 * @param technology the technology of the instances, e.g. "JE"
	 * @param envId the environment of the instances
	 * @param apptierId the application tier of the instances; null for all the
	 * instances of the environment
	 */
	public InstanceIdEnvApptierQuery(String technology, String envId, String apptierId) {
		super(CUSTOM_PREDEFINED_QUERIES,
		      apptierId == null ? "GetTierInstancesAndEnvs" : "GetTierInstancesAndApptiers",
		      apptierId == null ? EnvironmentQuery.getCacheFileName() : ApptierQuery.getCacheFileName());
		this.technology = technology;
		this.envId = envId;
		this.apptierId = apptierId;
	}

	/**
	 * Run the query for the technology given when the object was created.
	 */
	@Override
	public void invokeQuery() throws JDOMException, InfrastructureQueryException {
		invokeQuery(new QueryParameter[] {new QueryParameter("technology", technology)});
	}

	/**
	 * Parse the XML that was returned by Focal Point to extract the instances
	 * of the environment and application tier.
	 *
	 * @see com.sydalia.javaperf.integration.query.InfrastructureQuery#processResults(org.jdom.Document)
	 */
	@Override
	protected void processResults(Document doc) throws JDOMException, InfrastructureQueryException {
		instances.clear();
		// A null document (no answer from Focal Point) leaves no instances.
		if (doc == null || doc.getRootElement().getChild("rowset") == null) {
			return;
		}
		for (Iterator i = doc.getRootElement().getChild("rowset").getChildren("row").iterator(); i.hasNext(); ) {
			Element row = (Element) i.next();
			if (!envId.equals(row.getChildText("ENV_ID"))) {
				continue;
			}
			if (apptierId != null && !apptierId.equals(row.getChildText("APPTIER_ID"))) {
				continue;
			}
			Instance instance = new Instance();
			instance.instanceId = row.getChildText("INST_ID");
			instance.hostName = row.getChildText("SERV_NAME");
			instance.jvmId = row.getChildText("INST_NAME");
			instances.add(instance);
		}
	}

	/**
	 * @return the instances found by the last run of the query
	 */
	public Iterator getInstances() {
		return instances.iterator();
	}

	public class Instance {
		private String instanceId = null;
		private String hostName = null;
		private String jvmId = null;

		public String getInstanceId() {
			return instanceId;
		}

		public String getHostName() {
			return hostName;
		}

		public String getJvmId() {
			return jvmId;
		}
	}
}
