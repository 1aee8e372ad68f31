/*
 * Hands out numbered instance names on this server for one cluster and technology, recording them
 * in an instances.xml file under a per-cluster folder. Every public method takes a two-level lock,
 * a static in-process SynchronizedAction plus an OS file lock on a "locking" file in the same
 * folder, and releases both in finally, so each read-change-rewrite of the file happens under both
 * locks. allocateInstanceName first marks slots whose recorded pid is no longer running as free,
 * then takes the lowest free slot. releaseInstance frees a slot by name or by stored instance id,
 * and updateInstanceId and getInstanceIdCached write and read that id.
 */
package com.sydalia.infra.cluster.core.install;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.locking.SynchronizedAction;
import com.sydalia.shared.util.os.OsProcessesByInsight;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.Set;

import org.jdom.Element;

public class ClusterServerInstancesPool
{
	private static final String		NAME		= "name";
	private static final String		PID		= "pid";
	private static final String		INSTANCE_ID		= "instance-id";
	private static final String		FREE		= "free";
	/**
	 * Shared by every pool in this JVM, it serializes threads before the file lock is taken, since
	 * a FileLock arbitrates between processes rather than between threads of one JVM.
	 */
	private static volatile SynchronizedAction m_sync = new SynchronizedAction();
	private String							m_clusterName;
	private String							m_technologyCode;
	/**
	 * Set by lock() and cleared by release(); the static lock is held for as long as this is
	 * non-null.
	 */
	private LockingFile					m_lockingFile;

	public ClusterServerInstancesPool(String technologyCode,String clusterName) throws PssInternalException
	{
		m_clusterName = clusterName;
		m_technologyCode = technologyCode;
	}

	public String allocateInstanceName(Long pid) throws PssInternalException
	{
		lock();

		try
		{
			releaseByPids();

			return getInstanceNameLocked(pid);
		}
		finally
		{
			release();
		}
	}

	/**
	 * Marks a slot free when its pid attribute names a process missing from the OS process list,
	 * and leaves slots without a pid alone. The process list is fetched at most once per call, and
	 * only when some slot has a pid; the file is rewritten even when nothing changed.
	 */
	private void releaseByPids() throws PssInternalException
	{
		File instancesFile = getInstancesFile();

		if (! instancesFile.exists())
			return;

		Set<Long> processes = null;

		Element root = new XmlBuilder(instancesFile).getRoot();

		for(Element instance : XmlUtility.getChildren(root))
		{
			String currentId = instance.getAttributeValue(PID);

			if (currentId == null)
				continue;

			if (processes == null)
				processes =  (new OsProcessesByInsight()).getProcesses().keySet();

			long currentIdLong = Long.parseLong(currentId);

			if (! processes.contains(currentIdLong))
				instance.setAttribute(FREE, "true");
		}
		
		saveInstancesFile(root, instancesFile);
	}

	private String getFolder()
	{
		String folder = "./infra/cluster/" + m_technologyCode + "_" + m_clusterName;
		folder = CommunicationRootFolder.getFullPath(folder);
		return folder;
	}

	private File getInstancesFile()
	{
		String instancesFile = getFolder() + "/instances.xml";
		return new File(instancesFile);
	}

	/**
	 * Scans slots __1, __2 and so on, and takes the first one that is missing or marked free; if
	 * __1 is busy and __2 is free, slot 2 is reused. With no file, a new root is started at slot
	 * 1, in the folder that lock() already created.
	 */
	private String getInstanceNameLocked(Long pid) throws PssInternalException
	{
		File instancesFile = getInstancesFile();
		Element root;
		int currentInstance = 1;
		
		if (instancesFile.exists())
		{
			root = new XmlBuilder(instancesFile).getRoot();

			while(! isFree(root, currentInstance))
				currentInstance++;
		}
		else
			root = new Element("root");
		
		// addInstance looks up by the generated full name, so reusing a free slot updates its
		// existing element to free=false with the new pid.
		String name = addInstance(root,currentInstance,pid,false,null);
		
		saveInstancesFile(root, instancesFile);

		return name;
	}

	/**
	 * Takes the lock, like the other public mutators.
	 */
	public void addUniqueInstanceName(String fulllInstanceName) throws PssInternalException
	{
		lock();

		try
		{
			File instancesFile = getInstancesFile();
			Element root;

			if (instancesFile.exists())
				root = new XmlBuilder(instancesFile).getRoot();
			else
				root = new Element("root");

			// Slot 0 is passed, so a newly added element is named "__0". Allocation starts its
			// search at slot 1, so it never examines that element.
			addInstance(root,0,null,false,fulllInstanceName);
			
			new EnhancedFile(instancesFile).createFoldersForFile();
			saveInstancesFile(root, instancesFile);
		}
		finally
		{
			release();
		}
	}
	
	private void saveInstancesFile(Element root, File instancesFile) throws PssInternalException
	{
		new XmlPrinter(root).print(instancesFile);
		new EnhancedFile(instancesFile).chmodToDefault();
	}

	private String addInstance(Element root,int currentInstance,Long pid,boolean free,String fullInstanceName) throws PssInternalException
	{
		String elementName = getInstanceElementName(currentInstance);
		
		if (fullInstanceName == null)
		{
			// Pads the slot number to three digits: slot 7 gives "007", slot 12 gives "012".
			String idFormatted = "00" + currentInstance;
			idFormatted = idFormatted.substring(idFormatted.length() - 3);
			// The full name joins the cluster name, the local site name and the padded number, as
			// in "c1_host_007".
			fullInstanceName = m_clusterName + "_" + (new SiteConfigParms().getLocalName()) + "_" + idFormatted;
		}
		
		// An element already carrying this full name is reused; otherwise a new element named
		// after the slot is appended with the name attribute.
		Element instance = locateInstanceElement(root, fullInstanceName, null);
		
		if (instance == null)
		{
			instance = new Element(elementName);
			root.addContent(instance);
			
			instance.setAttribute(NAME, fullInstanceName);
		}

		instance.setAttribute(FREE,Boolean.toString(free));
		
		if (pid!=null)
			instance.setAttribute(PID,pid.toString());

		return fullInstanceName;
	}

	private boolean isFree(Element root, int currentInstance)throws PssInternalException
	{
		String elementName = getInstanceElementName(currentInstance);
		// getChild returns the first child element with that slot name.
		Element child= root.getChild(elementName);
		
		if (child == null)
			return true;
		
		if (XmlUtility.getAttributeMandatoryAsBoolean(child,FREE))
			return true;

		return false;
	}

	private String getInstanceElementName(int currentInstance)
	{
		return "__" + currentInstance;
	}

	public void releaseInstance(int instanceId) throws PssInternalException
	{
		releaseInstance(null,instanceId);
	}
	
	public void releaseInstance(String instanceName) throws PssInternalException
	{
		releaseInstance(instanceName,null);
	}

	private void releaseInstance(String instanceName,Integer instanceId) throws PssInternalException
	{
		lock();

		try
		{
			File instancesFile = getInstancesFile();

			// A missing file or element ends in an InfraException whose message ends "not in use",
			// naming the instance, cluster and technology.
			if (! instancesFile.exists())
			{
				throwNotFoundError(instanceName, instanceId);
				return;
			}

			Element root = new XmlBuilder(instancesFile).getRoot();

			Element instance = locateInstanceElement(root, instanceName, instanceId);
			
			if (instance == null)
			{
				throwNotFoundError(instanceName, instanceId);
				return;
			}

			instance.setAttribute(FREE,"true");

			saveInstancesFile(root, instancesFile);
		}
		finally
		{
			release();
		}
	}

	private Element locateInstanceElement(Element root, String instanceName, Integer instanceId)
	{
		for(Element instance : XmlUtility.getChildren(root))
		{
			if (instanceName == null)
			{
				String currentId = instance.getAttributeValue(INSTANCE_ID);

				if (currentId == null)
					continue;
				
				int currentIdInt = Integer.parseInt(currentId);
				
				// instanceId is unboxed here; this branch runs only for id lookups, where
				// releaseInstance(int) passed a non-null id.
				if (instanceId == currentIdInt)
					return instance;
			}
			else
			{
				// Compares with the name attribute, which addInstance sets on every element it
				// creates.
				if (instance.getAttributeValue(NAME).equals(instanceName))
					return instance;
			}
		}
		
		return null;
	}
	
	private void throwNotFoundError(String instanceName, Integer instanceId) throws PssInternalException
	{
		String instanceDescription = "instance ";
		
		if (instanceName != null)
			instanceDescription += "name " + instanceName + " ";
		if (instanceId != null)
			instanceDescription += "id " + instanceId + " ";
		
		instanceDescription += "of cluster " + m_clusterName + " technology " + m_technologyCode; 
		
		throw new InfraException(null,instanceDescription + " not in use");
	}

	public void updateInstanceId(String instanceName, int instanceId) throws PssInternalException
	{
		lock();

		try
		{
			File instancesFile = getInstancesFile();

			if (! instancesFile.exists())
			{
				throwNotFoundError(instanceName, instanceId);
				return;
			}

			Element root = new XmlBuilder(instancesFile).getRoot();

			// Lookup is by name only; the id is just written, replacing any earlier value.
			Element instance = locateInstanceElement(root, instanceName, null);
			
			if (instance == null)
			{
				throwNotFoundError(instanceName, instanceId);
				return;
			}

			instance.setAttribute(INSTANCE_ID,Integer.toString(instanceId));

			saveInstancesFile(root, instancesFile);
		}
		finally
		{
			release();
		}
	}

	private void lock() throws PssInternalException
	{
		// The in-process lock comes first. If making the folder or taking the file lock fails, it
		// is given back before InfraException is thrown, so a failed lock() leaves neither lock
		// held.
		m_sync.lock();

		try
		{
			String folder = getFolder();
			
			new File(folder).mkdirs();
			
			m_lockingFile = new LockingFile(folder + "/locking");
			// Blocks until no other process holds the file lock.
			m_lockingFile.lock(true);
		}
		catch(Exception e)
		{
			m_sync.release();
			
			throw new InfraException(e,"lock failed");
		}
	}

	private void release() throws PssInternalException
	{
		// Frees the locks in reverse order of lock(): the file lock first, then the in-process
		// lock.
		m_lockingFile.release();
		m_lockingFile = null;
		
		m_sync.release();
	}
	
	public Integer getInstanceIdCached(String instanceName) throws PssInternalException
	{
		lock();
		
		try
		{
			File instancesFile = getInstancesFile();
			if (! instancesFile.exists())
				return null;

			Element root = new XmlBuilder(instancesFile).getRoot();

			Element instance = locateInstanceElement(root, instanceName, null);
			if (instance == null)
				return null;
			
			// Returns null when the file, the named element or its instance-id attribute is
			// missing.
			String id = instance.getAttributeValue(INSTANCE_ID);
			if (id == null)
				return null;
			
			return Integer.parseInt(id);
		}
		finally
		{
			release();
		}
	}

}
