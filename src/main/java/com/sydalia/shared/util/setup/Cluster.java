package com.sydalia.shared.util.setup;

import com.sydalia.infra.cluster.ClusterLogger;
import com.sydalia.infra.cluster.core.install.ClusterServerInstancesPool;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.time.EnhancedTime;

import java.io.File;

import org.jdom.Element;

/**
 * This class is responsible for installing instances in a cluster\tier.
 * It will also find unique names for the instances within the cluster\tier.
 */
public class Cluster
{
	/**
	 * While this is true, installation blocks until the dormant installation completes, and
	 * requests carry no 30-second timeout.
	 */
	private boolean m_waitingAllowed = true;
	
	private String m_technologyCode;
	private String m_clusterName;
	
	private Parameters m_parameters = new Parameters();
	
	public Cluster(String technologyCode,String clusterName)
	throws PssInternalException
	{
		m_clusterName = clusterName;
		m_technologyCode = technologyCode;
	}
	
	public void setWaitingAllowed(boolean allowed) throws PssInternalException
	{
		m_waitingAllowed = allowed;
	}
	
	/**
	 * This will set an install parameter.
	 * The web-ports parameter is stored as a complex parameter.
	 * 
	 * @param name of parameter
	 * @param value of parameter
	 * @throws PssInternalException 
	 */
	public void setOverrideInstallParameter(String name, String value)
	throws PssInternalException
	{
		// Only "web-ports" is stored as a complex parameter. All other names are stored as plain
		// values.
		if (name.equals("web-ports"))
		{
			m_parameters.setParameter(new ComplexParameter(name,value));
		}
		else
		{
			m_parameters.setParameter(name,value);
		}
	}
	
	public Integer installInstance(String uniqueIdWithinCluster)
	throws PssInternalException
	{
		return installInstance(uniqueIdWithinCluster,null);
	}
	
	/**
	 * Install a new instance in the cluster, which is associated with the caller's process.
	 * 
	 * @param pid The pid of the calling process.
	 * @throws PssInternalException
	 */
	public Integer installInstance(long pid)
	throws PssInternalException
	{
		return installInstance(null,Long.valueOf(pid));
	}
	
	public Integer installInstance()
	throws PssInternalException
	{
		return installInstance(null,null);
	}
	
	private Integer installInstance(String uniqueIdWithinCluster,Long pid)
	throws PssInternalException
	{		
		ClusterLogger.getSharedLogger().config("1002209", "starting",
			new Object[]{m_technologyCode,m_clusterName});
		try
		{
			// Every failure, including Errors, is logged and then rethrown as InfraException
			// "install failed".
			Integer instanceId = installInstanceWorker(uniqueIdWithinCluster,pid);
			ClusterLogger.getSharedLogger().config("1002210", "complete",
				new Object[]{m_technologyCode,m_clusterName});
			return instanceId;
		}
		catch(Throwable e)
		{
			ClusterLogger.getSharedLogger().config("1002211", "failed",
				new Object[]{m_technologyCode,m_clusterName},e);
			throw new InfraException(e,"install failed");
		}		
	}
	
	private Integer installInstanceWorker(String uniqueIdWithinCluster,Long pid)
	throws PssInternalException
	{
		// When dormant installation is incomplete and waiting is not allowed, this returns null
		// without contacting the focal point.
		if (waitForDormant() == false)
		{
			return null;
		}
		boolean gotInstanceNameFromPool = false;
		Integer instanceId = null;
		String instanceName;
				
		ClusterServerInstancesPool pool = new ClusterServerInstancesPool(m_technologyCode,m_clusterName);
		// A caller-supplied id gives the fixed name "<cluster>_<id>": cluster "web" with id "2"
		// gives "web_2". Without one, the pool allocates a name tied to the pid, which may be
		// null.
		if (uniqueIdWithinCluster != null)
		{
			instanceName = m_clusterName + "_" + uniqueIdWithinCluster;
			
			pool.addUniqueInstanceName(instanceName);
		}
		else
		{
			instanceName = pool.allocateInstanceName(pid);
			gotInstanceNameFromPool = true;
		}
		
		try
		{
			instanceId = getInstanceId(pool,instanceName);
			return instanceId;
		}
		catch(Throwable e)
		{
			InfraException infraException = new InfraException(e,"install instance "+instanceName+" for cluster "+
				m_clusterName+" failed");
			throw infraException;
		}
		finally
		{
			// A name allocated from the pool is released whenever no id was obtained. That
			// includes a response with no instance-id, which returns null without an exception.
			if (gotInstanceNameFromPool == true && instanceId == null)
			{
				// There was a failure anywhere after getting the instance name from the pool.
				pool.releaseInstance(instanceName);
			}
		}
	}
	
	private Integer getInstanceId(ClusterServerInstancesPool pool,String instanceName)
	throws PssInternalException
	{
		Integer instanceId = null;
		try 
		{
			instanceId = sendInstallInstance(instanceName);
		}
		catch(Exception e)
		{
			// Only connection errors fall back to the cached id. Every other failure is rethrown
			// without consulting the cache.
			if (CommunicationConnectException.isConnectError(e))
			{
				// The focal point may be unavailable, e.g. busy and cannot respond.
				// In this case we'll try the cache.
				instanceId = pool.getInstanceIdCached(instanceName);
				if (instanceId == null)
				{
					InfraException infraException = 
						new InfraException(e,"error getting instance id from focalpoint or cache");
					throw infraException;
				}
			}
			else
			{
				InfraException infraException = new InfraException(e,"error getting instance id from focalpoint");
				throw infraException;
			}
		}
		
		// Need to update the pool since the install instance worked.
		if (instanceId != null)
		{
			// The pool is updated with an id from either the focal point or the cache.
			pool.updateInstanceId(instanceName,instanceId);
		}
		
		return instanceId;
	}
	
	private Element getRequest(String instanceName)
	throws PssInternalException
	{
		// The request carries the cluster, instance, local server, technology, wait flag and
		// install parameters.
		Element root = new Element("root");
		root.addContent(new Element("cluster-name").setText(m_clusterName));
		root.addContent(new Element("instance-name").setText(instanceName));
		root.addContent(new Element("server-name").setText(
			new SiteConfigParms().getLocalName()));
		root.addContent(new Element("technology").setText(m_technologyCode));
		root.addContent(new Element("wait-allowed").setText(
			Boolean.toString(m_waitingAllowed)));
		root.addContent(ParametersXml.toXml(m_parameters));
		
		return root;
	}
	
	private Integer sendInstallInstance(String instanceName)
	throws PssInternalException
	{
		Element root = getRequest(instanceName);
		Requestor requestor = new Requestor("in-cluster-simple");
		requestor.addRequest("cluster-instance-install",root);
		if (m_waitingAllowed == false)
		{
			// We don't want to wait, so setting a 30 second timeout for the request.
			requestor.setTimeout(30*1000);
		}
		// Temporarily force the main thread flag to false while sending the request.
		boolean isMain = MainThread.isMainThread();
		// The previous value is restored in finally, so an exception from sendRequests does not
		// leave the flag cleared.
		MainThread.setMainThread(false);
		try
		{
			requestor.sendRequests();
		}
		finally
		{
			MainThread.setMainThread(isMain);
		}
		
		// A response without instance-id yields null rather than an error, and a non-numeric value
		// throws from parseInt.
		String instanceId = requestor.getFirstResponse().getChildText("instance-id");
		if (instanceId == null)
		{
			return null;
		}
		else
		{
			return Integer.parseInt(instanceId);
		}
	}
	
	private boolean waitForDormant()
	throws PssInternalException
	{
		if (isDormantComplete() == true)
		{
			return true;
		}
		else if (m_waitingAllowed == false)
		{
			return false;
		}
		else
		{
			boolean logged = false;
			while (true)
			{
				// The loop polls every 5 seconds with no upper bound and logs only once. It exits
				// only on completion or when isDormantComplete throws after finding fail.ind.
				EnhancedTime.sleep(5000);
				if (isDormantComplete() == true)
				{
					return true;
				}
				else if (logged == false)
				{
					logged = true;
					ClusterLogger.getSharedLogger().config("1002212",
						"waiting for dormant",null);
				}
			}
		}
	}
	
	private boolean isDormantComplete()
	throws PssInternalException
	{
		// With no exist.ind there is no dormant install, which counts as complete. complete.ind is
		// checked before fail.ind, so if both exist the install counts as complete.
		String exists = CommunicationRootFolder.getFullPath("./infra/dormant/exist.ind");
		if (new File(exists).exists() == false)
		{			
			return true;
		}
		
		String complete = CommunicationRootFolder.getFullPath("./infra/dormant/complete.ind");
		if (new File(complete).exists() == true)
		{
			return true;
		}

		String failed = CommunicationRootFolder.getFullPath("./infra/dormant/fail.ind");
		if (new File(failed).exists() == true)
		{
			InfraException e = new InfraException(null,"dormant installation failed, instance cannot be installed");
			e.setErrorNumber(17566);
			throw e;
		}
		
		return false;
	}
	
	/**
	 * Release an instance that was allocated by installInstance().
	 * 
	 * @param instanceId The installId returned by installInstance().
	 * @throws PssInternalException
	 */
	public void releaseInstance(int instanceId)
	throws PssInternalException
	{
		ClusterServerInstancesPool pool = new ClusterServerInstancesPool(m_technologyCode,m_clusterName);
		pool.releaseInstance(instanceId);
	}
}
