/*
 * Tracks whether one installation answers keep-alive checks, counting failed checks until a limit
 * marks it DOWN and clears its nodes. A caller asks needCheck whether a check is due, then reports
 * the outcome to updateStatus, and these state changes are synchronized. getStatus reports
 * RESAMPLE_AS_STARTUP until setNeedToRestart(false) is called; the constructor and shutdown set
 * that flag again.
 */
package com.sydalia.pulse.pulsefocal.inform;

import com.sydalia.pulse.pulsefocal.util.Util;

import java.util.HashSet;
import java.util.Set;

public class Point implements Comparable<Object> {

	protected String m_installationId;
	protected Set<String> m_nodesSet;
	protected String m_status; // UP/DOWN
	protected long m_upTime;
	protected long m_downTime;
	protected long m_lastCheckTime;
	protected int m_retries;
	static public final String UP = "UP";
	static public final String DOWN = "DOWN";;
	public static final String RESAMPLE_AS_STARTUP = "RESAMPLE_AS_STARTUP";
	
	protected boolean m_needToRestart;

	public Point(String installationId) {
		super();
		m_installationId = installationId;
		m_retries = 0;
		m_status = DOWN;
		m_nodesSet = new HashSet<String>(7);
		m_upTime = 0;
		m_downTime = 0;
		m_lastCheckTime = 0;
		m_needToRestart = true; 
	}

	@Override
	public int compareTo(Object b) {
		// Sorts points with more nodes first: this with 2 nodes against one with 5 gives 3, which
		// places this after it.
		return (((Point)b).m_nodesSet.size() - this.m_nodesSet.size());
	}

	public synchronized boolean needCheck(long keepAliveInterval,
			long currTime, int maxRetries) {
		boolean result = false;
		// Status is compared by reference, which works because only the UP and DOWN constants are
		// stored. A DOWN point is never due for a check.
		if (m_status == UP) {
			// Due when the interval has passed, or when a retry run is under way but has not yet
			// reached the limit.
			result = ((currTime - m_lastCheckTime) >= keepAliveInterval || (m_retries > 0 && m_retries < maxRetries));
		}
		return result;
	}

	public synchronized void updateStatus(boolean pointAnswers, int maxRetries) {
		// Check times are the current clock plus the offset from Util.syncI3Time.
		m_lastCheckTime  = Util.syncI3Time() + System.currentTimeMillis();
		if (pointAnswers == true) {
			m_retries = 0;
			if (m_status == DOWN) {
				m_status = UP;
				m_upTime = m_lastCheckTime;
			}
		} else {
			++m_retries;
			if (m_retries >= maxRetries) {
				shutdown();
			}
		}
	}

	public synchronized void shutdown() {
		m_lastCheckTime  = Util.syncI3Time() + System.currentTimeMillis();

		m_downTime = m_lastCheckTime;
		m_status = DOWN;
		m_nodesSet.clear();
		m_needToRestart = true; 
	}

	public Set<String> getNodesSet() {
		return m_nodesSet;
	}

	public boolean removeNode(String node) {
		Set<String> nodes = getNodesSet();

		return nodes.remove(node);
	}

	public String getInstallationId() {
		return m_installationId;
	}

	public synchronized String getStatus() {
		if (m_needToRestart){
			return RESAMPLE_AS_STARTUP;
		}
		return m_status;
	}

	public synchronized boolean isNeedToRestart() {
		return m_needToRestart;
	}

	public synchronized void setNeedToRestart(boolean needToRestart) {
		this.m_needToRestart = needToRestart;
	}

	public boolean isUp(){
		return m_status == UP;
	}
}
