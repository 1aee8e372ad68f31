/*
 * Parses a URL-style query string into message settings. Each setting is found by searching for
 * its "NAME=" key and taking the text up to the next '&'. Absent keys get the given defaults, and
 * a missing client product or process reads as "unknown".
 */
package com.sydalia.infra.communication.core.server;

import com.sydalia.shared.util.exception.PssInternalException;

public class QueryStringParms {
	private String msgCode;
	private int xmlLen;
	private boolean compressionOn;
	private boolean encryptionOn;
	private String targetServer;
	private String queryString;
	private int timeout;
	private String m_clientHost;
	private String m_clientProcess;
	private String m_clientProduct;
	private String m_cryptId;
	private String m_version;

	public QueryStringParms( String query) throws PssInternalException {
		queryString = query;
		msgCode = getQueryVar("MSGCODE=",null); // null means there is no default value
		xmlLen = getQueryVarInt("XMLLEN=",0);
		compressionOn = getQueryVarBool("COMPRESS=",false);
		encryptionOn = getQueryVarBool("CRYPT=",false);  
		targetServer = getQueryVar("TARGET=",null);
		timeout = getQueryVarInt("TIMEOUT=",0);
		m_clientHost = getQueryVar("CLIENT_IP=", null );
		m_clientProduct = getQueryVar("CLIENT_PRODUCT=", null );
		m_clientProcess = getQueryVar("CLIENT_PROCESS=", null );
		m_cryptId = getQueryVar("CRYPT_ID=", null );
		m_version = getQueryVar("VERSION=", "9.6.3.000" );
	}

	/**
	 * Uses the first match of the key anywhere in the string, found by plain substring search. A
	 * present but blank value returns null, not the default. For example, "MSGCODE=ab&XMLLEN=10"
	 * yields "10" for "XMLLEN=", and "MSGCODE=&X=1" yields null for "MSGCODE=".
	 */
	private String getQueryVar(String varName, String defaultVal) {
		int pos = queryString.indexOf(varName);
		if ( pos  == -1 ) 
			return defaultVal;
		String val = queryString.substring(pos+varName.length());	
		int end = val.indexOf('&');
		if ( end != -1 )
			val = val.substring(0, end);
		if ( val.trim().equals("") )
			val = null;
		return val;
	}

	/**
	 * The default passes through as text and is parsed back. A value that is not a decimal
	 * integer, including the null from a blank value, throws NumberFormatException.
	 */
	private int getQueryVarInt(String varName, int defaultVal) {
		String val = getQueryVar(varName,new Integer(defaultVal).toString());
		return new Integer(val).intValue();
	}

	/**
	 * The result is true only for "true" in any letter case; any other value, blank included,
	 * gives false.
	 */
	private boolean getQueryVarBool(String varName, boolean defaultVal) {
		String val = getQueryVar(varName,new Boolean(defaultVal).toString());
		return new Boolean(val).booleanValue();
		
	}

	public String getMsgCode() {
		return msgCode;
	}

	public int getXmlLen() {
		return xmlLen;
	}

	public boolean isCompressionOn() {
		return compressionOn;
	}

	public  boolean isEncryptionOn() {
		return encryptionOn;
	}

	public String  getTargetServer() {
		return targetServer;
	}

	public int  getTimeout() {
		return timeout;
	}

	public String getClientHost() {
		return m_clientHost;
	}

	public String getClientProduct() {
		if ( m_clientProduct == null )
			return "unknown";
		return m_clientProduct;
	}

	public String getClientProcess() {
		if ( m_clientProcess == null )
			return "unknown";
		return m_clientProcess;
	}

	public String getCryptId() {
		return m_cryptId;
	}

	public String getVersion() {
		return m_version;
	}

}
