/*
 * Value key combining a proxy id and four sync flags, so that requests with identical settings
 * compare equal and hash alike.
 */
package com.sydalia.shared.util.sync.core;

public class SyncUniqueKey {
	private int m_proxyId;
	private boolean m_syncMainToProxy;
	private boolean m_syncProxyToAll;
	private boolean m_isFull;
	private boolean m_isWaitToComplete;

	public SyncUniqueKey(int proxyId, boolean syncMainToProxy, boolean syncProxyToAll, boolean isFull,
			boolean isWaitToComplete) {
		m_proxyId = proxyId;
		m_syncMainToProxy = syncMainToProxy;
		m_syncProxyToAll = syncProxyToAll;
		m_isFull = isFull;
		m_isWaitToComplete = isWaitToComplete;
	}

	@Override
	public boolean equals(Object obj) {
		SyncUniqueKey syncUniqueKey = (SyncUniqueKey) obj;

		// Keys are equal only when all five fields match.
		if (m_proxyId != syncUniqueKey.m_proxyId) {
			return false;
		}

		if (m_syncMainToProxy != syncUniqueKey.m_syncMainToProxy) {
			return false;
		}

		if (m_syncProxyToAll != syncUniqueKey.m_syncProxyToAll) {
			return false;
		}

		if (m_isFull != syncUniqueKey.m_isFull) {
			return false;
		}

		if (m_isWaitToComplete != syncUniqueKey.m_isWaitToComplete) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// For proxy 5 with flags true, false, false, true the string is "5truefalsefalsetrue";
		// equal keys give equal strings, so hashCode agrees with equals.
		String hash = "" + m_proxyId + m_syncMainToProxy + m_syncProxyToAll + m_isFull + m_isWaitToComplete;
		return hash.hashCode();
	}
}
