/*
 * Holds the SSL settings for a connection as a value object with no setters: the constructor takes
 * the client-cert flag and six strings, and each getter returns one of them. A string argument
 * that is null or empty is stored as null, so a caller only needs a null check to tell whether a
 * setting was given.
 */
package com.sydalia.ifweb.Shared.ConnectionManager;

import java.io.Serializable;

/**
 * This class is used to store ssl and its properties for connection to web app. getters fetch different properties.
 * 
 */
public class SSLProperties implements Serializable
{
	private static final long serialVersionUID = 1L;
	// use SSL
	boolean bUseSSL = false;
	// use Client Cert
	boolean bUseClientCert = false;
	// SSL log file name
	String sLogF = null;
	String sCipherList = null;
	String sCertPath = null;
	String sCertPass = null;
	String sKeyPath = null;
	String sKeyPass = null;
		
	public SSLProperties(boolean bUseClientCert, String sLogF, String sCipherList, String sCertPath,String sCertPass,String sKeyPath,String sKeyPass)
	{
		this.bUseClientCert = bUseClientCert;
		if ((sLogF != null) && (!sLogF.equals("")))
			this.sLogF = sLogF;
		
		if ((sCipherList != null) && (!sCipherList.equals("")))
			this.sCipherList = sCipherList;
		
		if ((sCertPath != null) && (!sCertPath.equals("")))
			this.sCertPath = sCertPath;
		
		if ((sCertPass != null) && (!sCertPass.equals("")))
			this.sCertPass = sCertPass;
		
		if ((sKeyPath != null) && (!sKeyPath.equals("")))
			this.sKeyPath = sKeyPath;
		
		if ((sKeyPass != null) && (!sKeyPass.equals("")))
			this.sKeyPass = sKeyPass;
	}
	
	
	/**
	 * Returns bUseSSL, which no constructor argument sets, so it keeps its field default of false
	 * unless code in this package assigns it.
	 */
	public boolean shouldUseSSL()
	{
		return bUseSSL;
	}
	
	public boolean shouldUseSSLClientCert()
	{
		return bUseClientCert;
	}
		
	public String getSSLLogFileName()
	{
		return sLogF;
	}
	
	public String getSSLCipherList()
	{
		return sCipherList;
	}
	
	public String getSSLCertPath()
	{
		return sCertPath;
	}
	
	public String getSSLCertPass()
	{
		return sCertPass;
	}
	
	public String getSSLKeyPath()
	{
		return sKeyPath;
	}

	public String getSSLKeyPass()
	{
		return sKeyPass;
	}

	
}
