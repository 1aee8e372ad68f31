package com.sydalia.nuf.services.communication;

import java.io.Serializable;

/**
 * A request the UI client sends to a UI service: the I3 request XML (payload), the correlation id
 * the client matches the answer with (the expert services also read it as the comma-separated
 * row class hint), the query key (the matching rowset ids), and the client's cache directives.
 */
public class RemoteRequest implements Serializable {

	private static final long serialVersionUID = -3871263372842671535L;

	private String payload;
	private String correlationId;
	private String queryKey;
	private boolean clearCache = false;
	private Boolean noCacheFromInit = Boolean.FALSE;

	public RemoteRequest() {
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = correlationId;
	}

	public String getQueryKey() {
		return queryKey;
	}

	public void setQueryKey(String queryKey) {
		this.queryKey = queryKey;
	}

	/**
	 * True when the client asks to empty the request cache before this request is served.
	 */
	public boolean getClearCache() {
		return clearCache;
	}

	public void setClearCache(boolean clearCache) {
		this.clearCache = clearCache;
	}

	/**
	 * True when the client does not allow this request to be answered from the cache.
	 */
	public Boolean getNoCacheFromInit() {
		return noCacheFromInit;
	}

	public void setNoCacheFromInit(Boolean noCacheFromInit) {
		this.noCacheFromInit = noCacheFromInit;
	}
}
