package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CachedParameters;
import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.infra.communication.core.KeepAliveSetter;
import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.infra.communication.core.streams.crypt.CryptStreamFactory;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.communication.TargetRouter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.JoinedStringInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/** Handles an individual message */
public class MessageHandler {

	/** flag to indicate whether tracing is on */
	private static boolean traceOn = false;
	
	/** holds all parmaters passed via query string*/
	private QueryStringParms m_queryString;

	/** message parms */
	private MessageParms m_msgParms;
	
	/** data on possible ports */
	private PortsData m_portsData;

	/** the product code */
	private String m_productCode;

	/** the client address */
	private String m_clientAddress;

	/** the input stream to process */
	private HttpInputStream m_request;

	/** the output stream to write the result to */
	private OutputStream m_response;
	
	/** handles url parsing */
	private UrlParms m_urlParms;

	/**
	 * constructs a message handler for the given product
	 */
	public MessageHandler(String theProduct) {
		m_productCode = theProduct;
	}

	/**
	 * handles message
	 */
	public void handle(RequestHandler theCaller, String remoteHost, int remotePort,
			HttpInputStream request, OutputStream response) throws Exception {
		m_request = request;
		m_response = response;
		m_clientAddress = remoteHost;
		CachedParameters cachedParams = new CachedParameters(m_productCode);
		// This is a static field, so each handled request overwrites the trace flag seen by every
		// handler.
		traceOn = cachedParams.getParmAsBoolean("TRACE", false);
		m_portsData = new PortsData(m_productCode);
		m_urlParms = new UrlParms(request.getHttpHeader());
		// Relay requests return before the query string is parsed, so they skip the encryption
		// checks, and getServiceId returns null for them.
		if (m_urlParms.isRelay()) {
			HttpRelay();
			return;
		}
		m_queryString = new QueryStringParms(request.getQueryString());
		m_msgParms = new MessageParms(m_queryString.getMsgCode());
		log("starting to handle request from host:" + remoteHost);
		if ((m_msgParms.isClearTextAllowed() == false)
				&& (m_queryString.isEncryptionOn() == false)) {
			throw new CommunicationException("cannot process communication unencrypted message. encryption is turned on for this message");
		}
		// A request with a target server is forwarded, so the crypt id is compared only for
		// requests handled here.
		if (m_queryString.getTargetServer() == null) {
			cryptIdCheck(remoteHost);
		}
		lookupChecks();
		log("finished to handle request from host:" + remoteHost);
	}

	/**
	 * make sure cryption id's match
	 */
	private void cryptIdCheck(String remoteHost) throws CommunicationException {
		if (m_queryString.isEncryptionOn() == false) {
			return;
		}
		String usedId = CryptStreamFactory.getInstance().getCryptId();
		// If either id is missing, the request is accepted without comparison.
		if (m_queryString.getCryptId() == null || usedId == null) {
			// chances are, disabling and we support old versions. so can let
			// pass
		} else {
			if (m_queryString.getCryptId().equals(usedId) == false) {
				CommunicationException e = new CommunicationException(
						"encryption settings on are different. server(" + remoteHost
								+ ") server-crypt(" + m_queryString.getCryptId()
								+ ") local-crypt(" + usedId + ")");
				e.setErrorNumber(18008);
				e.setParameter("server", remoteHost);
				e.setParameter("local-encryption", usedId);
				e.setParameter("local-server", new SiteConfigParms().getLocalName());
				e.setParameter("remote-encryption", m_queryString.getCryptId());
				throw e;
			}
		}
	}

	/** handles relay via http headers */
	private void HttpRelay() throws CommunicationException, IOException, PssInternalException {
		// The relay header is put back in front of the remaining request bytes and piped unchanged
		// to the local product port.
		int port = m_portsData.getProductPort(m_urlParms.getProductCode());
		// note that here we're ignoring encryption. we're simply creating a
		// TCP pipe in and out to the local product port.
		JoinedStringInputStream join = new JoinedStringInputStream(
				m_urlParms.getRelayHeader(), m_request);
		tcpRoute(join, SiteConfigParms.getLocalBindAddress(), port, false);
	}

	/** handles target lookups */
	private void lookupChecks() throws Exception {
		// first check target server
		if (m_queryString.getTargetServer() != null) {
			if (CommunicationForI3FP.inI3FP == false) {
				throw new CommunicationException("cannot handle target lookup. only I3FP can handle target server lookup");
			}
			if (lookup(m_queryString.getTargetServer())) {
				return;
			}
		}
		String productCode = m_urlParms.getProductCode();
		if (productCode != null) {
			if (RegisteredProductInfrastructure.PRODUCT_CODE.equals(productCode) == false) {
				productRouting(productCode);
				return;
			}
		}

		// run lookup hierarchy as requested by message properties
		if (m_msgParms.isLookup() && CommunicationForI3FP.inI3FP
				&& lookup(m_msgParms.getLookupServer())) {
			return;
		}

		localRun();
	}

	/**
	 * routes to a different product
	 * 
	 * @param product
	 *            the product code to route to
	 */
	private void productRouting(String product) throws PssInternalException {
		log("routing asked to proudct: " + product);
		int port = m_portsData.getProductPort(product);
		try {
			httpRoute(SiteConfigParms.getLocalBindAddress(), port, null);
		} catch (CommunicationException e) {
			// Only connect failures get the product-specific log data. Other errors are rethrown
			// as they are.
			if (CommunicationConnectException.isConnectError(e)) {
				CommunicationException ce = new CommunicationException("error routing to product (" + product + ")", e);
				ce.setLogData("1000012", new Object[]{product});
				throw ce;
			} else {
				throw e;
			}
		}
	}

	/** return the msg code if there is one. null is none */
	public String getServiceId() {
		// This returns null before handle has parsed a query string.
		if (m_queryString == null) {
			return null;
		} else {
			return m_queryString.getMsgCode();
		}
	}

	/** runs message locally. parms must be already created */
	private void localRun() throws CommunicationException {
		// This runs on the calling thread, which blocks until the message finishes.
		MessageRunnerWorker runner = new MessageRunnerWorker(m_productCode, traceOn,
				m_queryString, m_msgParms, m_request, m_response,
				m_clientAddress, false, true);
		runner.doWork();
		runner = null;
	}

	/** performs lookups via target stuff */
	private boolean lookup(String target) throws PssInternalException {
		log("routing asked for target: " + target);
		// Returning false lets the caller fall through to product routing or a local run instead
		// of routing this JVM to itself.
		if (target.equals("/product_n_code/IN/FP")) {
			// allows jvm communicating to itself;
			return false;
		}
		// The main-thread flag is reset on every routed lookup. It is set to true only in the main
		// JVM, for /proxy/ and /application_name/ targets.
		MainThread.setMainThread(false);
		try {
			// in here because there is case of jvm trying to communicate with itself
			if (MainThread.isMainJvm() && (target.startsWith("/proxy/") || target.startsWith("/application_name/"))) {
				MainThread.setMainThread(true);
			}
			TargetRouter router = new TargetRouter(target);
			httpRoute(router.getAddress(), router.getMainPort(), router.getProduct());
			return true;
		} catch (PssInternalException e) {
			throw new CommunicationException("error routing to alias ("
					+ target + ")", e);
		}
	}

	/**
	 * checks if a given address is in fact local.
	 * 
	 * @param address
	 *            an address to check, can be ip or hostname
	 * @return true if it's local, false otherwise
	 */
	private boolean isLocalAddress(String address) throws PssInternalException {
		return new SiteConfigParms().isLocalAddress(address);
	}

	/**
	 * outside router. does some logging
	 * 
	 * @param server
	 *            the server to route to
	 * @param port
	 *            the port to route to
	 */
	private void httpRoute(String server, int port, String product)
			throws CommunicationException {
		String ip = "unknown";
		try {
			// A failed name lookup is only logged, and "unknown" stays in the log text.
			ip = IpUtil.getIpFromName(server);
		} catch (PssInternalException e) {
			new CommunicationLogger(null).logFine("Unable to translate host name to IP", e);
		}
		String routingMessage = "routing asked for host: " + server + "(IP " + ip + ") port: " + port + " ";
		if (product != null) {
			routingMessage += "product " + product + " ";
		}
		if (m_queryString != null && m_queryString.getMsgCode() != null) {
			routingMessage += "msgcode " + m_queryString.getMsgCode() + " ";
		}
		log(routingMessage);
		try {
			httpRouteWorker(server, port, product);
		} catch (PssInternalException e) {
			throw new CommunicationException("error in routing. " + 
					routingMessage, e);
		}
	}
	
	/**
	 * routes request to proper place
	 * 
	 * @param server
	 *            the server to route to
	 * @param port
	 *            the port to route to
	 */
	private void httpRouteWorker(String server, int port, String product) throws PssInternalException {
		String productNotNull = product;
		if (productNotNull == null) productNotNull = m_productCode;
		// A local address and local port are served in this JVM, either by running the message or
		// by going to the other product's port. Anything else is piped over TCP with a rewritten
		// header.
		if (isLocalAddress(server) && m_portsData.isLocalPort(port)) {
			// no need to create a new http request
			if (productNotNull.equals(m_productCode)) {
				localRun();
			} else {
				productRouting(product);
			}
		} else {
			tcpAndHeaderRoute(server, port, product);
		}
	}

	/** changes header to new information */
	private String changeHeader(String header, String server, int port, String product, boolean sendToMain) throws CommunicationException {
		// The forwarded request never keeps the incoming TARGET. The only TARGET it can carry is
		// /main, added when sendToMain is set.
		header = HttpInputStream.removeVarFromHeader(header, "TARGET=");
		header = HttpInputStream.replaceURLAddress(header, server, port, product);
		if (sendToMain) {
			header = HttpInputStream.addVarToHeader(header, "TARGET=", "/main");
		}
		return header;
	}
	
	/** swaps header and routes to another place */
	private void tcpAndHeaderRoute(String server, int port, String product) throws CommunicationException {
		boolean sendToMain = false;
		// if MESSAGE is targeted or looked up to the main product, then it should be routed to main jvms
		// use this setting
		if (m_msgParms.getLookupServer() != null && m_msgParms.getLookupServer().equals("/main")) {
			sendToMain = true;
		}
		if (m_queryString.getTargetServer() != null && m_queryString.getTargetServer().equals("/main")) {
			sendToMain = true;
		}
		String newHeader = changeHeader(m_request.getHttpHeader(), server, port, product, sendToMain);
		JoinedStringInputStream join = new JoinedStringInputStream(
				newHeader, m_request);
		tcpRoute(join, server, port, false);
	}

	/** returns request-response timeout */
	private int getRequestTimeout() {
		// relayed requests have no query string parameters
		if (m_queryString == null || m_queryString.getTimeout() == 0) {
			// Timeouts are in milliseconds, so 3600000 is one hour. This applies to relayed
			// requests and to a query timeout of 0.
			return 3600000;
		}
		return m_queryString.getTimeout();
	}

	/** returns the query string paramters holder */
	public QueryStringParms getQueryStringParms() {
		return m_queryString;
	}
	
	/**
	 * does a blind tcp routing
	 * 
	 * @param request
	 *            the data to push through. does not close the stream
	 * @param server
	 *            the server name
	 * @param port
	 *            the tcp port
	 * @param addTrailer
	 *            will add a trailer to the input stream to let receiver know we
	 *            were here
	 */
	private void tcpRoute(InputStream request, String server, int port, 
			boolean addTrailer) throws CommunicationException {
		sendAndReceiveStreams(m_productCode, request, m_response, server, port, addTrailer, getRequestTimeout());
	}
	
	/** sends and receives streams to and from said address */
	public static void sendAndReceiveStreams(String productCode, InputStream request, OutputStream response, 
			String server, int port, 
			boolean addTrailer, int timeout) throws CommunicationException {
		Socket s = null;
		OutputStream sender = null;
		InputStream returned = null;
		try {
			try {
				s = new Socket(server, port);
			} catch (IOException e) {
				String ip = "unknown";
				try {
					ip = IpUtil.getIpFromName(server);
				} catch (PssInternalException e1) {
					new CommunicationLogger(null).logFine("Unable to translate host name to IP", e);
				}
				CommunicationConnectException ce = new CommunicationConnectException("cannot connect to host (" + server + ") IP (" + ip + ") port (" + port + ")", e);
				ce.setLogData("1000013", new Object[]{server, new Integer(port)});
				throw ce;
			}
			// The request is copied to the socket in full before any response is read, and
			// response copying ends only when the remote side closes its end or the time limit
			// runs out.
			s.setSoTimeout(timeout);
			KeepAliveSetter.setKeepAlive(s, productCode);
			sender = s.getOutputStream();
			moveSocketData(s, request, sender, timeout, "routing data to another listener");
			returned = s.getInputStream();
			boolean gotData = moveSocketData(s, returned, response, timeout, "routing data from another listener");
			sender.close();
			returned.close();
			s.close();
			if (gotData == false) {
				throw new CommunicationException("no data returned from routing");
			}
			// The trailer follows the routed response bytes and must come before the response is
			// closed.
			if (addTrailer) {
				response.write("LiStEnEr".getBytes("UTF-8"));
			}
			response.close();
		} catch (Exception e) {
			closeIgnoreErrors(sender);
			closeIgnoreErrors(returned);
			closeIgnoreErrors(s);
			throw new CommunicationException("ioerror in tcp route (timeout was " + timeout + " ms)", e);
		}
	}
		
	private static boolean moveSocketData(Socket s, InputStream from, OutputStream to, int timeout, String action) throws CommunicationException { 
		byte[] buffer = new byte[CommunicationInternalConsts.BUFFER_SIZE];
		boolean gotData = false;
		int n = -1;
		long startTime = System.currentTimeMillis();
		int remainingTimeout = timeout;
		try {
			// does the actual work
			boolean endOfInput = false;
			while (endOfInput == false) {
				boolean readDone = false;
				while (readDone == false) {
					try {
						// Each read gets only the time still left, so retries after a timeout
						// never extend the overall limit. For example, with timeout 10000 and 4000
						// ms passed, the next read waits at most 6000 ms.
						s.setSoTimeout(remainingTimeout);
						n = from.read(buffer);
						readDone = true;
					} catch (InterruptedIOException e) {
						long now = System.currentTimeMillis();
						long passedTime = now - startTime;
						new CommunicationLogger(null).logFine("timeout has occured. start time(" + 
								startTime + ") current time(" + now + ") request timeout setting(" + 
								timeout + ") passed time(" + passedTime + ")");
						if (passedTime >= timeout) {
							throw e;
						}
						new CommunicationLogger(null).logFine("ignoring timeout");
						remainingTimeout = timeout - (int) passedTime;
						// This guard keeps setSoTimeout from ever being given 0, which Java treats
						// as waiting forever.
						if (remainingTimeout <= 0) {
							throw new InterruptedIOException("timeout of (" + timeout + ") passed");
						}
					}
				}
				if (n == -1) {
					endOfInput = true;
				} else {
					gotData = true;
					to.write(buffer, 0, n);
				}
			}
			to.flush();
		} catch (IOException e) {
			throw new CommunicationException("error while " + action, e);
		}
		return gotData;
	}

	/** closes a stream */
	private static void closeIgnoreErrors(InputStream o) {
		try {
			if (o != null) {
				o.close();
			}
		} catch (Exception e) {
			// ignore all errors
		}
	}

	/** closes a socket */
	private static void closeIgnoreErrors(Socket o) {
		try {
			if (o != null) {
				o.close();
			}
		} catch (Exception e) {
			// ignore all errors
		}
	}

	/** closes a stream */
	private static void closeIgnoreErrors(OutputStream o) {
		try {
			if (o != null) {
				o.close();
			}
		} catch (Exception e) {
			// ignore all errors
		}
	}

	/** logs a message to the log */
	private void log(String msg) {
		String msgCode = "unknown";
		if (m_queryString != null) {
			msgCode = m_queryString.getMsgCode();
		}
		new CommunicationLogger(m_productCode).logFine(msgCode, m_clientAddress, msg);
	}
}
