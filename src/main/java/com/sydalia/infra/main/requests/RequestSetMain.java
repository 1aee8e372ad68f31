/*
 * Makes this JVM point at a main server and records that server in the registry. A backup is taken
 * first and the thread is flagged as main. For a non-local main, the local proxy is set up, the
 * default distribution folder is deleted and this proxy's sync file is removed. Then the host and
 * port go to the registry, the caches are refreshed, and inMain records whether main is local.
 */
package com.sydalia.infra.main.requests;

import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.backup.BackupTask;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.dbms.QueryThreadData;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.main.MainInformation;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetMain implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "set-main";
	public static final String IS_LOCAL = "is-local";
	public static final String PROXY_ID = "proxy-id";
		
	@Override
	public void doWork(Element request, Element response) throws PssInternalException
	{
		// The backup runs before any state changes.
		BackupTask.backup();
		
		MainThread.setMainThread(true);
		boolean isLocal = XmlUtility.getChildTextMandatoryAsBoolean(request, IS_LOCAL);
		int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, PROXY_ID);
		
		// Proxy handling runs with queries forced local. The caller's previous mode is restored in
		// finally, even if handling fails.
		if (!isLocal)
		{
			boolean localQueries = QueryThreadData.isRunLocal();
			QueryThreadData.setRunLocal(true);
			try
			{
				handleItemsOnProxy(proxyId);
			}
			finally
			{
				QueryThreadData.setRunLocal(localQueries);
			}
		}
		
		updateRegistry(request);
				
		CacheUpdate cacheUpdate = new CacheUpdate();
		cacheUpdate.updateStandard();
		
		CommunicationForI3FP.inMain = isLocal;
	}

	private void handleItemsOnProxy(int proxyId) throws PssInternalException
	{
		//setup pmdb 
		PmdbManager manager = PmdbManager.getInstance();
		// A ready PMDB gets the local proxy updated; otherwise the id is only stored on the
		// manager.
		if (manager.isReady())
			PmdbManager.updateLocalProxy(proxyId);
		else
			manager.setProxyId(proxyId);
		
		cleanDistributionSource();
		
		//clean this proxy's queues
		DbProxy myProxy = DbProxy.loadFirst();
		SyncFilesHandler.removeProxyFile(myProxy.getId());
	}

	private void cleanDistributionSource() throws PssInternalException
	{
		DistributionSource distributionSource = DistributionSource.getInstance();
		// Only the default distribution source has its folder removed; other sources stay
		// untouched.
		if (!distributionSource.isDefault())
			return;
		
		new LocalFilesUtility().deleteFileRecursive(distributionSource.getFolderRoot(), true);
	}

	private void updateRegistry(Element request) throws PssInternalException
	{
		MainRegistryDetails registry = MainRegistryDetails.getInstance();
		
		registry.setSetting(MainRegistryDetails.SETTING_MAIN_HOST, request.getChildText("host"));
		registry.setSetting(MainRegistryDetails.SETTING_MAIN_PORT, request.getChildText("port"));
		registry.saveSettingsToRegistry();
		
		// Both caches are dropped after saving, so later reads, such as isMainJvm calling
		// getInstance, see the new host and port.
		MainInformation.clearCache();
		MainRegistryDetails.clearCache();
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
