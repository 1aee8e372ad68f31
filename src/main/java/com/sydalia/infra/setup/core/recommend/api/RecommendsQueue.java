/*
 * A single process-wide queue of recommendations waiting to be sent, with a background thread that
 * keeps sending them until all are accepted. On creation it loads the keys of done recommendations
 * from the cache, so those keys are not queued again after a restart. addRecommendation either
 * sends at once or queues the item unless its key is already pending or done, then wakes the live
 * thread or starts a new one. sendRecommendations posts all pending items in one request. Each
 * item the response marks as successful is saved to the cache and its key moves from pending to
 * done.
 */
package com.sydalia.infra.setup.core.recommend.api;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Hashtable;
import java.util.LinkedList;

import org.jdom.Element;

public class RecommendsQueue
{
	//true singleton
	private static volatile RecommendsQueue m_instance=null;
		
	
	/**
	 * Pending recommendations keyed by unique key; putting a repeated key replaces the entry.
	 */
	private Hashtable<String, Recommendation> m_recommends = new Hashtable<String, Recommendation>();
	/**
	 * Keys already accepted, loaded from the cache and extended on each success; nothing here
	 * removes them.
	 */
	private LinkedList<String> m_doneRecommends = new LinkedList<String>();
	/**
	 * Created unstarted in the constructor; addRecommendation starts it when the first item is
	 * queued.
	 */
	private Thread m_thread;
	 
	private RecommendsQueue () throws PssInternalException
	{
		initFromCache();
		generateThread();
	}
	
	private void initFromCache() throws PssInternalException
	{
		RecommendCache recommendCache = new RecommendCache();
		for(Recommendation recommendation : recommendCache.getDoneRecommendations())
		{
			m_doneRecommends.add(recommendation.getUniqueKey());
		}
	}

	/**
	 * Builds a new, unstarted sender thread. The RecommendsThread constructor rereads the wait
	 * time from the registry, so each new thread uses the current value.
	 */
	private void generateThread() throws PssInternalException
	{
		RecommendsThread recommendsThread = new RecommendsThread();
		m_thread = new Thread(recommendsThread);
	}
	
	public static synchronized RecommendsQueue getInstance() throws PssInternalException
	{ 
		if(m_instance==null)
			m_instance = new RecommendsQueue();
		return m_instance;
	}
	
	public synchronized boolean isEmpty() throws PssInternalException
	{
		return m_recommends.isEmpty();
	}
	
	public synchronized void addRecommendation(Recommendation recommendation, boolean immediate) throws PssInternalException
	{
		if(immediate)
		{
			// The immediate path skips the pending and done checks and sends on the caller's
			// thread, together with everything else pending.
			m_recommends.put(recommendation.getUniqueKey(), recommendation);
			sendRecommendations();
			return;
		}
		
		if(m_recommends.containsKey(recommendation.getUniqueKey()) || m_doneRecommends.contains(recommendation.getUniqueKey()))
		{
			return;
		}
		
		m_recommends.put(recommendation.getUniqueKey(), recommendation);
		
		// A live thread is woken, which also resets its wait time; a Thread cannot be started
		// twice, so a finished one is replaced.
		if(m_thread.isAlive())
		{
			RecommendsThread.notifyNewRecommend();
		}
		else
		{
			generateThread();
			m_thread.start();
		}
	}
		
	public synchronized void sendRecommendations() throws PssInternalException
	{
		Element recommendations = new Element("recommends");
		
		for(Recommendation recommendation : m_recommends.values()) {
			recommendations.addContent(recommendation.toXml());
		}

		Requestor requestor = new Requestor("in-setup-simple");
		requestor.addRequest("recommend", recommendations);
		requestor.sendRequests();
		
		Element response = requestor.getFirstResponse();
		
		// Each child of the response carries the id and the success flag of one recommendation;
		// failed items stay pending for the next send.
		for(Element recommend : XmlUtility.getChildren(response))
		{
			updateRecommendStatus(recommend.getAttributeValue("id"), recommend.getAttributeValue("success"));
		}
	}

	private void updateRecommendStatus(String uniqueId, String status) throws PssInternalException {

		// Only the exact text true counts as success.
		if(status.equals("true")) 
		{
			Recommendation recommendation  = m_recommends.get(uniqueId);
			RecommendCache cache = new RecommendCache();
			cache.markAsDone(recommendation);
			
			m_doneRecommends.add(uniqueId);
			m_recommends.remove(uniqueId); 
		}
	}

}
