/*
 * Loads verification limits from the instance registry into package-visible fields. Keys sit under
 * web-collector\verify\, with server-side and client-side subpaths, and defaults come from
 * Constants when a key is absent. The constructor calls init, and calling init again reloads every
 * field. Each settings object owns its own WebVerifierCounters.
 */
package com.sydalia.ifweb.Collector.CollectorRecords;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.collector.records.AbstractVerifierSettings;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Collector.Constants;

public class WebVerifierSettings extends AbstractVerifierSettings {
	int maxServerPeriod;
	boolean emptyHTTPStatusAllowed;
	int fallbackHTTPStatus;
	int minValidHTTPStatus;
	int maxValidHTTPStatus;
	boolean emptyProtocolAllowed;
	int maxProtocolLength;
	/**
	 * Stays null when the registry has no allowed-protocols key, since its default is null.
	 */
	String[] allowedProtocols;
	boolean emptyHTTPMethodAllowed;
	String fallbackHTTPMethod;
	String[] allowedHTTPMethods;
	int maxURLAndParamsLength;
	int maxUserAgentLength;
	int maxUserDefinedLength;
	int maxTextPeriod;
	int maxRenderingPeriod;
	int maxFutureTime;
	WebVerifierCounters counters = new WebVerifierCounters();

	public WebVerifierSettings(WebInstanceInfo instInfo) {
		init(instInfo);
	}

	// splits a comma separated registry value, null stays null
	private String[] initStringArray(String delimitedString) {
		if (delimitedString == null) {
			return null;
		}
		return delimitedString.split(",");
	}

	public void init(WebInstanceInfo instInfo) {
		Registry reg = instInfo.getRegistry();
		// A single backslash separates registry path levels, e.g.
		// "web-collector\verify\server-side\max-server-period".
		String sep = "\\";
		String regPathCommon = "web-collector" + sep + "verify" + sep;
		String regPathServer = "web-collector" + sep + "verify" + sep + "server-side" + sep;
		String regPathClient = "web-collector" + sep + "verify" + sep + "client-side" + sep;
		
		// Each numeric registry value is narrowed to int by the cast.
		maxServerPeriod = (int) reg.getNumber(regPathServer + "max-server-period", Constants.DEFAULT_MAX_SERVER_PERIOD);
		maxFutureTime = (int) reg.getNumber(regPathServer + "max-future-time", Constants.DEFAULT_MAX_FUTURE_TIME);
		emptyHTTPStatusAllowed = reg.getBool(regPathServer + "empty-http-status-allowed", true);
		fallbackHTTPStatus = (int) reg.getNumber(regPathServer + "fallback-http-status", Constants.DEFAULT_FALLBACK_HTTP_STATUS);
		minValidHTTPStatus = (int) reg.getNumber(regPathServer + "min-http-status", Constants.DEFAULT_MIN_HTTP_STATUS);
		maxValidHTTPStatus = (int) reg.getNumber(regPathServer + "max-http-status", Constants.DEFAULT_MAX_HTTP_STATUS);
		emptyProtocolAllowed = reg.getBool(regPathServer + "empty-protocol-allowed", true);
		maxProtocolLength = (int) reg.getNumber(regPathServer + "max-protocol-length", Constants.DEFAULT_MAX_PROTOCOL_LENGTH);
		allowedProtocols = initStringArray(reg.getString(regPathServer + "allowed-protocols", null));
		emptyHTTPMethodAllowed = reg.getBool(regPathServer + "empty-http-method-allowed", true);
		// No default: stays null unless configured.
		fallbackHTTPMethod = reg.getString(regPathServer + "fallback-http-method", null);
		// Split at commas without trimming, so a configured "GET, POST" yields " POST" with a
		// leading space.
		allowedHTTPMethods = initStringArray(reg.getString(regPathServer + "allowed-http-methods",
				"GET,POST,OPTIONS,HEAD,PUT,DELETE,TRACE,CONNECT"));
		// Length limits are read from the common path rather than server-side or client-side.
		maxUserAgentLength = (int) reg.getNumber(regPathCommon + "max-user-agent-length", Constants.DEFAULT_MAX_USER_AGENT_LENGTH);
		maxUserDefinedLength = (int) reg.getNumber(regPathCommon + "max-user-defined-length", Constants.DEFAULT_MAX_USER_DEFINED_LENGTH);
		maxURLAndParamsLength = (int) reg.getNumber(regPathCommon + "max-url-and-params-length", Constants.DEFAULT_MAX_URL_AND_PARAMS_LENGTH);
		maxTextPeriod = (int) reg.getNumber(regPathClient + "max-text-period", Constants.DEFAULT_MAX_TEXT_PERIOD);
		maxRenderingPeriod = (int) reg.getNumber(regPathClient + "max-rendering-period", Constants.DEFAULT_MAX_RENDERING_PERIOD);
	}

	public int getMaxURLAndParamsLength() {
		return maxURLAndParamsLength;
	}

	/**
	 * Overrides the registry value only until the next init call.
	 */
	public void setMaxURLAndParamsLength(int maxURLAndParamsLength) {
		this.maxURLAndParamsLength = maxURLAndParamsLength;
	}

	public WebVerifierCounters getCounters() {
		return counters;
	}
}
