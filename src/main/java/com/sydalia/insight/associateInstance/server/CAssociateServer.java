package com.sydalia.insight.associateInstance.server;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.ControlManager.Controllable;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;
import com.sydalia.insight.agents.collector.configuration.InsightInstancesManager;
import com.sydalia.insight.associateInstance.util.CAssocIdentifiers;
import com.sydalia.insight.associateInstance.util.CAssociateUtil;
import com.sydalia.insight.associateInstance.util.CassociateError;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class CAssociateServer implements Runnable, Controllable
{
	// OS installation
 	private boolean m_bISOSInstalledFlag = false;
 
 	public void setOSInstalledFlag(boolean bFlag) {
 		m_bISOSInstalledFlag = bFlag;
 	}
 	public boolean isOSInstalledFlag() {
 		return m_bISOSInstalledFlag;
 	}

	private CAssociateUtil m_assocUtil = null;	// Association-Server utilities
	
	private CServerInstIdAssociations m_ServerInstIdAssociations = null;// For unified-file processing 
	
	// instance-ids associations of processes
	private List<CAssocIdentifiers> m_listInstIdsAssociations = null;	// list of inst-id-associations
	private Hashtable<Integer, Integer> m_hashPidAssociations = null;	// hash-tables for processes we've got pid 
	private Hashtable<Integer, Integer> m_hashParentPidAssociations = null; // for process we've got parent pid 
	
	// new associations flag
	private boolean m_bNewAssociationsFlag = true;	// Association-Server "got new inst-ids-associations" flag 
	public boolean anyNewAssociations()
	{
		return m_bNewAssociationsFlag;
	}
	public void setNewAssociationsFlag(boolean bFlag)
	{
		m_bNewAssociationsFlag = bFlag;
	}
	
	// Association-server control
	private boolean m_bIsRunning = false;	// is Association-Server running
	public boolean isRunning()
	{
		return m_bIsRunning;
	}
	private boolean m_bExitRequest = false;	// Association-Server exit request
	public void setExitRequest()
	{
		m_bExitRequest = true;
	}
	public boolean getExitRequest()
	{
		return m_bExitRequest;
	}
	private long m_lMaxStartWaitSec = 10;	// max wait for Association-Server start
	public void setMaxStartWaitSec(long lMaxStartWaitSec)
	{
		m_lMaxStartWaitSec = lMaxStartWaitSec;
	}
	public long getMaxStartWaitSec()
	{
		return m_lMaxStartWaitSec;
	}
	private final long m_lHighSleepMsec = 10002;
	public long getSleepHighMsec()
	{
		return m_lHighSleepMsec;
	}
	private long m_lSleepMsec = 5000;	// sleep msec
	public long getSleepMsec()
	{
		return m_lSleepMsec;
	}
	public void setSleepMsec(long lSleepMsec) 
	{
		// Zero or negative values are ignored and the previous interval is kept.
		m_lSleepMsec = (lSleepMsec > 0 ? 	// validate sleep-msec 
				lSleepMsec : 
					m_lSleepMsec);		// leave as is
	}
	private boolean m_bClientExists = false;// client association exists
	public void setClientExist(boolean bClientExists)
	{
		m_bClientExists = bClientExists;
	}
	public boolean anyClientExist()
	{
		return m_bClientExists;
	}
	private boolean m_bServerAssocExists = false;// server association exists
	public void setServerAssocExist(boolean bServerAssocExists)
	{
		m_bServerAssocExists = bServerAssocExists;
	}
	public boolean anyServerAssocExist()
	{
		return m_bServerAssocExists;
	}
	
	// Association-Server thread
	private Thread m_threadMe = null;
	
	// Association-Server error and logging
	private CassociateError m_assocErrorAndLog = null;
	
	public CAssociateServer(String strLocalI3Root, Logger logger)
	{
		setOSInstalledFlag(false);

		// init error and logger
		m_assocErrorAndLog = new CassociateError(logger);
		if (m_assocErrorAndLog != null)
		{
			CAssocIdentifiers.setErrorLogger(m_assocErrorAndLog);
		}
		
		// create association-utilities which builds associations-directories-hierarchy
		m_assocUtil = new CAssociateUtil(strLocalI3Root);

		//
		//  init control-manager to receive notifications about refresh I3-configuration operations
		//
		try
		{
			// Registration lets the control manager call stop and handleRefreshConf on this
			// instance. A failure is logged and construction goes on without those callbacks.
			CollectorRunTime.getControlManager().addControllable(this);
		}
		catch (Exception e)
		{
			m_assocErrorAndLog.logMsg(-1, "Failed registering for refresh/stop event!");
			m_assocErrorAndLog.logMsg(e);
		}
	}

	/**
	 *   config any logging to std-out
	 * @param bLog2StdOut
	 */
	public void setLog2StdOut(boolean bLog2StdOut)
	{
		if (m_assocErrorAndLog != null)
			m_assocErrorAndLog.setLog2StdOut(bLog2StdOut);
	}
	
	// request Association-Server thread to exit
	public void assocExitRequest()
	{
		// send exit request
		setExitRequest();
		
		// if any running - thread may be sleeping - interrupt it so it will consume the exit-request
		if (isRunning())
			// association-server-thread-interrupted
			m_threadMe.interrupt();
	}
	
    /* 
     * ************************************** 
     * implements: Controllable - to receive callback for refresh of Insight-configuration-params
     * ************************************** 
     * */
    public void dumpStatistics()
    {
    	// not implemented - required by Controllable-interface		
    }

	public void runIVP(AbstractInstanceInfo instanceInfo, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo)
	{
		// not implemented - required by Controllable-interface		
	}
	
	public void stop()
	{
		// stop - request exit
		assocExitRequest();
	}
	
	/*
	 * Refresh conf operation just updates OS-agent-installed flag 
	 * */
	public void handleRefreshConf()
	{
		// OS-installed flag
		if (isOSInstalledFlag() == false)
			setOSInstalledFlag(isOSTechInstalled());
	}
	
	private boolean isOSTechInstalled()
	{
		boolean bOSTechExist = false;
		try
		{
			InsightInstancesManager instances = (InsightInstancesManager)BasicConfigurationManager.getConfManagerInstance().instances();
			bOSTechExist = instances.doesTechExist("OS");
		}
		catch (Exception e)
		{
			// ignore - meaning it was not installed
			m_assocErrorAndLog.logMsg(-1, "Failed checking if OS-technology exists!");
		}
		return bOSTechExist;
	}
	/* 
     * **************************************
	 * **************************************  
	 * */

	//***************************************************************
	//  Association server init 
	//***************************************************************
	private int initAssociationServer()
	{
		int rc = 0;
		
		//
		//  verify utils has been init ok
		//
		if ((m_assocErrorAndLog == null) || (m_assocUtil == null))
		{
			System.out.println("Association-server is not initialized properly!");
			return -1;
		}
		
		// check for OS-agent 
		setOSInstalledFlag(isOSTechInstalled());
		if (isOSInstalledFlag() == false)
			m_assocErrorAndLog.logMsg(0, "OS agent is not installed - continue...");
		
		// create and init association directory if not exist
		if ((rc = m_assocUtil.assocDirHandling(false)) < 0)
		{
			m_assocErrorAndLog.logMsg(rc, "Failed handling server-association dir.");
			return rc;
		}
		// create the list of Associations of instance-ids
		m_ServerInstIdAssociations = new CServerInstIdAssociations();
		if (m_ServerInstIdAssociations == null)
		{
			rc = -1;
			// failed creating associations-list instance
			m_assocErrorAndLog.logMsg(rc, "Failed creating associations-list instance!");
			return rc;
		}
		return 0;
	}
	
	//***************************************************************
	//   Read associations-xml-files from Server dir 
	//***************************************************************
	private int readServerAssociations()
	{
		// verify server-dir exists
		File fileDir = new File(m_assocUtil.getServerDirPath());
		if (fileDir.exists() == false)
		{
			m_assocErrorAndLog.logMsg(-1, "No server-association dir - " + m_assocUtil.getServerDirPath());
			return -1;
		}
		
		// set filter for server-association-file ext
		FilenameFilter filterAssocFiles = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(CAssociateUtil.getAssocFileExt()) &&
			      		    name.startsWith(CAssocIdentifiers.getAssociateRootName());
			}
		};
		
		// get list of server-files
		String[] children = fileDir.list(filterAssocFiles);
		if (children == null)
		{
			m_assocErrorAndLog.logMsg(-1, "Failed getting server-files from dir - " + m_assocUtil.getServerDirPath());
			return -1;
		}
		
		int iErrServerFilesFailed = 0;
		
		// for all server-files - read associations
		for (int i = 0; i < children.length; i++)
		{
			// handle server-file
			if (readServerFile(children[i]) != 0)
			{
				m_assocErrorAndLog.logMsg(-1, "Warning(continue): Failed reading server file - " + children[i] + " from - " + m_assocUtil.getServerDirPath());
				iErrServerFilesFailed++;
			}
		}
		
		// if all server-files failed reading - consider it as error and return
		if ((children.length != 0) &&
			(iErrServerFilesFailed == children.length))
		{
			m_assocErrorAndLog.logMsg(-1, "Warning(continue): Failed reading ALL server file!");
			return -1;
		}
		
		// set flag that indicated that some server-associations exists
		if (children.length != 0)
			setServerAssocExist(true);
		
		return 0;
	}
	private int readServerFile(String strServerFname)
	{
		// get server file path 
		String strServerFileFPath = m_assocUtil.getServerFilePath(strServerFname);
		
		// read element file into xml-element
		Element elemServerIdentXml = CAssocIdentifiers.readIdentifiersXmlFromFile(strServerFileFPath);
		if (elemServerIdentXml == null)
		{
			m_assocErrorAndLog.logMsg(-1, "Failed reading server-file - " + strServerFileFPath);
			return -1;
		}
		
		// get server-instance-id associations from this file
		return m_ServerInstIdAssociations.setServerInstIdAssociationsXml(elemServerIdentXml);	
	}
	
	//***************************************************************
	//   if needed update server-instance-id with client-instance-id
	//      if any such existing client-instance-id 
	//***************************************************************
	private int updateServerfile(Element elemClient)
	{
		// get the client root-name
		String strInstId = CAssocIdentifiers.getRootInstId(elemClient);
		if (strInstId == null)
		{
			m_assocErrorAndLog.logMsg(-1, "bad client root name " + elemClient.getName());
			return -1;
		}
		
		// create server root name header
		String strServerRootName = CAssocIdentifiers.getInstIdRootName(strInstId);
		
		// create server file name 
		String strServerFileFPath = m_assocUtil.getServerFilePath(strServerRootName + CAssociateUtil.getAssocFileExt());
		
		// update server with new client info
		Element elemServerInstIdAssoc = 
			m_ServerInstIdAssociations.updateServerInstIdAssociationstXml(elemClient);
		
		// validate that still has elements of instance-ids
		if (elemServerInstIdAssoc == null)
			return -1;
		
		// if reset instance-id did not exist - nothing to delete (no file was created)-> just return
		if (m_ServerInstIdAssociations.isResetNoInstId(elemServerInstIdAssoc) == true)
			return 0;
		
		// if all groups were deleted - delete server-file
		if (m_ServerInstIdAssociations.isDeleteInstId(elemServerInstIdAssoc) == true)
			return CAssocIdentifiers.deleteFile(strServerFileFPath);

		// write server-associations-xml to file
		return CAssocIdentifiers.writeIdentifiersXmlToFile(elemServerInstIdAssoc, strServerFileFPath);
	}
	//***************************************************************
	// Read all Client association-files  
	//***************************************************************
	private synchronized int readClientsAssociations()
	{
		int rc = 0;

    	File fileDir = new File(m_assocUtil.getClientDirPath());
    	if (fileDir.exists() == false)
    		// no client-directory
    		return 0;
    	
    	// The client directory existing is enough to mark a client as present, even if it holds no
    	// files yet.
    	setClientExist(true);		// client exists
    	
    	// set filter for client-association-file ext
    	FilenameFilter filterAssocFiles = new FilenameFilter()
    	{
    		public boolean accept(File dir, String name)
    		{
    	        // Only files with the OK extension are listed. Each one is a marker for a client
    	        // file of the same base name with the plain association extension, and that file
    	        // is the one actually read.
    	        return name.endsWith(CAssociateUtil.getAssocFileOKExt()) &&
    	      		    name.startsWith(CAssocIdentifiers.getAssociateRootName());
    		}
    	};
    	
    	// get list of client-files
    	String[] children = fileDir.list(filterAssocFiles);
    	if (children == null)
    	{
    		m_assocErrorAndLog.logMsg(-1, "Failed getting clients-files from dir - " + m_assocUtil.getClientDirPath());
    		return -1;
    	}
    	
    	// for all client-files - handle processes-identifiers
        for (int i = 0; i < children.length; i++) 
        {
        	String strClientOKFileName = children[i];
        	String strClientOKFileFPath = m_assocUtil.getClientFilePath(strClientOKFileName);
        	
        	String strClientFileName = CAssocIdentifiers.replaceFileExt(children[i], CAssociateUtil.getAssocFileExt());
        	String strClientFileFPath = m_assocUtil.getClientFilePath(strClientFileName);
        	
        	m_assocErrorAndLog.logMsg(-3,"Reading client file: " + strClientFileFPath);

        	// handle client-file 
        	Element elemClient = readClientFile(strClientFileFPath, strClientFileName);
        	if (elemClient == null)
        	{
        		m_assocErrorAndLog.logMsg(-1, "Warning(continue): Failed handling client file - " + strClientFileFPath);

        		// on failure delete the OK-file and move client-file to error-dir
	        	if (CAssocIdentifiers.deleteFile(strClientOKFileFPath) != 0)
	        	{
	        		m_assocErrorAndLog.logMsg(rc, "Failed removing client-OK-file - " + strClientOKFileFPath);
	        		return -1;
	        	}
	        	
				// move the bad client-file to error-dir
	        	String strErrorFileFPath = m_assocUtil.getErrorFilePath(strClientFileName);
	        	if (CAssocIdentifiers.moveFile(strClientFileFPath, strErrorFileFPath) != 0)
	        	{
	        		m_assocErrorAndLog.logMsg(-1, "Failed moving erroneous client-file to error-dir - " + strErrorFileFPath);
	        		return -1;
	        	}
        	}
        	else 
        	{
	        	// update the associations of this instance-id into server-fils, before the client-files
	        	// are removed, so they stay for the next read when this fails
	        	if ((rc = updateServerfile(elemClient)) != 0)
	        	{
	        		m_assocErrorAndLog.logMsg(rc, "Failed updating server associations with client associations - " + strClientFileFPath);
	        		return rc;
	        	}
	        	
	        	// delete the client-OK-file
	        	if (CAssocIdentifiers.deleteFile(strClientOKFileFPath) != 0)
	        	{
	        		m_assocErrorAndLog.logMsg(rc, "Failed removing client-OK-file - " + strClientOKFileFPath);
	        		return -1;
	        	}
	        	
	        	// delete the client-file
	        	if (CAssocIdentifiers.deleteFile(strClientFileFPath) != 0)
	        	{
	        		m_assocErrorAndLog.logMsg(rc, "Failed removing client-file - " + strClientFileFPath);
	        		return -1;
	        	}
	        	setServerAssocExist(true);
	        	
	        	// Setting this flag makes the next assocGetAssociations call rebuild the lookup
	        	// maps and the list from the server XML.
	        	setNewAssociationsFlag(true);	// set new-associations flag
        	}
        }
        return 0;
	}

	/*
	 *  read client-file en and en-ok pair and return Xml associations  
	 * */
	private Element readClientFile(String strClientFileFPath, 
								   String strClientFname)
	{	
		try {
			// read associations from client-file into xml-element
			Element elemIdentXml = null;
			CAssocIdentifiers assocIdentifiers = new CAssocIdentifiers();
			
			// from file read associations-identifiers
			if (assocIdentifiers.readIdentifiersFromClientFile(strClientFileFPath) != 0)
			{
				m_assocErrorAndLog.logMsg(-1, "Failed reading client-file - " + strClientFileFPath);
				return null;
			}
			// if only instance-id identier create xml element with reset associate flag
			if (assocIdentifiers.onlyInstIdIdentifier())
			{
				elemIdentXml = new Element(CAssocIdentifiers.getResetInstIdRootName(assocIdentifiers.getInstId()));
				return elemIdentXml;
			}
			
			// on regular instance-id build 
			
			// get file file-name in order to build root-element-name
			String strClientRootName = strClientFname.substring(0, strClientFname.lastIndexOf("."));
			
			// build identifiers xml-Element
			elemIdentXml = assocIdentifiers.buildIdentifiersXml(strClientRootName);
			if (elemIdentXml == null)
			{
				m_assocErrorAndLog.logMsg(-1, "Failed building identifiers-xml!");
				return null;
			}
			return elemIdentXml;
		} 
		catch (Exception e) 
		{
			m_assocErrorAndLog.logMsg(e);
			return null;
		}
	}
	/*
	 *   match pid-identifier with associations
	 * */
	public Integer assocMatchPid(Integer intPid, String strIdent)
	{
		int rc = 0;
		
		if (intPid == null)
			return null;
		
		// validate associations are intialized 
		if ((m_hashPidAssociations == null) || (m_hashParentPidAssociations == null))
		{
			rc = -1;
			// shouldn't happen since we verify associations-running
			m_assocErrorAndLog.logMsg(rc,"Associations-pid-map is not intialized - shouldn't happen!!!");
			// The -1 is autoboxed to an Integer, so this error value reaches the caller as if it
			// were an instance-id.
			return rc;
		}

		// verify that server running ??
		if (isRunning() == false)
		{
			rc = -1;
			// shouldn't happen since we verify associations-running
			m_assocErrorAndLog.logMsg(rc,"Association-Server is not running - shouldn't happen!!!");
			return rc;
		}
		
    	boolean bParent = false;
		Integer intInstId = null;
		
		// get the instance-id associates with pid-identifer
    	if (CAssocIdentifiers.isPidIdent(strIdent) == true)
    		intInstId = m_hashPidAssociations.get(intPid);
    	else if (CAssocIdentifiers.isParentPidIdent(strIdent) == true)
    	{
    		bParent = true;
    		intInstId= m_hashParentPidAssociations.get(intPid);
    	}
		if (intInstId != null)
			m_assocErrorAndLog.logMsg(-3, "*** Matching pid was found! inst-id=" + intInstId + 
											(bParent ? " for parent-pid=" : " for pid=") + intPid);
		return intInstId;
	}
	/**
	 * Match the requested process indentfiers against the list of actual associations. 
	 * in case of matching return the the matched instance-id.
	 *  
	 */
	public int assocMatch(CAssocIdentifiers assocProcessIdentifiers)
	{
		int rc = 0;
		
		// validate associations are intialized 
		if (m_listInstIdsAssociations == null)
		{
			rc = -1;
			// shouldn't happen since we verify associations-running
			m_assocErrorAndLog.logMsg(rc,"Associations-list is not intialized - shouldn't happen!!!");
			return rc;
		}
		// verify that server running ??
		if (isRunning() == false)
		{
			rc = -1;
			// shouldn't happen since we verify associations-running
			m_assocErrorAndLog.logMsg(rc,"Association-Server is not running - shouldn't happen!!!");
			return rc;
		}
		
        // for all association-processs-identifiers
		int iInstId = 0;
		for (int i = 0; i < m_listInstIdsAssociations.size(); i++)
	    {
			CAssocIdentifiers assocIdentifiers = m_listInstIdsAssociations.get(i);
			
			// try maching process-identifiers
			if (assocIdentifiers.matchProcessIdentifiers(assocProcessIdentifiers))
			{
				// matching was found - get the instance-id
				String strInstId = assocIdentifiers.getInstId();
				if ((strInstId == null) || 
					(CAssocIdentifiers.isNullIdent(strInstId)))
				{
					// bad instance-id - not shouldn't happen
					m_assocErrorAndLog.logMsg(-2, "Erroneous identifiers!");
				}
				else
				{
					// A non-numeric instance-id string makes parseInt throw NumberFormatException
					// out of this method.
					iInstId = Integer.parseInt(strInstId);
					if (iInstId >= 0)
					{
						// got instnace-id and it is ok - 
						// return to user with instance-id
	            		boolean bChildFlag = assocIdentifiers.isParentChildSet();
	            		m_assocErrorAndLog.logMsg(-3,"*** Matching process-identifiers were found! inst-id=" + iInstId + " child-flag=" +bChildFlag);
	            		return iInstId;
					}
					else
					{
						// bad instance-id - not shouldn't happen
						m_assocErrorAndLog.logMsg(-2, "Erroneous identifiers! inst_id=" + iInstId);
					}
				}
			}
	    }
		return 0;
	}
	
	/*
	 *  log the current pid, parent-pid and full associations
	 * */
	private void dumpServerAssociations()
	{
		String strAssociationDump = "\nUpdated i3-instance-id associations are:";
		if (m_hashPidAssociations != null)
		{
			strAssociationDump += "\n----- pid-associations ------------";
		    for (Integer key : m_hashPidAssociations.keySet()) 
		    {
		    	strAssociationDump += ("\n[inst_id=" + m_hashPidAssociations.get(key) + "," + "pid=" + key + "]");
			}		
		}
		
		if (m_hashParentPidAssociations != null)
		{
			strAssociationDump += "\n----- parent-pid-associations -----";
		    for (Integer key : m_hashParentPidAssociations.keySet()) 
		    {
		    	strAssociationDump += ( "\n[inst_id=" + m_hashParentPidAssociations.get(key) + "," + "pid=" + key + "]");
			}
		}

		if (m_listInstIdsAssociations != null)
		{
			strAssociationDump += "\n----- full-associations -----------";
			// for all association-processs-identifiers
			for (int i = 0; i < m_listInstIdsAssociations.size(); i++)
		    {
				CAssocIdentifiers assocIdentifiers = m_listInstIdsAssociations.get(i);
				
				strAssociationDump += "\ninst_id = " + assocIdentifiers.getInstId();
				strAssociationDump += "\npid    = " + assocIdentifiers.getPid();
				strAssociationDump += "\nppid   = " + assocIdentifiers.getParentPid();
				strAssociationDump += "\npuser  = " + assocIdentifiers.getUser();
				strAssociationDump += "\npname  = " + assocIdentifiers.getPName();
				strAssociationDump += "\npcmd   = " + assocIdentifiers.getPCmd();
				strAssociationDump += "\npcwd   = " + assocIdentifiers.getPCwd();
				strAssociationDump += "\npchild = " + assocIdentifiers.getPChildFlag();
				if (assocIdentifiers.getCustomIdent() != null)
				{
					strAssociationDump += "\ncustom_ident = " + assocIdentifiers.getCustomIdent();
					strAssociationDump += "\ncustom_val   = " + assocIdentifiers.getCustomIdentVal();
				}
				
				strAssociationDump += "\n-----";
		    }
		}
		strAssociationDump += "\n-----------------------------------\n";
		m_assocErrorAndLog.logMsg(0, strAssociationDump);
	}
	/**
	 * Get instance-id Associations
	 */
	public synchronized int assocGetAssociations()
	{
		// dump association when Updated
		boolean bPrintAssoc = true;
		
		int rc = 0;
		
		// verify that server running ??
		if (isRunning() == false)
		{
			rc = -1;
			// shouldn't happen since we verify associations-running
			m_assocErrorAndLog.logMsg(rc,"Association-Server is not running - shouldn't happen!!!");
			return rc;
		}
		
		// if no new associations - no needed for reading again - just return ok
		if (anyNewAssociations() == false)
		{
			rc = 0;
			return rc;
		}
		
		// validate instance-id-associations is intialized 
		if (m_ServerInstIdAssociations == null)
		{
			rc = -1;
			// shouldn't happen since we verify associations-running
			m_assocErrorAndLog.logMsg(rc, "Associations-list instance is not initialized!");
			return rc;
		}

		// update map and list of i3-process-associations
		if ((rc = m_ServerInstIdAssociations.getInstIdsAssociations()) != 0)
		{
			m_assocErrorAndLog.logMsg(rc, "Failed updating Associations-list!");
			return rc;
		}
		// The flag is cleared only after a successful rebuild, so a failed rebuild is retried on
		// the next call.
		setNewAssociationsFlag(false);
		
		if (bPrintAssoc == true)
			dumpServerAssociations();
		
		return 0;
	}
	/*
	 *  Association-Server thread runnable:
	 *  1) handle client-files if any
	 *  2) if no server-associations sleep longer period
	 *  3) sleep period, or interrupt exit request by main thread
	 * */
	public void run()
	{
		int rc = 0;
		
		// The running flag is set before anything else so the start-wait loop in assocServerStart
		// sees it as soon as the thread is scheduled.
		m_bIsRunning = true;
		
		try 
		{
			// get sleep-msec
			long lSleepMsec = getSleepMsec();
			m_assocErrorAndLog.logMsg(0,"Association-Server-thread sleep-msec is " + lSleepMsec);
			
			while(true)
			{
				// if exit requested - consumer requests and exit 
				if (getExitRequest())
				{
					m_assocErrorAndLog.logMsg(0,"Association-Server-thread got Exit-requet - Exiting...");
					break;
				}
				// read association clients-files 
				if ((rc = readClientsAssociations()) != 0)
				{
					m_assocErrorAndLog.logMsg(rc,"!!! Association-Server-thread failed reading association-client-files - Exiting...");
					break;
				}
				
				// While no server association has been read or created, the thread polls client
				// files at the slower high interval (10002 ms) instead of the configured one.
				if (anyServerAssocExist()== false)
				{
					// no server-associations ever - if low-sleep got here first time and sleep high sleep-msec
					if (lSleepMsec < getSleepHighMsec())
					{
						lSleepMsec = getSleepHighMsec();
						m_assocErrorAndLog.logMsg(0,"Association-Server-thread sleep-msec changed to higher: " + lSleepMsec);
					}
				}
				else
				{
					// Switching back happens only when the current interval equals the high value
					// exactly, which restores the configured interval once associations exist.
					if (lSleepMsec == getSleepHighMsec()) {
						lSleepMsec = getSleepMsec();
						m_assocErrorAndLog.logMsg(0,"Association-Server-thread sleep-msec is changed back to: " + lSleepMsec);
					}
				}

				// sleep between reads
				Thread.sleep(lSleepMsec);
			}
		} catch (InterruptedException e) {
			m_assocErrorAndLog.logMsg(0, "Association-Server-thread got interrupt - Exiting...");
		}  catch (Exception e) {
			m_assocErrorAndLog.logMsg(0, "!!! Association-Server-thread got exception - Exiting...");
			m_assocErrorAndLog.logMsg(e);
		}
		m_assocErrorAndLog.logMsg(rc, "Association server is done!");
		// on any exit , server exists flag reseted 
		setServerAssocExist(false);
		m_bIsRunning = false;
	}
	
	/**
	 * Start Association-Server
	 */
	public int assocServerStart()
	{
		int rc = 0;
		
		// intialize association server
		rc = initAssociationServer();
		if (rc != 0)
		{
			// failed initializing AssociationServer
			m_assocErrorAndLog.logMsg(rc, "Error initializing association server!");
			return rc;
		}
		
		// read server-file/s
		rc = readServerAssociations();
		if (rc != 0)
		{
			// failed reading server-associations
			m_assocErrorAndLog.logMsg(rc, "Error reading server associations!");
			return rc;
		}
		
		//
		//  create and start Association-Server thread
		//
		m_threadMe = new Thread(this);
		if (m_threadMe == null)
		{
			rc = -1;
			// failed creating association-server-thread
			m_assocErrorAndLog.logMsg(rc, "Error creating association-server-thread!");
			return rc;
		}
		// configure thread details
		m_threadMe.setName("AssociationServer");

		m_threadMe.start();
		
		//
		//  wait for Association-Server to start 
		//
		m_assocErrorAndLog.logMsg(0,"Waiting for Association-server to start for max " + getMaxStartWaitSec() + " sec");
		int i = 1;
		// This polls once a second for up to getMaxStartWaitSec seconds. With the default of 10,
		// start returns after about 10 s at most.
		for (   ; i <= getMaxStartWaitSec(); i++)
		{
    		if (isRunning() == false)
    		{
    			try {
    				Thread.sleep(1000);	// 1 seconds sleep
    			} catch (InterruptedException e) {

    				rc = -1;
    				// association-server-start got interrupt
    				m_assocErrorAndLog.logMsg(rc,"Association-Server start got interrupt - send exit-request to association-server-thread!" );
    				m_assocErrorAndLog.logMsg(e);

    				// request association exit request
    				assocExitRequest();
    				return rc;
    			}
    		}
    		else
    		{
    			// assoc-sever has started
    			m_assocErrorAndLog.logMsg(0,"Association-server has started after waiting " + i + " seconds.");
    			break;
    		}
		}
		// A thread that has not yet set its running flag is not treated as a failure, so 0 can be
		// returned while matching calls still answer -1.
		if (isRunning() == false)
		{
			m_assocErrorAndLog.logMsg(0,"Association-server has not started yet. why ? continue with no error for now.");
		}
		return 0;
	}
	
	//***************************************************************
	//***************************************************************
	public class CServerInstIdAssociations
	{
		// list - the building blocks are the process-instance-id-element 
		private List<Element> m_listServerInstIdsAssocations = null;

		// return code for update-map-list functionality
		private final static String strRCDeleteInstId = "delete_inst_id";
		private final static String strRCResetNoInstId = "reset_no_inst_id";
		
		// constructor
		CServerInstIdAssociations()
		{
			// create the instance-id-associations list
			m_listServerInstIdsAssocations = new ArrayList<Element>();
		}
		/*
		 * read from list of instance-id-associations, and map and list of Process-Identifiers associations 
		 * */
		public int getInstIdsAssociations()
		{
			// if xml-element-list is not initialized
			if (m_listServerInstIdsAssocations == null)
				return -1;
			
			// init or clear the process-instance-list
			if (m_listInstIdsAssociations == null)
				m_listInstIdsAssociations = new ArrayList<CAssocIdentifiers>();
			else
				m_listInstIdsAssociations.clear();
			
			// init or clear the processs-instance-id hash-tables 
			if (m_hashPidAssociations == null)
				m_hashPidAssociations = new Hashtable<Integer, Integer>();
			else
				m_hashPidAssociations.clear();

			if (m_hashParentPidAssociations == null)
				m_hashParentPidAssociations = new Hashtable<Integer, Integer>();
			else
				m_hashParentPidAssociations.clear();
			
			// for all Process Instance-id elements, create process-identifier-object-list 
			for (int i = 0; i < m_listServerInstIdsAssocations.size(); i++)
			{
				Element elemInstIdAssocIdentifiers = m_listServerInstIdsAssocations.get(i);
				// get all identifiers  
		        List<Element> mylist = elemInstIdAssocIdentifiers.getChildren();
		        // go over all identifiers and add to the list
		        for (Iterator<Element> iterator = mylist.iterator(); iterator.hasNext();) 
		        {
		        	Integer intIdentKey = null;
		        	
		        	// create and init a process-identifier
		        	Element child = iterator.next();
		        	CAssocIdentifiers assocIdentifiers = new CAssocIdentifiers(child);
		        	if (assocIdentifiers == null)
		        		// failed creating process-identifiers
		        		return -1;
		        	
		        	// validate the process-identifiers are ok and add the to the both map and list
		        	
		        	if ((intIdentKey = assocIdentifiers.onlyPidIdentifier()) > 0)
		        	{
		    			// atleast procee-id was selected - create hash entry
		        		Integer intInstId = Integer.parseInt(assocIdentifiers.getInstId());
		    			// If the same pid appears in two groups, the group later in the list
		    			// overwrites the earlier mapping.
		    			m_hashPidAssociations.put(intIdentKey, intInstId);
		        	}
		        	else if ((intIdentKey = assocIdentifiers.onlyParentPidIdentifier()) > 0)
		        	{
		    			// atleast parent-procee-id was selected - create hash entry
		        		Integer intInstId = Integer.parseInt(assocIdentifiers.getInstId());
		    			m_hashParentPidAssociations.put(intIdentKey, intInstId);
		        	}
		        	else
		        		m_listInstIdsAssociations.add(assocIdentifiers);
		        }
			}
			return 0;
		}

		/**
		 * Server groups are keyed by root element name. A file whose root matches an existing
		 * group replaces that group wholesale, and otherwise it is appended.
		 */
		public int setServerInstIdAssociationsXml(Element elemInstIdAssoc)
		{
			if (m_listServerInstIdsAssocations == null)
				// something terrible
				return -1;

			// get the server instance-id-root-name 
			String strInstId = CAssocIdentifiers.getRootInstId(elemInstIdAssoc);
			if (strInstId == null)
				// faild retrieving instance-id-root-name
				return -1;
			
			// find same server-instance-id and replace it - if not exists after all loop - add 
			for (int i = 0; i < m_listServerInstIdsAssocations.size(); i++)
			{
				Element elemServerInstIdAssociations = m_listServerInstIdsAssocations.get(i); 
				if(strInstId.compareTo(elemServerInstIdAssociations.getName()) == 0)
				{
					// same server-instance name - replce select entry and break
					m_listServerInstIdsAssocations.set(i, elemInstIdAssoc);
					return 0;
				}
			}
			// not exists - add 
			m_listServerInstIdsAssocations.add(elemInstIdAssoc);
			
			return 0;
		}
		public boolean isDeleteInstId(Element elem)
		{
			return elem.getName().compareTo(strRCDeleteInstId) == 0;  
		}
		public boolean isResetNoInstId(Element elem)
		{
			return elem.getName().compareTo(strRCResetNoInstId) == 0;
		}

		/**
		 * The result is one of three things: the updated group to be written, a marker element
		 * named delete_inst_id when a reset removed an existing group, or a marker named
		 * reset_no_inst_id when a reset named a group that does not exist. It is null on bad
		 * input. updateServerfile tells these apart by element name.
		 */
		public Element updateServerInstIdAssociationstXml(Element elemClient)
		{
			if (m_listServerInstIdsAssocations == null)
				// something terrible
				return null;
			
			// get the server instance-id-root-name -
			String strReset = CAssocIdentifiers.isResetInstIdRequest(elemClient);
			String strInstId;
			if (strReset != null)
				strInstId = strReset;
			else
				strInstId = CAssocIdentifiers.getRootInstId(elemClient);
			if (strInstId == null)
				// faild retrieving instance-id-root-name
				return null;
			
			 // set the root-name of the instance-id-element as requested in XML-"header"
			elemClient.setName(CAssocIdentifiers.getAssociateRootName());
			
			Element elemUpdatedServerInstIdAssociations = null;
			// find same server-instance-id and replace it - if not exists after all loop - add 
			for (int i = 0; i < m_listServerInstIdsAssocations.size(); i++)
			{
				Element elemServerInstIdAssoc = m_listServerInstIdsAssocations.get(i); 
					
				// get instnace-id of server element
				String strElemServerInstId = CAssocIdentifiers.getRootInstId(elemServerInstIdAssoc);
				if (strElemServerInstId == null)
					// bad file - at this point this should not happen,we shouldn't try to add file with bad name
					return null;
				
				if(strInstId.compareTo(strElemServerInstId) == 0)
				{
					// same server-instance name - 
					if (strReset != null)
					{
						// NOT_EXIST instance-group -> delete from server's instance-id-list
						m_listServerInstIdsAssocations.remove(i);
						return new Element(strRCDeleteInstId);
					}
					
					elemUpdatedServerInstIdAssociations = m_listServerInstIdsAssocations.get(i);
					
					// add all client-instance-id-identifiers into server one
					elemUpdatedServerInstIdAssociations.addContent(elemClient);
					
					// replace the ser-instnce with update-element 
					m_listServerInstIdsAssocations.set(i, elemUpdatedServerInstIdAssociations);

					// break to finish
					break;
				}
			}
			
			// not found
			if (elemUpdatedServerInstIdAssociations == null)
			{
				if (strReset != null)
					// instance-id not exists at this stage - ignore request to NOT_EXIST
					return (new Element(strRCResetNoInstId)); 
				
				// add client instance-id-associations to server-list

				String strServerRootName = CAssocIdentifiers.getInstIdRootName(strInstId);
				
				// create new associations group 
				elemUpdatedServerInstIdAssociations = new Element(strServerRootName);
				
				// add client instance-id-identifiers
				elemUpdatedServerInstIdAssociations.addContent(elemClient);
				
				m_listServerInstIdsAssocations.add(elemUpdatedServerInstIdAssociations);
			}
			return elemUpdatedServerInstIdAssociations; 
		}
	}
	//***************************************************************
	//***************************************************************
	//***************************************************************
	//***************************************************************
	//***************************************************************
    public static void main(String[] args)
    {
    	
		int rc = 0;
		
		String strLocalI3Root = "D:\\Precise\\i3_install\\I3_85_associate_inslin1_OSI";
		
		//
		//  init and and start association-server
		//
		CAssociateServer associateServer = new CAssociateServer(strLocalI3Root, null);
		if (associateServer == null)
		{
			System.out.println("+FAIL");
			System.out.println("rc=" + rc);
			return;
		}
		
		associateServer.setLog2StdOut(true);
		associateServer.setMaxStartWaitSec(10);
		associateServer.setSleepMsec(3000);
		// start associate-server
		rc = associateServer.assocServerStart();
		if (rc != 0)
		{
			System.out.println("+FAIL");
			System.out.println("rc=" + rc);
			return;
		}
		// get associations for client-files
		rc = associateServer.assocGetAssociations();
		if (rc != 0)
		{
			System.out.println("+FAIL");
			System.out.println("rc=" + rc);
			return;
		}
		
		//***************************************************************
		//*******            test procees-matching functionality  *****
		//***************************************************************
		int iInstId_123 = 0, iInstId;
		//
		//  test with pid
		//
        CAssocIdentifiers assocProcessIdentifiers_123 = new CAssocIdentifiers();
		assocProcessIdentifiers_123.setPid(456);
		iInstId_123 = associateServer.assocMatch(assocProcessIdentifiers_123);
		if (iInstId_123 < 0)
		{
			System.out.println("+FAIL");
			System.out.println("rc=" + rc);
			return;
		}
		
		
		boolean bExit = false;
		//
		// request ASSOCIATION-SERVICE Exit
		//
		if (bExit)
		{
			System.out.println("Send eixt request to Association-server and waiting for it to exit...");
			associateServer.assocExitRequest();
		}
		
		//***************************************************************
		//    loop to check and verify dynamicly updates
		//***************************************************************
		int iMaxWait = 15;
		int i;
		for (i = 1; i <= iMaxWait; i++)
		{
			// without exit request keep looping
			if (bExit == false)
				i = i - 1;

			if (associateServer.isRunning() == false)
			{
				System.out.println("Association server has exited, after waiting " + i + " seconds.");
				break;
			}
			
			// get associations for client-files
			rc = associateServer.assocGetAssociations();
			if (rc != 0)
			{
				System.out.println("+FAIL");
				System.out.println("rc=" + rc);
				return;
			}
		
			
			//
			//  test others identifiers
			//
			String strMatch = "";
			CAssocIdentifiers assocProcessIdentifiers;
			{
				assocProcessIdentifiers = new CAssocIdentifiers();
				strMatch = "C:\\WINDOWS\\system32\\";
				
				//
				// add to assoc identifiers
				//
                assocProcessIdentifiers.setIdent("CWD", strMatch);
			}
            System.out.println("---> Looking for inst-id match for process with: " + strMatch);
        	iInstId = associateServer.assocMatch(assocProcessIdentifiers);
        	if (iInstId < 0)
        	{
				System.out.println("+FAIL");
				System.out.println("rc=" + rc);
				return;
        	}
            
        	// sleep for 10 seconds
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				System.out.println("Main Thread was interrupted while waiting for association-server to exit...");
				e.printStackTrace();
			}
		}
		// i exceeds iMaxWait only when the loop ran out without seeing the thread exit.
		if (i > iMaxWait)
			System.out.println("Error - Association server did NOT exited, after waiting " + i + " seconds!");
    	
		System.out.println("----> Main-exit!");
        return ;
    }
    
}
