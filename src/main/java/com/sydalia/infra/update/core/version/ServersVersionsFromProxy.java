/*
 * Gets the servers' versions and status codes by sending a request from a non-main thread to the
 * main server, and keeps them in two maps keyed by server id. When a cache file name is given,
 * each successful response is written to that file. A later connect failure then falls back to the
 * file instead of failing. Callers query the focal server's version, any server's version, or
 * whether any server still needs action.
 */
package com.sydalia.infra.update.core.version;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.update.UpdateLogger;
import com.sydalia.infra.update.core.server.ServerStatus;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.HashMap;

import org.jdom.Element;

public class ServersVersionsFromProxy
{
	private HashMap<Integer, String> m_serversVersions;
	private HashMap<Integer, ServerStatus> m_serversStatus;
	
	public ServersVersionsFromProxy() throws PssInternalException 
	{
	    this(null);
	}

    public ServersVersionsFromProxy(String cachedResultFileName) throws PssInternalException 
	{
		// Must not run on the main thread, since it sends a request to the main server and waits
		// for the answer.
		MainThread.verifyNotMainThread();
		
		m_serversVersions = new HashMap<Integer, String>();
		m_serversStatus = new HashMap<Integer, ServerStatus>();
		loadVersions(cachedResultFileName);
	}

    private void loadVersions(String cachedResultFileName) throws PssInternalException
	{
		Element response = getVersionsXml(cachedResultFileName);
		loadVersions(response);
	}

    private Element getVersionsXml(String backupFile) throws PssInternalException
    {
        try
        {
            Requestor requestor = new Requestor("in-update-simple", "/main");
            requestor.addRequest("get-servers-versions");
            requestor.sendRequests();
            
            Element response = requestor.getFirstResponse();
            
            // Only a successful response is written to the backup file, overwriting its previous
            // content.
            if (backupFile != null)
            {
                XmlPrinter printer = new XmlPrinter(response);
                printer.print(backupFile);
            }
            
            return response;
        }
        catch (Exception e)
        {
            // All three conditions must hold: a file name was given, the file exists, and the
            // error is a connect error. Any other failure is wrapped and thrown.
            if (canUseBackup(backupFile, e) == false)
            {
                throw new InfraException(e, "error getting version");
            }
            
            // proxy connection failed, fall back to the cached result
            UpdateLogger.config("1000043", "using cached result", null, null, e);
            
            return new XmlBuilder(backupFile).getRoot();
        }
    }

    private boolean canUseBackup(String resultFileName, Exception e)
    {
        if (resultFileName == null) return false;

        File fileName = new File(resultFileName);
        if (fileName.exists() == false)
            return false;

        if (CommunicationConnectException.isConnectError(e)  == false) return false;
        
        return true;
    }

    private void loadVersions(Element response) throws PssInternalException
	{
		UpdateLogger.fine("proxy versions response " + new XmlPrinter(response));
		
		// Each row must have id, version and status-code, or the mandatory getters throw; a
		// repeated id keeps the last row's values.
		for (Element row : XmlUtility.getChildren(response.getChild("rowset"), "row"))
		{
			int serverId = XmlUtility.getChildTextMandatoryAsInt(row, "id");
			String version = XmlUtility.getChildTextMandatory(row, "version");
			String status = XmlUtility.getChildTextMandatory(row, "status-code");
			
			m_serversVersions.put(serverId, version);
			m_serversStatus.put(serverId, ServerStatus.produce(status));
		}
	}
	
	public String getFocalVersion() throws PssInternalException 
	{
        DbServer focalServer = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbInstallationAnywhereInDb().getServer();
		// Returns the raw version string, or null when the response had no row for the focal
		// server.
		return m_serversVersions.get(focalServer.getId());
	}

	public boolean isActionRequired()
	{
		// An empty response gives false.
		for (ServerStatus status : m_serversStatus.values())
		{
			if (status.isUpToDate() == false) return true;
		}
		return false;
	}
	
	public UpdateVersion getServerVersion(DbServer server) throws PssInternalException
	{
		String version = m_serversVersions.get(server.getId());
		// Unlike getFocalVersion, a missing server is an error here.
		if (version == null) throw new InfraException(null, "missing version for " + server.getNiceDescription());
		return new UpdateVersion(version);
	}
}
