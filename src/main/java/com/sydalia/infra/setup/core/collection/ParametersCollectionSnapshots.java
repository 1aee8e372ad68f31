package com.sydalia.infra.setup.core.collection;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * keeps per process snapshots of the parameters collection in the session, identified by the request id.
 * when a request id is seen again, the collection is rolled back to the status of that request.
 */
public class ParametersCollectionSnapshots 
{
	private static final String SESSION_NAME_SET = "PARAMETERS_COLLECTION_SNAPSHOT__ALL";
	/**
	 * Marks the trailing working copy added after every load. revert uses it to tell that copy
	 * apart from a request's own snapshot.
	 */
	private static final String DUMMY_REQUEST_ID = "recover-last-status-dummy-request-id";
	
	private LinkedList<ParametersCollectionSnapshot> m_snapshots = new LinkedList<ParametersCollectionSnapshot>();
	
	/**
	 * get the snapshots of the given process, creating them when missing
	 */
	private static ParametersCollectionSnapshots loadSelf(GuiApiProgress guiApi, SetupProcess process, boolean resetSession) throws PssInternalException
	{
		// first validate that set is created
		HashMap<String, ParametersCollectionSnapshots> all = trackAll(guiApi, resetSession);
		
		// then get the relevant snapshot
		ParametersCollectionSnapshots snapshots = all.get(process.getName());
		// Processes with the same name share one snapshot list.
		if (snapshots == null)
		{
			// create
			snapshots = new ParametersCollectionSnapshots();
			
			all.put(process.getName(), snapshots);
		}
		
		return snapshots;
	}
	
	/**
	 * creation of all snapshots
	 */
	private static HashMap<String, ParametersCollectionSnapshots> trackAll(GuiApiProgress guiApi, boolean resetSession) throws PssInternalException
	{
		// read from session, or create a new set when reset is requested
		HashMap<String, ParametersCollectionSnapshots> all = (HashMap<String, ParametersCollectionSnapshots>) guiApi.getSessionObject(SESSION_NAME_SET,false);
		// A reset replaces the whole map, which drops the snapshots of every process, not only the
		// calling one.
		if (resetSession || all == null)
		{
			// create new
			all = new HashMap<String, ParametersCollectionSnapshots>();
			
			guiApi.setSessionObject(SESSION_NAME_SET, all);
		}
		
		return all;
	}
	
	/**
	 * the connection to parameters collection
	 */
	static public ParametersCollection load(GuiApiProgress progressApi, Element request, SetupProcess process, boolean resetSession) throws PssInternalException
	{
		ParametersCollectionSnapshots snapshots = ParametersCollectionSnapshots.loadSelf(progressApi, process, resetSession);
		
		ParametersCollection collection = snapshots.getByRequest(progressApi, request, process);
		
		return collection;
	}
	
	static public void revert(GuiApiProgress progressApi, SetupProcess process) throws PssInternalException
	{
		ParametersCollectionSnapshots snapshots = ParametersCollectionSnapshots.loadSelf(progressApi, process, false);
		
		snapshots.revert();
	}
	
	private void revert() throws PssInternalException 
	{
		// removeLast throws NoSuchElementException on an empty list. The second removal throws too
		// when the dummy was the only entry.
		ParametersCollectionSnapshot snapshot = m_snapshots.removeLast();
		
		// For a new request this removes both entries that the load added: its request snapshot
		// and the dummy above it.
		if (snapshot.getRequestId().equals(DUMMY_REQUEST_ID))
		{
			// also remove the current
			m_snapshots.removeLast();
		}
	}
	
	/**
	 * get existing snapshot
	 */
	private ParametersCollection getByRequest(GuiApiProgress progressApi, Element request, SetupProcess process) throws PssInternalException
	{
		ParametersCollection collection = null;
		
		Iterator<ParametersCollectionSnapshot> snapshots = m_snapshots.iterator();
		while(snapshots.hasNext())
		{
			ParametersCollectionSnapshot snapshot = snapshots.next();
			
			// Everything after the matching request is discarded, so a later request id seen again
			// is treated as new.
			if (collection != null)
			{
				// remove the rest
				snapshots.remove();
				
				continue;
			}
			
			if (snapshot.getRequestId().equals(progressApi.getRequestId()))
			{
				// we got the shot, otherwise a new shot is created below
				collection = snapshot.getCollection();
				
				// log only
				SetupLogger.trace("rollback to request " + progressApi.getRequestId());
				SetupLogger.getLogger(). fine ("before rollback to request " + progressApi.getRequestId() + " " + toString());
			}
		}
		
		if (collection == null)
		{
			collection = getByNewRequest(progressApi, request, process);
		}
		
		// The clone is shared with the dummy entry, so edits to the returned collection never
		// alter the stored request snapshot.
		collection = collection.deepClone();
		
		// add current unused (its used when user issues cancel)
		m_snapshots.addLast(new ParametersCollectionSnapshot(collection, DUMMY_REQUEST_ID));
		
		// propogate up (required due to the rollback)
		collection.updateSetupProcess(process, progressApi);
		
		// log only
		SetupLogger.getLogger(). fine ("snapshot status " + progressApi.getRequestId() + " " + toString());
		
		return collection;
	}
	
	/**
	 * creation of a new snapshot
	 */
	private ParametersCollection getByNewRequest(GuiApiProgress progressApi, Element request, SetupProcess process) throws PssInternalException 
	{
		ParametersCollection collection;
		if (m_snapshots.isEmpty())
		{
			// create 
			collection = new ParametersCollection(process);
		}
		else
		{
			// clone 
			collection = m_snapshots.getLast().getCollection();
			// Starts from the latest entry, normally the previous dummy's working copy. The clone
			// keeps the new request snapshot independent of it.
			collection = collection.deepClone();
		}
		
		m_snapshots.addLast(new ParametersCollectionSnapshot(collection, progressApi.getRequestId()));
		
		return collection;
	}
	
	@Override
	public String toString() 
	{
		String result= "requests in buffer are:\n";
		for (ParametersCollectionSnapshot snapshot : m_snapshots)
		{
			result += snapshot + "\n";
		}
		return result;
	}
}
