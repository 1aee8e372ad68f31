/*
 * Syncs data between the main node and proxy nodes in two directions. Main-to-proxy applies a
 * per-proxy diff file table by table, and proxy-to-all is started from a proxy. Each direction
 * runs in process when this JVM can do it, and is otherwise sent as a request to SyncHandler on
 * the main or proxy alias. syncToProxy is the common path: SyncSemaphore decides whether a run
 * goes ahead, a per-proxy lock serializes runs for one proxy, and runSync reports every outcome
 * back to SyncSemaphore. syncToAllProxies fans main-to-proxy work out over a task pool.
 */
package com.sydalia.shared.util.sync;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.main.core.threads.MainStartup;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.core.SyncFilesHandler;
import com.sydalia.shared.util.sync.core.SyncMainToProxyTask;
import com.sydalia.shared.util.sync.core.SyncRunner;
import com.sydalia.shared.util.sync.core.SyncSemaphore;
import com.sydalia.shared.util.sync.core.SyncUniqueKey;
import com.sydalia.shared.util.sync.core.TableSync;
import com.sydalia.shared.util.taskpools.TaskPool;
import com.sydalia.shared.util.taskpools.TaskPoolSettings;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class SyncProxy 
{
	/**
	 * One lock object per proxy id, created on first use. All access goes through m_locker, so two
	 * threads never install different locks for the same id.
	 */
	private static volatile Hashtable<Integer, Object> m_proxyIds  = new Hashtable<Integer, Object>();
	
	private static volatile Object m_locker = new Object();

	
	/**
	 * Adds the proxy's sync file through SyncFilesHandler, then runs a full sync without waiting
	 * for the proxy-to-all half.
	 */
	public static void attach(int proxyId) throws PssInternalException
	{
		MainThread.setMainThread(true);
		SyncFilesHandler.addProxyFile(proxyId);
		syncToProxyFull(proxyId,false);
	}	

	public static void syncToProxyStandard(int proxyId) throws PssInternalException
	{
		// Both directions, incremental, errors suppressed, no waiting.
		syncToProxy(proxyId,true,true,false,true,false);
	}

	/**
	 * Makes two separate syncToProxy passes, each with its own semaphore key. Main-to-proxy goes
	 * first, is always waited on and raises its errors, so a failure there throws before
	 * proxy-to-all starts. The proxy-to-all pass suppresses errors and waits only if asked.
	 */
	public static void syncToProxyFull(int proxyId,boolean waitToComplete) throws PssInternalException
	{
			//main to proxy
			syncToProxy(proxyId,true,false,true,false,true);
	
			//proxy to all
			syncToProxy(proxyId,false,true,true,true,waitToComplete);
	}	
	
	public static void syncToProxy(
		int proxyId, 
		boolean mainToProxy, 
		boolean proxyToAll, 
		boolean isFull,
		boolean suppressError,
		boolean waitToComplete) throws PssInternalException
	{
		MainThread.setMainThread(true);
		
		SyncUniqueKey syncUniqueKey = new SyncUniqueKey(proxyId,mainToProxy,proxyToAll,isFull,waitToComplete); 
		// A false result means this run should not go ahead, as decided by SyncSemaphore from the
		// key, the wait flag and suppressError, so the call returns without syncing.
		if (!SyncSemaphore.waitAndCheckIfToRunSync(syncUniqueKey,waitToComplete,suppressError))
		{
			return;
		}

		Object lockProxyId = null;
		// The check and the put must be atomic under m_locker; otherwise two threads could each
		// create a lock for the same proxy and sync it concurrently.
		synchronized(m_locker)
		{
			lockProxyId = m_proxyIds.get(proxyId);
			if (lockProxyId == null)
			{
				lockProxyId = new Object();
				m_proxyIds.put(proxyId,lockProxyId);
			}
		}
		
		// Runs for the same proxy id execute one at a time, while different proxies proceed in
		// parallel.
		synchronized(lockProxyId)
		{		
			runSync(syncUniqueKey,mainToProxy,proxyToAll,proxyId,isFull,suppressError,waitToComplete);
		}
	}
	
	/**
	 * Runs the requested directions in order, main-to-proxy before proxy-to-all. Throwable is
	 * caught so that SyncSemaphore.syncFinished is called on every outcome, with the error or with
	 * null. The error is then rethrown, wrapped in InfraException, unless suppressError is set.
	 */
	private static void runSync(
		SyncUniqueKey syncUniqueKey,
		boolean mainToProxy, 
		boolean proxyToAll,
		int proxyId, 
		boolean isFull,
		boolean suppressError,
		boolean waitToComplete) throws PssInternalException
	{
		try
		{
			if (mainToProxy)
			{
				runMainToProxy(proxyId,isFull,suppressError);
			}
			
			if (proxyToAll)
			{
				runProxyToAll(proxyId,waitToComplete,isFull,suppressError);
			}
			
			SyncSemaphore.syncFinished(syncUniqueKey,null);
		}					
		catch (Throwable e)
		{
			SyncSemaphore.syncFinished(syncUniqueKey,e);
			
			if (!suppressError)
			{
				throw new InfraException(e,"error in sync");
			}
		}
	}
	
	private static void runMainToProxy(int proxyId,boolean isFull,boolean suppressError) throws PssInternalException
	{
		// On the main JVM the diff is applied directly; elsewhere the main JVM is asked to apply
		// it through a run-proxy-sync request.
		if (MainThread.isMainJvm())
		{
			syncMainToProxyOnMainJvm(proxyId,isFull,suppressError);
		}
		else 
		{
			sendRunProxySyncRequest(proxyId,isFull,suppressError);
		}		
	}
	
	private static void runProxyToAll(int proxyId,boolean waitToComplete,boolean isFull,boolean suppressError) throws PssInternalException
	{
		// Only when this is the main JVM and the target is main's own proxy does the sync run in
		// process, with SyncRunner as receiver. Any other case sends an in-sync-all request to the
		// proxy's alias.
		if ((MainThread.isMainJvm()) &&
			(RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId() == proxyId)) //speciel case sync to main
		{
			SyncRunner sync = new SyncRunner(false,			//is sender 
				 							 suppressError,	//is suppress error
				 							 waitToComplete,//wait to complete
				 							 isFull);		//is full sync
			sync.startLocalSync();
		}
		else
		{
			sendSyncProxyToAll(proxyId,waitToComplete,isFull);			
		}
	}
	
	private static void sendRunProxySyncRequest(int proxyId,boolean full,boolean suppressError) throws PssInternalException
	{
		try
		{
			String alias = "/" + "main";
			Requestor requestor = new Requestor(SyncHandler.SERVICE_ID,alias);			

			Element request = new Element("request");
			// These tag names are the same strings as PROXY_ID_TAG, FULL_SYNC_TAG and
			// SUPPRESS_ERROR_TAG in SyncConsts.
			request.addContent(new Element("proxy-id").setText(String.valueOf(proxyId)));
			request.addContent(new Element("full-sync").setText(Boolean.toString(full)));
			request.addContent(new Element("suppress-error").setText(Boolean.toString(suppressError)));
			
			requestor.addRequest("run-proxy-sync",request);					
			requestor.sendRequests();
		}
		catch (PssInternalException ex)
		{
			// With suppressError set, a send failure is only logged as severe, and the caller
			// carries on as if the request had succeeded.
			if (!suppressError)
			{
				throw ex;
			}
			else
			{
				SyncLogger.getLogger().severe("1001104",ex);	
			}
		}
	}
	
	/**
	 * No error handling here: a send failure propagates to runSync, which decides whether to
	 * rethrow it.
	 */
	private static void sendSyncProxyToAll(int proxyId,boolean waitToComplete,boolean isFull) throws PssInternalException
	{
		Element request = new Element("root");
		request.addContent(new Element("wait-to-complete").setText(String.valueOf(waitToComplete)));
		request.addContent(new Element("is-full").setText(String.valueOf(isFull)));

		String alias = "/" + "proxy" + "/" + proxyId;
		Requestor requestor = new Requestor(SyncHandler.SERVICE_ID,alias);
		
		requestor.addRequest("in-sync-all",request);
		requestor.sendRequests();
		
	}
	
	public static void syncToAllProxies(boolean full,
										boolean waitToComplete,
										boolean includingProxyToAll) throws PssInternalException 
	{
		// Before the database is ready there is nothing to sync, so the call returns without doing
		// anything.
		if (!PmdbManager.getInstance().isReady()) //in case we are before db
		{
			return;    
		} 
		else 
		{
			// The registry value max-nodes-tasks caps how many pool threads, and so how many proxy
			// syncs, run at once.
			int size = QuickRegistry.getValueInt("/registry/products/infrastructure/main/settings/sync/max-nodes-tasks");
			TaskPoolSettings taskPoolSettings = new TaskPoolSettings(
				"sync-proxies",          //name
				0,                        //min tasks threads
				size,                     //max tasks threads
				0);                       //idle timeout (zero is none)
			TaskPool taskPool = new TaskPool(taskPoolSettings);
			taskPool.start();

			// One SyncMainToProxyTask per proxy returned by loadAll(false). Without
			// waitToComplete, the method returns while those tasks may still be running.
			List<DbProxy> proxies = DbProxies.loadAll(false);
			for (DbProxy proxy : proxies) 
			{
				SyncMainToProxyTask syncMainToProxyTask = new SyncMainToProxyTask(full,proxy.getId(),includingProxyToAll,waitToComplete);
				taskPool.addTask(syncMainToProxyTask);
			}

			if (waitToComplete)
			{
				taskPool.waitUntilAllComplete(true);
			}
		}		
	}
	
	public static void syncMainToProxyOnMainJvm(int proxyId,
												boolean runFullSync, 
												boolean suppressError)  throws PssInternalException 
	{
		// Main's own proxy has no main-to-proxy step, so it is skipped.
		if (RegisteredProductInfrastructure.TYPE_MAIN.getProxy().getId() == proxyId)
		{
			return;
		}
		
		try
		{
			MainThread.setMainThread(true);
			// An unreachable agent ends the call here, before any table is touched.
			new CommunicationVerifier().verifyAgentUp("/" + "proxy" + "/" + proxyId);			
			syncMainToProxyOnMainJvmWorker(proxyId,runFullSync,suppressError);
		}
		catch (PssInternalException e)
		{
			//errors are only reported once main is initialized
			if (MainStartup.isMainInitialized())
			{
				// Before main is initialized, every PssInternalException in this block is dropped
				// without a trace, whatever suppressError says. Afterwards it is rethrown, or
				// logged as a warning when suppressed.
				if (!suppressError)
				{
					throw e;
				}
				else
				{
					SyncLogger.getLogger().warning("1001104", e);
				}
			}
		}
	}
	
	private static void syncMainToProxyOnMainJvmWorker(int proxyId,
													   boolean full, 
													   boolean suppressError)  throws PssInternalException 
	{
		if (full)
		{
			SyncLogger.getLogger().config("1001107","Running Main Full sync for node " + proxyId,new String[]{String.valueOf(proxyId)});
		}
		
		// Per-proxy diff file: for example, proxy 7 gives FILES_ETC_PATH +
		// 100_7_MAIN_IN_SYNC_DIFF.xml. Each table child in it becomes one TableSync.
		String filePath = getSyncFile(proxyId);
		
		XmlBuilder build = new XmlBuilder(filePath);
		Element tables = build.getRoot();
		
		boolean firstSyncInFile = true;
		// The same list is passed to each TableSync in this loop, so what one table records is
		// visible to the tables after it.
		List<String> dependenciesSynchronizedTables = new ArrayList<String>();

		// For each table, sync the matching difference
		List<?> tableList = tables.getChildren("table");
		Iterator<?> itor = tableList.iterator();
		while (itor.hasNext()) 
		{
			Element table = (Element) itor.next();
			if (full)
			{
				// A full sync overrides whatever sync_type the file sets, on the in-memory element
				// only, before TableConfig reads it.
				table.setAttribute("sync_type","full_update_without_time");
			}
				
			TableConfig tc = new TableConfig(table);
			TableSync ts = new TableSync(tc,
										 dependenciesSynchronizedTables,
										 firstSyncInFile);
			
			// A failed table stops the loop with an exception unless errors are suppressed; when
			// they are, the remaining tables still run.
			if (!ts.run(false) && !suppressError)
			{
				throw new InfraException(null,"Unable to sync table "  + tc.getSrcNode().getTableName() + " on sync file " + filePath);
			}

			//finish first sync in file
			firstSyncInFile = false; 
		}

	}

	public static String getSyncFile(int proxyId)
	{
		String filePath = SyncFilesHandler.FILES_ETC_PATH +
						   "100_" +
						   proxyId +
						   "_" +
						   "MAIN_IN_SYNC_DIFF.xml";
		
		return filePath;
		
	}
	
}
