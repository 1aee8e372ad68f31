/*
 * Sends a request, identified by a service id, either over HTTP to a host and port or to a
 * MessageRunnerThread in this JVM through a pipe. Constructors fix the first host, port, alias and
 * product, and setters adjust encryption, timeouts, locality and routing flags before
 * sendAndReceive runs. sendAndReceive first rewrites the alias into a concrete host, port, product
 * and remaining alias, then builds the action message used in errors. It then serializes the XML
 * and takes either the local path or the connect, send and receive path. Both paths end in
 * prepareResult, which wraps the response stream and the returned XML length in a ClientData.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CachedParameters;
import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.infra.communication.core.ProxyServersBelonging;
import com.sydalia.infra.communication.core.RelayAliasTranslator;
import com.sydalia.infra.communication.core.client.ClientSettings;
import com.sydalia.infra.communication.core.client.Connector;
import com.sydalia.infra.communication.core.client.JoinedXmlInputStream;
import com.sydalia.infra.communication.core.server.MessageRunnerThread;
import com.sydalia.infra.communication.core.server.QueryStringParms;
import com.sydalia.infra.communication.core.streams.CommunicationInputStream;
import com.sydalia.infra.communication.core.streams.CommunicationOutputStream;
import com.sydalia.infra.communication.core.streams.ExceptionHandlingInputStream;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.types.ProductCodeInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.jdom.output.Format;

public class ClientRequestor
{
	/**
	 * Must be non-null by the end of initCommon; sent as MSGCODE in both the HTTP and the local
	 * query parameters.
	 */
	private    String                      m_serviceId;
	private    String                      m_serverFullName;
	private int                            m_port;
	/**
	 * An empty string means no target alias; the routing methods replace it, strip leading
	 * segments from it, or clear it.
	 */
	private String                         m_alias = "";
	/**
	 * When non-empty, connect appends it to the URL path and isLocalRequired refuses local
	 * execution.
	 */
	private String                         productCode = "";
	/**
	 * When true, isLocal reports local for any host and port, and the action message omits the
	 * host details.
	 */
	private boolean                        m_forceLocal = false;
	/**
	 * Set by localRun so that getReturnedXmlLen asks the runner thread instead of reading an HTTP
	 * header.
	 */
	private boolean                        m_local = false;
	/**
	 * Milliseconds; the default of 3600000 is one hour. It is sent as TIMEOUT, passed to Connector
	 * and used by the local pipe and runner.
	 */
	private int                            m_timeout = 3600000;
	private int                            returnedXmlLen;
	private InputStream                    m_response;
	private PortsData                      m_ports;
	private MessageRunnerThread            runner;
	private Connector                        m_url;
	/**
	 * Static, so it is shared by all instances; the most recent checkTraceFlag call decides
	 * tracing for every later local run.
	 */
	private static   boolean                      traceOn = false;
	/**
	 * Error context for wrapped exceptions; isLocalRequired appends " in local jvm invoke" to it
	 * when it chooses the local path.
	 */
	private String                         m_actionMessage;
	private Thread                         pipeWriteSide = null;
	private boolean                        m_encrypt = true;
	private boolean m_disableTrace = false;
	private boolean m_installKeyMode = false;
	private	boolean								m_direct = true;
	/**
	 * Static cache for directDisabled; null until the first check, then fixed for as long as the
	 * class stays loaded.
	 */
	private static Boolean								m_directDisabled= null;
	private String m_encryptionFolder = null;
	/**
	 * Null means the total length is unknown; otherwise sendAndReceiveWrapped adds each serialized
	 * XML byte length to it.
	 */
	private Integer m_dataLength = null;
	private int m_connectTimeOut;
	
	
	
	/**
	 * On the main thread the request targets the "/main" alias. Elsewhere it goes to the local
	 * bind address with forced local execution when inside I3FP, and to the I3FP server address
	 * and port otherwise.
	 */
	public ClientRequestor(String a_serviceId) throws PssInternalException
	{
		try
		{
			if (MainThread.isMainThread())
			{
				initializeWithAlias(a_serviceId, "/main");
				initCommon();
				// Returning here skips the non-main setup below; any failure in this branch,
				// including a null service id caught from initCommon, surfaces as InfraException.
				return;
			}
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error initialize for main alias");
		}
		m_serviceId = a_serviceId;
		if (CommunicationForI3FP.inI3FP)
		{
			m_serverFullName = SiteConfigParms.getLocalBindAddress();
			m_port = 0;
			// Port 0 is never checked against the local ports, because m_forceLocal already makes
			// isLocal return true.
			m_forceLocal = true;
		}
		else
		{
			getI3fpData();
		}
		
		initCommon();
		
	}
	
	/**
	 * A null product leaves productCode as the empty string, so connect and isLocalRequired can
	 * call trim on it.
	 */
	public ClientRequestor(String a_serviceId	 , String theHost, int thePort, String product)throws PssInternalException
	{
		m_serviceId = a_serviceId;
		m_serverFullName = theHost;
		m_port = thePort;
		if (product != null)
		{
			productCode = product;
		}
		initCommon();
	}
	public ClientRequestor(String a_serviceId	 , String serverFullName ,int port)throws PssInternalException
	{
		
		m_serviceId = a_serviceId;
		m_serverFullName = serverFullName;
		m_port = port;
		initCommon();
		
	}
	
	public ClientRequestor(String a_serviceId, String alias) throws PssInternalException
	{
		if (alias.startsWith("/server_n_code/") || alias.startsWith("/product_n_code/"))
		{
			MainThread.verifyNotMainThread();
		}
		// Host and port start as the I3FP server from getI3fpData; the alias decides the real
		// target during sendAndReceive.
		initializeWithAlias(a_serviceId, alias);
		initCommon();
	}
	
	private void initializeWithAlias(String a_serviceId, String alias) throws CommunicationException
	{
		m_serviceId = a_serviceId;
		m_alias = alias;
		getI3fpData();
	}
	/**
	 * Runs last in each constructor and captures the configured connect timeout, which setTimeout
	 * may lower later.
	 */
	private void initCommon() throws PssInternalException
	{
		if (m_serviceId == null)
		{
			throw new CommunicationException("service id must not be null"); 
		}
		m_connectTimeOut = ClientSettings.getInstance().getConnectionTimeout();
	}
	public void setAlias(String a_alias) 
	{
		m_alias = a_alias;
	}
	
	/**
	 * Does nothing; the VERSION parameter is a constant in both connect and localRun.
	 */
	@Deprecated
	public void setCommunicationVersion(String a_version)
	{
	}
	
	public void disableTraces(boolean a_disable)
	{
		m_disableTrace = a_disable;
	}
	
	public void setEncrypt(boolean a_encrypt) 
	{
		m_encrypt = a_encrypt;
	}
	
	public void runOnLocalJVM(boolean localJVM) 
	{
		m_forceLocal = localJVM;
		// sendAndReceive rebuilds this message after routing, so the version built here only
		// matters if routing fails first.
		constructActionMessage();
	}
	
	/**
	 * Overwrites both host and port; isLocalRequired also calls it, which resets the target after
	 * routing.
	 */
	private void getI3fpData() throws CommunicationException
	{
		SiteConfigParms i3data = new SiteConfigParms();
		m_serverFullName = i3data.getI3FPServerAddress();
		m_port = i3data.getI3FPServerPort();
	}
	
	public void setActiveWriteThread(Thread th)
	{
		pipeWriteSide = th;
	}
	
	/**
	 * Example: service "svc", host "h", port 80, alias "/main" and no product give "error occured
	 * while addressing to service(svc) host(h) port(80) alias(/main)".
	 */
	private void constructActionMessage()
	{
		if (m_forceLocal)
		{
			m_actionMessage = "error occured while addressing to service("+m_serviceId+") locally";
		}
		else
		{
			m_actionMessage = "error occured while addressing to service("+m_serviceId+") host("+m_serverFullName+") port("+m_port+")";
			if (productCode != null && productCode.length() > 0)
			{
				m_actionMessage += " product(" + productCode + ")";
			}
			if (m_alias != null && m_alias.length() > 0)
			{
				m_actionMessage += " alias("+ m_alias +")";
			}
		}
	}

	/**
	 * Passing false makes handleAliasForDirectRouting stop after the relay step, keeping the alias
	 * for the current host.
	 */
	public void setDirect(boolean direct)throws CommunicationException
	{
		this.m_direct = direct;
	}
	public void setEncryptionFolder(String folder)
	{
		this.m_encryptionFolder = folder;
	}
	

	/**
	 * Checks for the marker file only once; creating or deleting the file afterwards has no effect
	 * while the cached value lives.
	 */
	private boolean directDisabled() throws CommunicationException
	{
		if (m_directDisabled == null)
		{
			String fileName = CommunicationConsts.PATH_CONFIG + File.separator + "disable_direct_routing";
			if (new File(fileName).exists())
			{
				m_directDisabled = new Boolean(true);
			}
			else
			{
				m_directDisabled = new Boolean(false);
			}
		}
		return m_directDisabled.booleanValue();
	}
	/**
	 * Applies only on an I3FP machine and on the main thread. It first translates server-specific
	 * aliases; if no alias remains and the target is not the I3FP listener itself, it may add a
	 * proxy relay alias.
	 */
	private void handleAliasForRelayMainToServers() throws PssInternalException 
	{
		if (!new SiteConfigParms().isI3fpMachine())
		{
			return;
		}
		if (!MainThread.isMainThread())
		{
			return;
		}
		replaceAliasWithProxyAlias();
		if (!m_alias.equals(""))
		{
			return;
		}
		// Local address with the I3FP port, or local address with port 0, already means the I3FP
		// listener, so no relay is needed.
		if (new SiteConfigParms().isLocalAddress(m_serverFullName) && (new SiteConfigParms().getI3FPServerPort() == m_port) || 
			new SiteConfigParms().isLocalAddress(m_serverFullName) && (m_port == 0))
		{
			return;
		}
		if (new SiteConfigParms().getI3FPServerAddress().equals(m_serverFullName) && (new SiteConfigParms().getI3FPServerPort() == m_port))
		{
			return;
		}
		handleAliasForNewServersOrDirectAccess();
	}
	
	/**
	 * Prefers a proxy registered as owning this server and port, then falls back to the proxy of
	 * the server's database record. Example: proxy 5, host "srv", port 2702 give
	 * "/proxy/5/server_n_port/srv/2702".
	 */
	private void handleAliasForNewServersOrDirectAccess() throws PssInternalException
	{
		Integer proxyId = ProxyServersBelonging.getInstance().getProxyIdByServerAndPort(m_serverFullName, m_port);
		if (proxyId != null)
		{
			DbProxy dbProxy = DbProxy.loadById(proxyId, false);
			if (dbProxy != null)
			{
				if (RelayAliasTranslator.isRelayToServersRequired(DbProxy.loadById(proxyId, true)))
				{
					m_alias = "/proxy/" + proxyId + "/server_n_port/" + m_serverFullName + "/" + m_port;
					return;
				}
			}
		}
		
		DbServer dbServer = DbServer.loadByFullNameAndPort(m_serverFullName, m_port,false, false);
		if (dbServer != null)
		{
			if (RelayAliasTranslator.isRelayToServersRequired(dbServer.getProxy()))
			{
				m_alias = "/proxy/" + dbServer.getProxy().getId() + "/server_n_port/" + m_serverFullName + "/" + m_port;
			}
		}
	}

	/**
	 * Only these four prefixes are translated; any other alias, including "/product_n_code/", is
	 * left unchanged.
	 */
	private void replaceAliasWithProxyAlias() throws PssInternalException
	{
		if (m_alias.startsWith("/server_n_code/") || 
				m_alias.startsWith("/install_id/") || 
				m_alias.startsWith("/server_n_port/") || 
				m_alias.startsWith("/server_id/") 
				)
		{
			m_alias = new RelayAliasTranslator(m_alias).getTranslatedAlias();
		}
	}

	/**
	 * Tries the routes in order: relay translation, proxy alias, application-name alias, then
	 * main; the first match wins. The marker file and the "direct-communication" parameter, which
	 * defaults to true, gate only the generic translator path below.
	 */
	private void handleAliasForDirectRouting() throws PssInternalException
	{
		handleAliasForRelayMainToServers();
		if (m_alias.equals(""))
		{
			return;
		}
		if (!m_direct)
		{
			return;
		}
		
		if (handleAliasForDirectRoutingToProxy())
			return;
		if (handleAliasForDirectRoutingToProxyByApplicationName())
			return;
		if (handleAliasForRoutingToMain())
			return;
	
		if (directDisabled())
			return;
		
		if (!new CachedParameters("local-run").getParmAsBoolean("direct-communication", true))
			return;
		
		// Generic path: the translator's address, main port and product become the target. The
		// alias is cleared unless it is "/main", so the request addresses that host directly.
		AliasTranslator alias = new AliasTranslator(m_alias);
		TargetRouterData data = alias.getRoutingData();
		m_serverFullName = data.getAddress();
		m_port = data.getMainPort();
		productCode = data.getProduct();
		if (!m_alias.equals("/main"))
		{
			m_alias = "";
		}
		// If this resolves to the local "IN" port, the request switches to the product's own port
		// and drops the product. The URL then has no product segment, and isLocal can match that
		// port.
		if (isLocalAddress(m_serverFullName) && (m_port == new ListenerPortsData().getProductPort("IN")))
		{	
			if (productCode != null && !productCode.equals(""))
			{
				PortsData ports = new PortsData();
				m_port = ports.getProductPort(productCode);
				
			}
			productCode = "";
		}
	}


	/**
	 * Applies only to "/application_name/<name>" followed by one of the listed alias kinds.
	 * Example: "/application_name/app1/main" routes to "/application_name/app1", and internalAlias
	 * "app1/main" leaves m_alias as "/main".
	 */
	private boolean handleAliasForDirectRoutingToProxyByApplicationName() throws CommunicationException
	{
		if (!m_alias.startsWith("/application_name/"))
		{
			return false;
		}
		if(m_alias.indexOf("/product_n_code/")==-1 
				&& m_alias.indexOf("/server_n_code/") ==-1
				&& m_alias.indexOf("/install_id/") ==-1
				&& m_alias.indexOf("/server_n_port/") ==-1
				&& m_alias.indexOf("/server_id/") ==-1
				&& m_alias.indexOf("/main") ==-1
				) 
			
		{
			return false;
		}
		StringTokenizer token = new StringTokenizer(m_alias, "/");
		// This first token is the literal "application_name", which is skipped; the second token
		// is the application name.
		String proxyAlias = token.nextToken();
		proxyAlias = "/application_name/" + token.nextToken();
		AliasTranslator alias = new AliasTranslator(proxyAlias);
		TargetRouterData data = alias.getRoutingData();
		m_serverFullName = data.getAddress();
		m_port = data.getMainPort();
		productCode = data.getProduct();
		//cut the first alias part
		String internalAlias = m_alias.substring("/application_name/".length() , m_alias.length());
		int nextAliasIndex = internalAlias.indexOf("/");
		m_alias = internalAlias.substring(nextAliasIndex); 
		return true;
	}
	
	/**
	 * A null result from TargetRouter means the alias is not a proxy route. Example:
	 * "/proxy/7/server_n_port/h/1" gives internalAlias "7/server_n_port/h/1" and leaves m_alias as
	 * "/server_n_port/h/1".
	 */
	private boolean handleAliasForDirectRoutingToProxy() throws PssInternalException 
	{
		String proxyAlias = TargetRouter.getComplexProxyAlias(m_alias);
		if (proxyAlias == null)
		{
			return false;
		}
		AliasTranslator alias = new AliasTranslator(proxyAlias);
		TargetRouterData data = alias.getRoutingData();
		m_serverFullName = data.getAddress();
		m_port = data.getMainPort();
		productCode = data.getProduct();
		//cut the first alias part
		String internalAlias = m_alias.substring("/proxy/".length() , m_alias.length());
		int nextAliasIndex = internalAlias.indexOf("/");
		m_alias = internalAlias.substring(nextAliasIndex); 
		return true;
	}
	
	/**
	 * Outside I3FP, any alias that starts with "/main" is normalized to exactly "/main" and sent
	 * to the I3FP server under this installation's product code.
	 */
	private boolean handleAliasForRoutingToMain() throws CommunicationException
	{
		if (m_alias.startsWith("/main") && !CommunicationForI3FP.inI3FP)
		{
			m_serverFullName = new SiteConfigParms().getI3FPServerAddress();
			m_port = new SiteConfigParms().getI3FPServerPort();
			productCode = new ProductCodeInfrastructure().getCode();
			m_alias = "/main";
			return true;
		}
		return false;
	}
	/**
	 * Produces "CLIENT_IP=<local host name>&CLIENT_PRODUCT=<product>", using "unknown" when no
	 * product is registered.
	 */
	private String getClientDetailsHeader() throws PssInternalException
	{
		String clientProduct = PreciseServer.getAnyRegisteredProduct();
		if (clientProduct == null)
		{
			clientProduct = "unknown";
		}
		/* build communication header */
		String header = "CLIENT_IP" + "=" + IpUtil.getLocalHostName()
		+ "&" + "CLIENT_PRODUCT" + "=" + clientProduct;
		return header;
	}
	
	/**
	 * Uses the same encryption folder and install-key mode that send and receive pass to their
	 * streams.
	 */
	private String getCryptId() throws CommunicationException
	{	
		String id = CryptStreamFactory.getInstance(m_encryptionFolder, this.m_installKeyMode).getCryptId();
		return "CRYPT_ID" + "=" + id;
	}
	
	/**
	 * Routing must come before constructActionMessage so that error messages show the resolved
	 * target. Because routing rewrites the alias, host, port and product, a second call on the
	 * same instance starts from the already translated values.
	 */
	public ClientData sendAndReceive(ClientData sendData) throws PssInternalException
	{
		try
		{
				
			handleAliasForDirectRouting();
			constructActionMessage();
			return sendAndReceiveWrapped(sendData,toString());
		
		}
		catch (Exception e)
		{
			// Every failure, including a CommunicationException, is wrapped once more with the
			// action message.
			throw new CommunicationException(m_actionMessage , e);
		}
	}
	
	/**
	 * The XML is serialized in raw format and measured in UTF-8 bytes, so "é" counts as 2. With no
	 * XML the length stays 0 and an empty string is sent.
	 */
	private ClientData sendAndReceiveWrapped(ClientData sendData,String description) throws PssInternalException
	{
		int xmlLen = 0;
		String xmlString = "";
		if (sendData.getXml() != null)
		{
			xmlString = new XmlPrinter(sendData.getXml()).setFormat(Format.getRawFormat()).toString();
			try
			{
				xmlLen = xmlString.getBytes("UTF-8").length;		
				// If setDataLength gave a base, the XML length is added to it. With no base and no
				// extra stream, the XML alone is the total; with a stream the total stays unknown.
				if (m_dataLength != null)
				{
					m_dataLength += xmlLen;
				}
				else
				{
					if ((sendData.getInputStream() == null) && (m_dataLength == null))
					{
						m_dataLength = xmlLen;
					}
				}
				
			}
			catch (IOException e)
			{
				throw new CommunicationException("error in converting xml string to bytes array", e);
			}
		}
		if (isLocalRequired())
		{
			MessageParms msgParms = new MessageParms(m_serviceId);
			return localRun(sendData, xmlLen, msgParms);
		}
		else
		{
			OutputStream sendOut = connect(sendData, xmlLen);
			send(sendOut, sendData.getInputStream(), xmlString);
			return receive();
		}
	}

	

	

	private OutputStream connect(ClientData sendData, int xmlLen) throws PssInternalException
	{	
		String productData = "";
		if (productCode.trim().length() > 0)
		{
			productData = "/" + productCode;
		}

		/* build communication header */
		String urlAddress = "http://" + m_serverFullName + ":" + m_port + "/precise/server" 
		+ productData + "?" + "MSGCODE" + "=" + m_serviceId
		+ "&" + "TARGET" + "=" + m_alias 
		+ "&" + "COMPRESS" + "=" + "false" 
		+ "&" + "CRYPT" + "=" + m_encrypt
		+ "&" + "XMLLEN" + "=" + xmlLen
		+ "&" + "VERSION" + "=" + "9.6.3.000"
		+ "&" + getClientDetailsHeader()
		+ "&" + getCryptId()
		+ "&" + "TIMEOUT" + "=" + m_timeout;
		
		try
		{
			// Connector gets the data length, which may be null, and both timeouts; the returned
			// stream is what send writes to.
			m_url = new Connector(m_serverFullName,m_port,urlAddress,/*timeout*/m_timeout,/*dataLength*/m_dataLength,m_connectTimeOut);
			return m_url.getOutputStream(); 
		}
		catch (Exception e)
		{
			CommunicationConnectException connectException ;
			// An unknown host gets its own error and skips the IP lookup. Other failures try to
			// resolve the IP for the message, split into connect timeouts and general refusals,
			// and then receive the connect resource parameters.
			if (CommunicationConnectException.isUnknownHostError(e))
			{
				connectException = new CommunicationConnectException("unknown host " + m_serverFullName,e);
				connectException.setUnknownHostError();
				connectException.setErrorNumber(17710);
				connectException.setParameter("server", m_serverFullName);
			}
			else
			{

				String ip = "unknown";
				try
				{
					ip = IpUtil.getIpFromName(m_serverFullName);
				}
				catch (PssInternalException eip)
				{
					new CommunicationLogger(null).logFine("Unable to translate host name to IP", e);
				}
				
				if (CommunicationConnectException.isConnectTimeOutException(e))
				{
					connectException = new CommunicationConnectException(
							"Connection timeout error occurred while connecting to server: " + m_serverFullName + "(IP " + ip + ")" + " port: " + m_port + ". Make sure the server is up and respond to ping.",e);
					connectException.setConnectTimeoutError();
					connectException.setErrorNumber(CommunicationConnectException.ERROR_CONNECT_TIMEOUT);
					connectException.setParameter("server", m_serverFullName);
				}
				else
				{
					connectException = new CommunicationConnectException(
							"cannot connect to server: " + m_serverFullName + "(IP " + ip +")"+ " port: " + m_port +  " alias "+  m_alias + 
							". check that there is listener on that server and port",e);
				}
				
				updateConnectResource(connectException);
			}
			throw connectException ;
			

			
		}
	}
	
	
	/**
	 * determine if to run on local jvm.
	 * @return true if to run on local jvm.
	 */
	private boolean isLocalRequired() throws PssInternalException 
	{
		// Order matters: a remote host or port, or a product code, rules out local execution
		// before any alias is examined.
		if (!isLocal(m_serverFullName, m_port))
		{
			return false;
		}
		if (productCode.trim().length() > 0)
		{
			return false;
		}
		// With no alias, the message's lookup server, if it has one, becomes the alias.
		if (m_alias.trim().length() == 0)
		{
			MessageParms msgParms = new MessageParms(m_serviceId);
			if (msgParms.isLookup())
			{
				m_alias = msgParms.getLookupServer();
			}
		}
		if (m_alias.trim().length() > 0)
		{
			// Resets host and port to the I3FP server before the checks, so a false result sends
			// the request there over HTTP with this alias.
			getI3fpData();
			if (!m_alias.equals("/main"))
			{
				return false;
			}
			try
			{
				if (!MainThread.isMainJvm())
				{
					return false;
				}
			}
			catch(Exception e)
			{
				throw new CommunicationException("failed checking main thread",e);
			}
		}
		
		m_actionMessage += " in local jvm invoke";
		return true;
	}
	
	/**
	 * Proceeds only when setErrorNumberIfNotSet returns true, so an error that already carries a
	 * number keeps its parameters.
	 */
	private void updateConnectResource(PssInternalException e)
	{
		if (!e.setErrorNumberIfNotSet(17672))
		{
			return;
		}
		e.setParameter("server",m_serverFullName);
		e.setParameter("port", m_port);
		String ip = "unknown";
		try
		{
			ip = IpUtil.getIpFromName(m_serverFullName);
		}
		catch (PssInternalException eip)
		{
			// keep "unknown" when the name cannot be resolved
		}
		e.setParameter("ip",ip );
		if (m_alias != null && m_alias.length() != 0)
		{
			e.setParameter("alias", "(" + m_alias + ") ");
			if (m_alias.equals("/main"))
			{
				// The main-thread flag is cleared so the verifier and translator run as they would
				// off the main thread; finally restores it, even on failure.
				boolean isMain = MainThread.isMainThread();
				try
				{
					MainThread.setMainThread(false);
					if (new CommunicationVerifier().isI3fpUp())
					{
						AliasTranslator aliasTranslator = new AliasTranslator(m_alias);
						TargetRouterData targetRouterData = aliasTranslator.getRoutingData();
						e.setParameter("server", targetRouterData.getAddress());
						e.setParameter("port", targetRouterData.getMainPort());
					}
					else
					{
						e.setParameter("server", m_serverFullName);
						e.setParameter("port", m_port);
					}	
				}
				catch (PssInternalException eip)
				{
					// On failure, the parameters already set above are kept.
					return;
				}
				finally
				{
					MainThread.setMainThread(isMain);
				}
			}
		}
		else
		{
			e.setParameter("alias", "");
		}
	}
	/**
	 * read the response from the url connection.
	 */
	private ClientData  receive() throws CommunicationException
	{
		InputStream urlIn;
		try
		{
			urlIn = m_url.getInputStream(m_serviceId);
		}
		catch (IOException e)
		{
			throw new CommunicationException("error in getting communication returned input stream", e);
		}
			
		CommunicationInputStream response = new CommunicationInputStream(urlIn,m_serviceId,m_installKeyMode,m_encrypt, m_encryptionFolder);
		response.setExceptionHandler(m_actionMessage);
		m_response = response;
		return prepareResult();
	}
	
	/**
	 * push data by url connection.
	 */
	private void send(OutputStream srcOutput, InputStream sendStream, String xmlString) throws CommunicationException
	{
		CommunicationOutputStream out = new  CommunicationOutputStream(srcOutput,m_serviceId,m_installKeyMode,m_encrypt,m_encryptionFolder);
		try
		{
			out.write(xmlString.getBytes("UTF-8"));
		}
		catch (IOException e)
		{
			try{out.close();}catch(Exception e2){}
			throw new CommunicationException("ioerror in writing xml data to output stream",e);
		}
		if (sendStream != null)
		{
			try
			{
				EnhancedInputStream in = new EnhancedInputStream(sendStream);
				in.setCloseOutputOnEnd(false);
				in.copyTo(out);
			}
			catch(PssInternalException e)
			{
				throw new CommunicationException("ioerror in writing binary data to output stream", e);
			}	

		}
		try
		{	
			out.close();
		}
		catch (IOException e)
		{
			throw new CommunicationException("ioerror in closing output stream of send communication data",e);
		}
	}
	
	/**
	 * Runs the service in this JVM: the XML and optional stream are joined into one input for
	 * MessageRunnerThread, which writes its reply into a pipe that the caller reads. The query
	 * parameters match the HTTP ones apart from the transport settings.
	 */
	private ClientData localRun(ClientData sendData,int xmlLen, MessageParms msgParms) throws PssInternalException
	{
		m_local = true;
		checkTraceFlag();
		QueryStringParms queryParms = new QueryStringParms(getClientDetailsHeader()  
		+ "&" + "XMLLEN" + "=" + xmlLen
		+ "&" + "VERSION" + "=" + "9.6.3.000"
		+ "&" + "MSGCODE" + "=" + m_serviceId
		+ "&" + "TARGET" + "=" + m_alias);
		

		JoinedXmlInputStream joined = new JoinedXmlInputStream(sendData.getXml(), sendData.getInputStream());
		CommunicationPipedInputStream pipeIn = new CommunicationPipedInputStream();
		pipeIn.setTimeout(m_timeout);
		// A registered writer thread is handed to the pipe, together with the timeout set just
		// above.
		if (pipeWriteSide != null)
		{
			pipeIn.setActiveWriteThread(pipeWriteSide);
		}
		CommunicationPipedOutputStream pipeOut;
		try
		{
			 pipeOut= new CommunicationPipedOutputStream(pipeIn);
		}
		catch(IOException e)
		{
			try
			{
				joined.close();
			}
			catch(Exception e2){}
			throw new CommunicationException("error in creating pipe outputstream",e);
		}
		// The runner starts before prepareResult, which then blocks in runner.getReturnedXmlLen
		// for up to m_timeout.
		runner = new MessageRunnerThread("local-run", traceOn, queryParms,msgParms, joined,pipeOut ,SiteConfigParms.getLocalBindAddress());
		runner.start();
		m_response = new ExceptionHandlingInputStream(pipeIn, m_actionMessage);
		return prepareResult();	
	}
	
	/**
	 * With traces disabled, the shared static flag keeps its previous value rather than being set
	 * to false.
	 */
	private void checkTraceFlag() throws CommunicationException
	{
		if (m_disableTrace)
		{
			return;
		}
		CachedParameters cache = new CachedParameters("local-run");
		traceOn = cache.getParmAsBoolean("TRACE", false);
	}
	
	/**
	 * On failure it closes the response stream and rethrows with a cause-specific message; connect
	 * errors also get server, port, IP and alias parameters.
	 */
	private ClientData prepareResult() throws CommunicationException 
	{
		try
		{
			int xmlLen = getReturnedXmlLen();
			ClientData data = new ClientData(m_local,xmlLen,m_response,m_actionMessage);
			data.isResponse = true;
			return data;
		}
		catch (CommunicationException e)
		{
			try{m_response.close();}catch(Exception e2){}
			String errorMessage = "communication error";
			if (CommunicationConnectException.isConnectError(e))
			{
				errorMessage = "error was caused due to connection refused. Make sure that required agents are up and running.";
				updateConnectResource(e);
			}
			else if (CommunicationException.isTimeoutError(e))
			{
				errorMessage = "error was caused due to timeout.";
			}
			CommunicationException ce = new CommunicationException(errorMessage,e);
			throw ce;
		}
	}
	
	/**
	 * Locally it waits on the runner. Remotely it reads RETURNED_XML_LEN, and a missing or
	 * non-numeric header gives 0 because new Integer(null) also throws NumberFormatException.
	 */
	int getReturnedXmlLen() throws CommunicationException 
	{
		if (m_local)
		{
			this.returnedXmlLen = this.runner.getReturnedXmlLen(m_timeout);
		}
		else
		{
			try
			{
				this.returnedXmlLen = new Integer(m_url.getHeaderField("RETURNED_XML_LEN")).intValue();
			}
			catch (NumberFormatException e)
			{
				this.returnedXmlLen = 0;
			}
			catch (IOException e)
			{
				CommunicationException communicationException = new CommunicationException("error in getting xmllen header field", e);
				
				// IO failures marked as Apache errors get their own error number on the wrapping
				// exception.
				if(e instanceof CommunicationIOException) {
					CommunicationIOException communicationIOException = (CommunicationIOException) e;
					
					if(communicationIOException.isApacheError()) {
						communicationException.setErrorNumber(11146);
					}
				}
				
				throw communicationException;
			}		
		}
		return this.returnedXmlLen;
	}

	/**
	 * Also caps the connect timeout: with connect 30000, setTimeout(10000) gives connect 10000,
	 * while raising the timeout never raises it. A later setConnectTimeOut overrides the cap.
	 */
	public void setTimeout(int timeoutMilliseconds) {
		m_timeout = timeoutMilliseconds;
		
		if(m_connectTimeOut > timeoutMilliseconds)
			m_connectTimeOut = timeoutMilliseconds;
	}

	public void setConnectTimeOut(int connectTimeOut) {
		m_connectTimeOut = connectTimeOut;
	}
	
	
	public void setInstallKeyMode(boolean installMode)
	{
		this.m_installKeyMode = installMode;
	}
	
	/**
	 * Forced local always wins; "in-check-listener-id" is always remote. Otherwise the host must
	 * be a local address and the port one of the local ports, which are stored in m_ports.
	 */
	private boolean isLocal(String a_host, int a_port) throws PssInternalException 
	{
		if (m_forceLocal)
		{
			return true;
		}
		
		if(m_serviceId.equals("in-check-listener-id")) {
			return false;
		}
		
		m_ports = new PortsData();
		
		if (isLocalAddress(a_host) && m_ports.isLocalPort(a_port))
		{
			return true;
		}	
		return false;
	}

	private boolean isLocalAddress(String host) throws PssInternalException
	{
		return new SiteConfigParms().isLocalAddress(host);
	}

	/**
	 * Becomes the base that sendAndReceiveWrapped adds the XML byte length to.
	 */
	public void setDataLength(int length) {
		m_dataLength = length;
	}
	
	/**
	 * Example: "h:2702 alias /main"; an empty alias still yields the trailing "alias ".
	 */
	public String getRoutingDetails()
	{
		String details = "";
		if (m_serverFullName != null)
		{
			details = m_serverFullName + ":" + m_port + " ";
		}
		if (m_alias != null)
		{
			details += "alias " + m_alias;
		}
		return details;
	}
	
	/**
	 * sendAndReceive passes this text as the description to sendAndReceiveWrapped.
	 */
	@Override
	public String toString()
	{
		if (m_alias != null && m_alias.length() > 0)
			return m_serviceId + " " + m_alias; 
		return m_serviceId + " " + m_serverFullName;
	}
	
	public String getServiceId()
	{
		return m_serviceId;
	}
}
