/*
 * Keeps a per-cluster file of translated instance ids, so that a reinstalled instance can get back
 * an id it had before. Instances are added with or without their real name, and save writes them
 * as "instance" elements under "root" in a file keyed by technology and cluster name. loadExisting
 * or the static getPool reads the file back. The static updateParameters puts a matching id into
 * the "recovered-instance-id" parameter, and removeId takes the id named by that parameter out of
 * the file and rewrites it.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

public class ClusterRecoveredIdsPool
{
	private static final String	INSTANCE	= "instance";

	private String							m_clusterName;
	private TechnologyCode				m_technologyCode;
	private HashMap<String,Integer>	m_idsNamed		= new HashMap<String,Integer>();
	private LinkedList<Integer>		m_idsNotNamed	= new LinkedList<Integer>();

	/**
	 * The file path depends only on the technology code and the cluster name.
	 */
	public ClusterRecoveredIdsPool(String clusterName,TechnologyCode technologyCode,DbProxy dbProxy)
	{
		m_clusterName = clusterName;
		m_technologyCode = technologyCode;
	}

	public ClusterRecoveredIdsPool(DbCluster dbCluster,DbProxy dbProxy) throws PssInternalException
	{
		this(dbCluster.getName(), dbCluster.getTechnologyCode(),dbProxy);
	}

	public void delete() throws PssInternalException
	{
		new File(getFilePath()).delete();
	}

	private String getFilePath() throws PssInternalException
	{
		// The path is relative to the process working directory, with the technology code in its
		// string form; technology X and cluster "c1" give ./products/i3fp/cluster/X_c1_ids.xml.
		return ("./products/i3fp/cluster/" + m_technologyCode + "_" + m_clusterName + "_ids.xml");
	}

	public void save() throws PssInternalException
	{
		new XmlPrinter(toXml()).print(getFilePath());
	}

	private Element toXml() throws PssInternalException
	{
		Element root = new Element("root");

		// Unnamed ids are written first, as id-only elements; named ones follow with a name
		// attribute, in HashMap iteration order.
		for(Integer id : m_idsNotNamed)
		{
			Element instance = new Element(INSTANCE);
			instance.setAttribute("id",id.toString());
			root.addContent(instance);
		}

		for(String name : m_idsNamed.keySet())
		{
			Integer id = m_idsNamed.get(name);
			Element instance = new Element(INSTANCE);
			instance.setAttribute("id",id.toString());
			instance.setAttribute("name",name);
			root.addContent(instance);
		}

		return root;
	}

	private void loadFromFile() throws PssInternalException
	{
		Element root = new XmlBuilder(getFilePath()).getRoot();

		for(Element instance : XmlUtility.getChildren(root, INSTANCE))
		{
			String idString = instance.getAttributeValue("id");
			String name = instance.getAttributeValue("name");
			// A missing or non-numeric id makes parseInt throw NumberFormatException; a missing
			// name attribute puts the id in the unnamed list.
			int id = Integer.parseInt(idString);

			if (name == null)
				m_idsNotNamed.add(id);
			else
				m_idsNamed.put(name, id);
		}
	}

	public void addInstance(DbInstance dbInstance, String instanceRealName) throws PssInternalException
	{
		m_idsNamed.put(instanceRealName,getProxyId(dbInstance));
	}

	private int getProxyId(DbInstance dbInstance) throws PssInternalException
	{
		return dbInstance.getTranslatedId();
	}

	public void addInstance(DbInstance dbInstance) throws PssInternalException
	{
		m_idsNotNamed.add(getProxyId(dbInstance));
	}

	// ////////// static functions /////////////////

	private static ClusterRecoveredIdsPool getPool(Parameters parameters,DbCluster cluster) throws PssInternalException
	{
		DbProxy dbProxy = DbProxy.loadById(parameters.getParameterValueAsInteger("detected-proxy-id",true),true);
		
		ClusterRecoveredIdsPool pool = new ClusterRecoveredIdsPool(cluster,dbProxy);

		// No file means no recovered ids, and both static callers treat null as nothing to do.
		if (! new File(pool.getFilePath()).exists())
			return null;

		pool.loadFromFile();

		return pool;
	}

	public static void updateParameters(Parameters parameters,DbCluster cluster, String instanceName)
			throws PssInternalException
	{
		ClusterRecoveredIdsPool pool = getPool(parameters,cluster);
		if (pool == null)
			return;

		// getId prefers the id saved under the instance's real name, and otherwise offers the
		// first unnamed id without removing it; removal happens only in removeId.
		Integer id = pool.getId(instanceName);
		if (id == null)
			return;

		parameters.setParameter("recovered-instance-id", id.intValue());
	}

	private String getRealNameFromInstanceName(String instanceName)
	{
		if (instanceName == null)
			return null;
		
		// Strips the cluster name and one separator character, so "c1_node2" becomes "node2" for
		// cluster "c1"; a name shorter than that prefix makes substring throw
		// StringIndexOutOfBoundsException.
		instanceName = instanceName.substring(m_clusterName.length() + 1);
		return instanceName;
	}

	private Integer getId(String instanceName) throws PssInternalException
	{
		instanceName = getRealNameFromInstanceName(instanceName);

		Integer id = m_idsNamed.get(instanceName);
		if (id != null)
			return id;

		if (m_idsNotNamed.size() > 0)
			return m_idsNotNamed.getFirst();

		return null;
	}

	public static void removeId(Parameters parameters,DbCluster cluster, String instanceName)
			throws PssInternalException
	{
		ClusterRecoveredIdsPool pool = getPool(parameters,cluster);
		if (pool == null)
			return;

		// Only an id that updateParameters stored earlier is removed; without that parameter the
		// file stays as it is.
		Integer id = parameters.getParameterValueAsInteger("recovered-instance-id",false);

		if (id == null)
			return;

		pool.removeId(instanceName,id);
	}

	private void removeId(String instanceName,Integer id) throws PssInternalException
	{
		instanceName = getRealNameFromInstanceName(instanceName);

		// The id is looked for among unnamed ids first. Otherwise the entry under the real name is
		// dropped, whatever id it holds. If neither matches, an InfraException names the id and
		// the file; on success, save rewrites the file.
		if (m_idsNotNamed.contains(id))
			m_idsNotNamed.remove(id);
		else
		{
			if (m_idsNamed.containsKey(instanceName))
				m_idsNamed.remove(instanceName);
			else
				throw new InfraException(null,"cannot find id " + id + " in " + getFilePath());
		}

		save();
	}

	/**
	 * Unlike getPool, a missing file leaves this pool empty instead of signalling absence.
	 */
	public void loadExisting() throws PssInternalException
	{
		if (! new File(getFilePath()).exists())
			return;
		
		loadFromFile();
	}
}
