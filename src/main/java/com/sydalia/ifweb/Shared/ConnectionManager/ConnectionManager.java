/*
 * Runs HTTP requests against a configured web instance by launching the psi_web_filter_connect
 * executable and returning its output. A request first retries the endpoint saved after the last
 * success. If that fails, it walks the instance registry's "network" entries, expanding "ALL" into
 * local addresses, and saves the first endpoint that answers. Each attempt builds a quoted command
 * line from ConnectionParams plus SSL, authentication and extra options read from the registry,
 * masks passwords for logging, splits the line into arguments and runs it. A process-wide
 * singleton holds the configuration manager, logger and reverse-SSL flag shared by all calls.
 */
package com.sydalia.ifweb.Shared.ConnectionManager;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.Constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;

public class ConnectionManager
{
	/**
	 * Single shared instance, created and updated only inside the synchronized getInstance.
	 */
	private static ConnectionManager		me;
	private BasicConfigurationManager		confManager;

	public static class ConnectionException extends Exception
	{
		private static final long	serialVersionUID	= 1L;

		public ConnectionException(String message)
		{
			super(message);
		}

		public ConnectionException(Throwable cause)
		{
			super(cause);
		}
	}

	/**
	 * Created by setLogger through init; methods that log rely on getInstance having run init
	 * first.
	 */
	private AppLogger							logger							= null;
	private static final String					LAST_SUCCESS_CONNECTION_FILE_NAME	= "conn.txt";
	/**
	 * Caps how many distinct failures findConnectionParamsAndConnect keeps for the final log
	 * message; failures past the cap are only logged at fine level.
	 */
	private static final int					MAX_DOMAINS_TO_REPORT_ON_ERROR		= 5;
	boolean										bAlreadyInit						= false;
	/**
	 * When set, inverts the ssl flag of every registry network entry during a scan; the saved
	 * last-success endpoint is used as stored.
	 */
	private boolean 							bReverseSSL;
	final static String							HTTP_STATUS_OK					= "200";


	/**
	 * Creates the singleton on first use and reloads the configuration manager whenever it is
	 * missing or reports itself invalid, so a later call can pick up a new configuration; init
	 * runs on every call but does its work only once.
	 */
	public synchronized static ConnectionManager getInstance() throws Exception
	{
		if (me == null)
		{
			me = new ConnectionManager();
		}
		if (me.confManager == null || !me.confManager.isValid())
		{
			me.confManager = BasicConfigurationManager.getConfManagerInstance();
		}
		me.init();

		return me;
	}

	private ConnectionManager()
	{
	}

	/**
	 * Returns true on every call; the logger is set up only on the first call or after refreshConf
	 * clears the flag.
	 */
	public boolean init() throws Exception
	{
		if (bAlreadyInit)
			return true;
		setLogger();
		bAlreadyInit = true;
		return bAlreadyInit;
	}

	/**
	 * Example: instance name "main" gives the backup directory string followed directly by
	 * "main_conn.txt", so each instance has its own file.
	 */
	private String getConnectionFilePath(long nInstanceID)
	{
		String sInstanceName = confManager.instances().getNameByID(nInstanceID);
		return BasicConfigurationManager.getBackupDir() + sInstanceName + "_" + LAST_SUCCESS_CONNECTION_FILE_NAME;
	}

	/**
	 * Any read or parse failure, including a missing file before the first success, is logged at
	 * fine level and becomes null, which sends connectServer straight to the registry scan.
	 */
	private ConnectionParams getLastSuccessfullConnectionParams(long nInstanceID)
	{
		ConnectionParams connParams;
		try
		{
			connParams = new ConnectionParams(getConnectionFilePath(nInstanceID));
		}
		catch (Exception ex)
		{
			logger.fine(ex);
			return null;
		}
		return connParams;
	}

	private void setLastSuccessfullConnectionParams(long nInstanceID, ConnectionParams connParams)
	{
		try
		{
			connParams.persist(getConnectionFilePath(nInstanceID));
		}
		catch (Exception ex)
		{
			logger.fine(ex);
			// can't write to file - not fatal,
			// it only means that next time we will have
			// to search again for a connection params set that works
		}
	}

	/**
	 * The base is trimmed only when it ends with '/' and the URI starts with '/', to avoid a
	 * doubled slash; the query string is added after '?' only when it is non-empty.
	 */
	public static String getFullURLAsString(String connParamsString, String sURI, String sQueryString)
	{
		if(connParamsString.endsWith("/") && sURI.startsWith("/"))
		{
			connParamsString = E2EUtils.trim(connParamsString, '/');
		}
		String sFullURL = connParamsString + sURI;
		if (sQueryString != null && sQueryString.length() > 0)
			sFullURL += "?" + sQueryString;
		return sFullURL;
	}
	
	public static String getFullURLAsString(ConnectionParams connParams, String sURI, String sQueryString)
	{
		return getFullURLAsString(connParams.toString(), sURI, sQueryString);
	}

	/**
	 * Returns the raw output of the first attempt that succeeds. Throws ConnectionException only
	 * when both the saved endpoint and every registry endpoint fail, after logging all collected
	 * errors at info level.
	 */
	public String connectServer(long nInstanceID, String sURI, String sParams) throws Exception
	{
		WebInstanceInfo instInfo = (WebInstanceInfo) confManager.instances().getByID(nInstanceID);

		// will contain a list of connections, and the errors that occurred when trying to connect
		// to keep as log if failed to connect
		ArrayList<ConnectionError> errorsForLog = new ArrayList<ConnectionError>();
		ConnectionParams lastConnParams = getLastSuccessfullConnectionParams(nInstanceID);
		// see whether we can use the last successfull connection that was established
		if (lastConnParams != null)
		{
			try
			{
				return connectByParams(lastConnParams, instInfo, sURI, sParams);
			}
			catch (ConnectionException ex)
			{
				// The saved endpoint's failure is kept so it appears in the final log, and the
				// scan then runs.
				errorsForLog.add(new ConnectionError(lastConnParams, sURI, sParams, ex.getMessage()));
				logger.fine(ex.getMessage());
			}
		}
		String sResponse = null;
		try
		{
			sResponse = findConnectionParamsAndConnect(instInfo, sURI, sParams, errorsForLog);
		}
		catch (ConnectionException ex)
		{
			// if we got here, there's no way to connect to the server
			logger.info("6551018", "failed to connect", errorsForLog.toString());
			throw ex;
		}

		return sResponse;
	}
		
	/**
	 * Tries exactly one endpoint built from the arguments, with no registry SSL, authentication or
	 * extra options because instInfo is null. Returns null instead of throwing when it fails, and
	 * saves nothing as the last success.
	 */
	public String connectServer(String sHost, String sPort, String sSiteName, String sHostHeader, boolean bSSL, String sURI, String sParams) throws IOException, ConnectionException
	{
		ConnectionParams connParams = new ConnectionParams(sHost, sPort, sSiteName, sHostHeader, bSSL);
		ConnectionError errorForLog;
		try
		{
			return connectByParams(connParams, null, sURI, sParams);
		}
		catch (ConnectionException ex)
		{
			errorForLog = new ConnectionError(connParams, sURI, sParams, ex.getMessage());
			logger.info("6551018", "failed to connect", errorForLog.toString());
			return null;
		}
	}
	
	/**
	 * Scans the children of the registry "network" element in order; each child needs "ip" and
	 * "port" children, while "host-header" and "ssl" are optional. Every endpoint shares the
	 * instance-wide site name. The first endpoint that answers is saved to the connection file and
	 * its output is returned.
	 */
	private String findConnectionParamsAndConnect(WebInstanceInfo instInfo, String sURI, String sParams, ArrayList <ConnectionError> errorsForLog) throws Exception
	{
		ConnectionParams connParams = null;
		String sHostHeader = null;
		boolean bUseSSL = false;
		String sResponse = null;
		String[] arrLocalIPs = null;

		Element eNet = instInfo.getRegistry().getElement("network");
		List<?> listConnections = eNet.getChildren();

		// An empty list is only logged; the loop then does nothing and the method falls through to
		// the ConnectionException.
		if ((listConnections == null) || (listConnections.size() == 0))
		{
			logger.severe(new Exception("listConnections == null || listConnections.size()"));
		}

		// get the site name
		String sSiteName = instInfo.getRegistry().getString("general\\connection-params\\site-name", null);

		for (int i = 0; i < listConnections.size(); i++)
		{
			Element eConnection = (Element) listConnections.get(i);
			String sIP = eConnection.getChild("ip").getValue();
			String sPort = eConnection.getChild("port").getValue();

			sHostHeader = null;
			Element eHostHeader = eConnection.getChild("host-header");
			if (eHostHeader != null)
			{
				sHostHeader = eHostHeader.getValue();
			}
			// Reset for every entry so an SSL flag from an earlier entry does not carry over; the
			// host header is reset the same way.
			bUseSSL = false;
			Element eSSL = eConnection.getChild("ssl");
			if (eSSL != null && eSSL.getValue() != null && eSSL.getValue().equalsIgnoreCase("true"))
			{
				bUseSSL = true;
			}
			
			// Example: an entry with ssl "true" and reverse SSL set gives a plain HTTP attempt,
			// and an entry with no ssl element gives HTTPS.
			if(bReverseSSL)
			{
				bUseSSL = !bUseSSL;
			}

			String[] arrIPsToConnect = null;
			if (sIP.equalsIgnoreCase("ALL"))
			{
				// The local address list comes from running an external script, so it is fetched
				// once per scan and reused by every "ALL" entry.
				if (arrLocalIPs == null)
					arrLocalIPs = getIPList(instInfo.getServerName());

				arrIPsToConnect = arrLocalIPs;
			}
			else
			{
				arrIPsToConnect = new String[] { sIP };
			}

			// loop all IPs to connect
			for (int m = 0; m < arrIPsToConnect.length; m++)
			{
				connParams = new ConnectionParams(arrIPsToConnect[m], sPort, sSiteName, sHostHeader, bUseSSL);
				try
				{
					sResponse = connectByParams(connParams, instInfo, sURI, sParams);
				}
				catch (ConnectionException ex)
				{
					// Errors are deduplicated by endpoint URL through ConnectionError.equals, so
					// the saved endpoint's earlier failure is not recorded twice.
					if (errorsForLog.size() < MAX_DOMAINS_TO_REPORT_ON_ERROR)
					{
						ConnectionError connError = new ConnectionError(connParams, sURI, sParams, ex.getMessage());
						if (!errorsForLog.contains(connError))
						{
							errorsForLog.add(connError);
						}
					}
					logger.fine(ex.getMessage());
					continue;
				}
				logger.fine("connection established with '" + getFullURLAsString(connParams, sURI, sParams) + "'");
				// Saved before returning, so the next connectServer call tries this endpoint
				// first.
				setLastSuccessfullConnectionParams(instInfo.getInstanceID(), connParams);
				return sResponse;
			}
		}

		throw new ConnectionException("Failed to connect to instance '" + instInfo.getInstanceName() + "' with all IPs and ports");
	}

	/**
	 * Registry SSL, authentication and extra options are read only when instInfo is given. Throws
	 * ConnectionException on an I/O failure while running the process, on empty output, or on
	 * output starting with the tool's error prefix. Any other output is returned unchanged.
	 */
	private String connectByParams(ConnectionParams connParams, WebInstanceInfo instInfo, String sURI, String sParams) throws ConnectionException
	{
		SSLProperties sslProperties = null;
		AuthProperties authProperties = null;
		String extConnCmdLine = null;

		if (instInfo != null)
		{
			sslProperties = getSSLProperties(instInfo);
			authProperties = getAuthProperties(instInfo);
			extConnCmdLine= getExtConnCmdLine(instInfo);
		}

		// Spaces in the URI are encoded as %20 before it is placed on the command line.
		String sCommand = ConnectionManager.constructFilterConnectCommandLine(connParams, sURI.replaceAll(" ", "%20"), sParams, sslProperties, authProperties, extConnCmdLine);
		logger.fine("executing psi_web_filter_connect, command line : " + maskPasswords(sCommand));
		// The line is split on spaces except inside double quotes, so quoted values keep their
		// spaces and lose their quotes.
		String[] vCmdLine = TokenizeString(sCommand);
		StringBuilder sblResponse = new StringBuilder();

		try
		{
			E2EUtils.runCommandLine(vCmdLine, null, sblResponse, logger);
		}
		catch (IOException e)
		{
			throw new ConnectionException(e);
		}

		String stream = sblResponse.toString();

		if (stream == null || stream.length() == 0)
			throw new ConnectionException("psi_web_filter_connect returned empty response.");
		else
		{
			if (stream.startsWith("psi_web_filter_connect error"))
			{
				stream = E2EUtils.trim(stream, '\n');
				// Newlines inside the error text become " - ", so the exception message stays on
				// one log line.
				stream = stream.replaceAll("\\n", " - ");
				throw new ConnectionException(stream);
			}
			else
			{
				logger.fine("response is: '" + stream + "'");
				return stream;
			}
		}
	}

	/**
	 * Replaces the quoted value after -authpass, -pass or -prvkeypass with "****"; for example,
	 * -pass "abc" becomes -pass "****". This matches because both parameter builders always quote
	 * those values.
	 */
	private static String maskPasswords(String sCommand)
	{
		// hide password values before the command line reaches the log
		return sCommand.replaceAll("(-(?:authpass|pass|prvkeypass) )\"[^\"]*\"", "$1\"****\"");
	}

	/**
	 * Each present value adds a leading space and a quoted flag pair; a null value drops its flag,
	 * and a blank domain is dropped too. The caller adds one more space, which the tokenizer
	 * skips. Example: user "u" and method "NTLM" give ' -authuser "u" -authmethod "ntlm"'.
	 */
	private static String constructAuthParmList(AuthProperties authProperties)
	{
		String sAuthParmList = "";

		String sUser = authProperties.getUser();
		String sPass = authProperties.getPass();
		String sDomain = authProperties.getDomain();
		String sMethod = authProperties.getMethod();

		if (sUser != null)
		{
			sAuthParmList += " -authuser " + '"' + sUser + '"';
		}
		if (sPass != null)
		{
			sAuthParmList += " -authpass " + '"' + sPass + '"';
		}
		if (sDomain != null && sDomain.trim().length() > 0)
		{
			sAuthParmList += " -authdomain " + '"' + sDomain + '"';
		}
		if (sMethod != null)
		{
			// make sure that the method appears lowercase
			sAuthParmList += " -authmethod " + '"' + sMethod.toLowerCase() + '"';
		}
		
		return sAuthParmList;
	}

	/**
	 * Always starts with "-ssl", and with no SSL properties that flag is sent alone. Certificate
	 * and key options are added only when the client certificate is enabled, and each only when
	 * its value is non-null.
	 */
	private static String constructOpenSSLParmList(SSLProperties sslProperties)
	{
		String sSSLParmList = "-ssl";

		if( sslProperties == null)
		{
			//no SSL params are known, just pass the SSL parm to the filter connect
			return sSSLParmList;
		}
		
		boolean bUseClientCert = sslProperties.shouldUseSSLClientCert();
		String sCipherList = sslProperties.getSSLCipherList();
		String sLogF = sslProperties.getSSLLogFileName(); 
		String sCertPath = sslProperties.getSSLCertPath();
		String sCertPass = sslProperties.getSSLCertPass();
		String sKeyPath = sslProperties.getSSLKeyPath();
		String sKeyPass = sslProperties.getSSLKeyPass();

		if (null != sCipherList)
		{
			sSSLParmList += " -addcipher " + '"' + sCipherList + '"';
		}
		if (null != sLogF)
		{
			sSSLParmList += " -sslerrlogf " + '"' + sLogF + '"';
		}
		if (bUseClientCert)
		{
			if (null != sCertPath)
			{
				sSSLParmList += " -cert " + '"' + sCertPath + '"';
			}
			if (null != sCertPass)
			{
				sSSLParmList += " -pass " + '"' + sCertPass + '"';
			}
			if (null != sKeyPath)
			{
				sSSLParmList += " -prvkey " + '"' + sKeyPath + '"';
			}
			if (null != sKeyPass)
			{
				sSSLParmList += " -prvkeypass " + '"' + sKeyPass + '"';
			}
		}
		return sSSLParmList;
	}

	/**
	 * Argument order is: executable, quoted -ip, unquoted -port, optional -host, SSL options when
	 * the endpoint uses SSL, authentication options, the raw extra command line, and finally -uri
	 * with the query string inside the same quotes. Example: IP "web1", port 80, site "/", URI "a"
	 * and params "x=1" give '<exec> -ip "web1" -port 80 -uri "/a?x=1"'.
	 */
	private static String constructFilterConnectCommandLine(ConnectionParams connParams, String sURI, String sParams, SSLProperties sslProperties, AuthProperties authProperties, String extCmdLine)
	{
		StringBuilder sblCommand = new StringBuilder(100);

		String sIP = connParams.getIP();
		String sPort = connParams.getPort();
		String sHostHeader = connParams.getHostHeader();
		String sSiteName = connParams.getSiteName();

		// use the filter-connect under I3_ROOT when it is set, else the default path
		String exec = null;
		String i3root = System.getenv("I3_ROOT");
		if( i3root != null ) 
			exec = new File(i3root, Constants.PSI_WEB_FILTER_CONNECT_PATH).getAbsolutePath();
		else 
			exec = Constants.PSI_WEB_FILTER_CONNECT_PATH;
		sblCommand.append(exec);

		sblCommand.append(" -ip " + '"' + sIP + '"');
		sblCommand.append(" -port " + sPort);
		
		if (sHostHeader != null && !sHostHeader.equals(""))
		{
			sblCommand.append(" -host " + '"' + sHostHeader + '"');
		}
		
		// The SSL options come from the instance registry even when this endpoint's SSL flag came
		// from its network entry or was flipped by reverse SSL.
		if (connParams.shouldUseSSL())
		{
			sblCommand.append(' ');
			sblCommand.append(constructOpenSSLParmList(sslProperties));
		}
		
		if (authProperties != null)
		{
			sblCommand.append(' ');
			sblCommand.append(constructAuthParmList(authProperties));
		}
		
		 // The extra line is appended unquoted, so the tokenizer splits it on spaces like the
		 // rest.
		 if (null != extCmdLine)
		 {
		 	sblCommand.append(' ');
		 	sblCommand.append(extCmdLine);
		 }
		
		sURI = constructURI(sSiteName, sURI);

		sblCommand.append(" -uri " + '"' + sURI);
		// A blank query string is dropped; any other is appended untrimmed.
		if (sParams != null && !"".equals(sParams.trim()))
		{
			sblCommand.append('?' + sParams);
		}
		sblCommand.append('"');
		return sblCommand.toString();
	}
	
	/**
	 * Builds the path sent with -uri: a null URI becomes "/", and any other URI is trimmed of '/'
	 * and given one leading slash. A null or "/" site name adds nothing, and "/" is what
	 * ConnectionParams stores for an unset site. Example: site "shop" and URI "page" give
	 * "/shop/page".
	 */
	private static String constructURI(String siteName, String sURI)
	{
		//get the uri
		if(sURI != null)
		{
			 sURI = E2EUtils.trim(sURI, '/');
			 sURI = '/' + sURI;
		}
		else 
		{
			sURI = "/";
		}
		
		if( siteName == null || siteName.equals("/"))
		{
			return sURI;
		}
		
		//prepend '/' to the site name if it isn't there
		siteName = E2EUtils.trim(siteName, '/');
		siteName = '/' + siteName;
		
		//concat them
		return siteName + sURI;
	}

	/**
	 * Splits a command line into process arguments. A run of non-space characters forms one token,
	 * and text between double quotes forms one token with the quotes removed and the spaces kept,
	 * so "" gives an empty argument. A quote inside a value cannot be escaped. Example: 'run -x "a
	 * b" -y ""' gives run, -x, a b, -y and an empty string. Returns null when the input holds no
	 * tokens.
	 */
	private static String[] TokenizeString(String str)
	{
		Vector<String> vec = new Vector<String>();
		int i, len, strSize;
		i = len = 0;
		strSize = str.length();
		while (i < strSize)
		{
			if (' ' != str.charAt(i))
			{
				if ('"' == str.charAt(i))		// case "string in quotes "
				{
					len = 0;
					i++;
					while ((i < strSize) && ('"' != str.charAt(i)))
					{
						i++;
						len++;
					}
					if (0 == len)
					{
						vec.add("");		// this is an empty string "" as parameter
					}
					else
					{
						vec.add(str.substring(i - len, i));
					}
				}
				else			// case non quotes string
				{
					len = 1;
					i++;
					while ((i < strSize) && (' ' != str.charAt(i)))
					{
						i++;
						len++;
					}
					vec.add(str.substring(i - len, i));
				}
			}
			// step past the space, or the closing quote / separator after a token
			i++;
		}
		if (0 == vec.size())
		{
			return null;
		}
		String[] vString = new String[vec.size()];
		for (i = 0; i < vec.size(); i++)
		{
			vString[i] = vec.elementAt(i);
		}
		return vString;
	}

	private String[] getIPList(String sServerName) throws IOException
	{
		String[] ipArray = null;
		Vector<String> vecIP = new Vector<String>();
		String command = Constants.I4W_BIN_DIR;
		if (Constants.IS_OS_WINDOWS)
		{
			command += "iplist.bat";
		}
		else
		{
			command += "ifc.sh";
		}

		// run the command line.
		String output = E2EUtils.runCommandLine(command);

		// add the ip's
		StringTokenizer stkIp = new StringTokenizer(output, "\n");
		while (stkIp.hasMoreTokens())
		{
			String ip = stkIp.nextToken();
			ip = ip.trim();
			if (ip.equalsIgnoreCase("0.0.0.0") || ip.equalsIgnoreCase("127.0.0.1"))
			{
				continue;
			}
			else if (ip.equalsIgnoreCase("END"))
			{
				break;
			}
			
			vecIP.add(ip);
		}

		// now add the server name and localhost
		vecIP.add(0, sServerName);
		vecIP.add(0, "localhost");
		vecIP.add(0, "127.0.0.1");

		int size = vecIP.size();
		ipArray = new String[size];
		for (int count = 0; count < vecIP.size(); count++)
		{
			ipArray[count] = vecIP.elementAt(count);
		}
		return ipArray;
	}

	/**
	 * Returns null unless the registry's use-ssl is true; a null result makes the command carry a
	 * bare -ssl. Client certificate paths and passwords are read only when use-client-certificate
	 * is set; otherwise they stay null and are left off the command.
	 */
	private SSLProperties getSSLProperties(WebInstanceInfo instInfo)
	{
		String regSep = "\\";
		String regPath = "general" + regSep + "connection-params" + regSep + "ssl" + regSep;
		String clientCertPath = null;
		String clientCertPassword = null;
		String clientCertKeyPath = null;
		String clientCertKeyPassword = null;
		boolean useSSL = instInfo.getRegistry().getBool(regPath + "use-ssl", false);
		
		if(!useSSL)
			return null;
		String cipherListStr = instInfo.getRegistry().getString(regPath + "cipher-list", null);
		String logFileName = instInfo.getRegistry().getString(regPath + "log-file", null);
		boolean useClientCert = instInfo.getRegistry().getBool(regPath + "use-client-certificate", false);
		
		if (useClientCert)
		{
			regPath = regPath + "client-certificate" + regSep;
			clientCertPath = instInfo.getRegistry().getString(regPath + "path", null);
			clientCertPassword = instInfo.getRegistry().getString(regPath + "password", null);
			clientCertKeyPath = instInfo.getRegistry().getString(regPath + "key-path", null);
			clientCertKeyPassword = instInfo.getRegistry().getString(regPath + "key-password", null);
		}

		return new SSLProperties(useClientCert, logFileName, cipherListStr, clientCertPath, clientCertPassword, clientCertKeyPath, clientCertKeyPassword);
	}
	
	/**
	 * Returns null unless use-user-authentication is true; each of the four values may be null,
	 * and constructAuthParmList skips null ones.
	 */
	private AuthProperties getAuthProperties(WebInstanceInfo instInfo)
	{
		String regSep = "\\";
		String regPath = "general" + regSep + "connection-params" + regSep + "user-authentication" + regSep;
		boolean useUserAuth = instInfo.getRegistry().getBool(regPath + "use-user-authentication", false);
		
		if (!useUserAuth ) return null;
		String userName = instInfo.getRegistry().getString(regPath + "user", null);
		String password = instInfo.getRegistry().getString(regPath + "password", null);
		String domain = instInfo.getRegistry().getString(regPath + "domain", null);
		String method = instInfo.getRegistry().getString(regPath + "method", null);
		
		return new AuthProperties(userName, password, domain, method);
	}
	
	private String getExtConnCmdLine(WebInstanceInfo instInfo)
	{
		String regPath = "general" + "\\" + "connection-params" + "\\" + "filter-connect-ext-cmd-line";
		// The text is appended to the command verbatim; null, the default passed here, means
		// nothing is appended.
		return instInfo.getRegistry().getString(regPath, null);
	}
	
	public String getLastConnectionAsString(long nInstanceID)
	{
		ConnectionParams lastConnParams = getLastSuccessfullConnectionParams(nInstanceID);
		return lastConnParams.toString();
	}
	
	public void setLogger()
	{
		if (logger == null)
			logger = new AppLogger("connection");
	}
	
	/**
	 * Clears the init flag and runs init again; setLogger keeps an existing logger, and the
	 * configuration manager is reloaded only in getInstance.
	 */
	public void refreshConf()
		throws Exception
	{
		bAlreadyInit=false;
		init();
	}
	
	/**
	 * Pairs one failed endpoint with its request and error message for the final log.
	 */
	private static class ConnectionError
	{
		ConnectionParams params;
		String			errorMessage;
		String			sURI;
		String			sURIParams;

		public ConnectionError(ConnectionParams params, String sURI, String sURIParams, String errorMessage)
		{
			this.params = params;
			this.errorMessage = errorMessage;
			this.sURI = sURI;
			this.sURIParams = sURIParams;
		}

		@Override
		public String toString()
		{
			String connectionString = ConnectionManager.getFullURLAsString(params, sURI, sURIParams);
			// The leading line separator puts each error on its own line when the error list is
			// printed.
			return Constants.NEW_LINE_STR + connectionString + " : " + errorMessage;
		}

		@Override
		public boolean equals(Object other)
		{
			// Two errors are equal when their endpoints give the same base URL, whatever the
			// message or URI.
			return params.toString().equals(((ConnectionError) other).params.toString());
		}
	}

	/**
	 * Affects only scans that start after the call.
	 */
	public void setReverseSSL(boolean bReverseSSL)
	{
		this.bReverseSSL = bReverseSSL;
	}
}
