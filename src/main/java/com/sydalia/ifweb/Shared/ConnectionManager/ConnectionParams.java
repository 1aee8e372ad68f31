/*
 * Holds one candidate endpoint: address, port, site path, optional host header and SSL flag. It
 * builds the endpoint's base URL and saves or loads it as a single space-separated line, so
 * ConnectionManager can retry the last endpoint that worked.
 */
package com.sydalia.ifweb.Shared.ConnectionManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class ConnectionParams
{
	private String sIP;
	private String sPort;
	private String sHostHeader;
	private String sSiteName;
	private boolean bUseSSL;
	SSLProperties sslProperties;
	AuthProperties authProperties;
	static final String FIELD_DELIM = " ";
	static final String EMPTY_FIELD = "-";
	static final String PROTOCOL_HTTP = "http";
	static final String PROTOCOL_HTTPS = "https";

	public ConnectionParams(String sIP, String sPort, String sSiteName, String sHostHeader, boolean bUseSSL)
	{
		this.sIP = sIP;
		this.sPort = sPort;
		this.sHostHeader = sHostHeader;
		this.sSiteName = formatSiteName(sSiteName);
		this.bUseSSL = bUseSSL;
	}
	
	/**
	 * A null or empty site becomes "/"; any other is trimmed and given a leading slash, so " shop"
	 * becomes "/shop".
	 */
	private String formatSiteName(String sSiteName)
	{
		if(sSiteName == null || sSiteName.length() == 0)
		{
			return "/";
		}
		if(!sSiteName.trim().startsWith("/"))
		{
			return "/" + sSiteName.trim();
		}
		else
		{
			return sSiteName.trim();
		}
	}

	 /**
	  * Reads only the first line. A first token of "https" sets SSL, and then come address, port,
	  * site and host header, where "-" means none; any further tokens are ignored. A missing file
	  * or a short line throws.
	  */
	 public ConnectionParams(String sFileName) throws Exception
	{
		FileReader fileReader;
		BufferedReader bufferedReader;
		String line;

		fileReader = new FileReader(sFileName);
		bufferedReader = new BufferedReader(fileReader);
		line = bufferedReader.readLine();

		StringTokenizer st = new StringTokenizer(line, FIELD_DELIM);
		bUseSSL = st.nextToken().equalsIgnoreCase(PROTOCOL_HTTPS);
		sIP = st.nextToken();
		sPort = st.nextToken();
		sSiteName = st.nextToken();
		sHostHeader = st.nextToken();
		if (sHostHeader.equals(EMPTY_FIELD)) 
			sHostHeader = null;
		
		bufferedReader.close();
	}

	public void persist(String sFileName) throws Exception
	{
		FileWriter fw = new FileWriter(sFileName);
		String line = "";

		line += bUseSSL ? PROTOCOL_HTTPS : PROTOCOL_HTTP;
		line += FIELD_DELIM;
		line += sIP;
		line += FIELD_DELIM;
		line += sPort;
		line += FIELD_DELIM;
		line += sSiteName;
		line += FIELD_DELIM;
		line += sHostHeader == null || sHostHeader.length() == 0 ? EMPTY_FIELD : sHostHeader;
		line += FIELD_DELIM;
		line += toString();

		fw.write(line);
		fw.close();
	}

	public String getIP()
	{
		return sIP;
	}

	public String getPort()
	{
		return sPort;
	}
	
	public String getHostHeader()
	{
		return sHostHeader;
	}
	
	public String getSiteName()
	{
		return sSiteName;
	}
	
	public boolean shouldUseSSL()
	{
		return bUseSSL;
	}

	@Override
	public String toString()
	{
		String host = sHostHeader == null || sHostHeader.length() == 0 ? sIP : sHostHeader;
		String protocol = (bUseSSL ? PROTOCOL_HTTPS : PROTOCOL_HTTP);
		return protocol + "://" + host + ":" + sPort + sSiteName + "/";
	}
}
