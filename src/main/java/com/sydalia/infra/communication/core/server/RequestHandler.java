/*
 * Serves one accepted socket connection as a Runnable. It sets a one-hour read timeout and
 * keep-alive, then passes a cached HTTP input stream and the socket output to a MessageHandler,
 * and closes the input afterwards. Any Throwable is logged and answered with an HTTP 500, or 502
 * for connect errors, followed by the exception messages. The rest of the request is then drained,
 * and both socket streams are closed.
 */
package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.KeepAliveSetter;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;

public class RequestHandler implements Runnable {

	private Socket m_client;
	private String product;
	private HttpInputStream m_httpIn = null;
	private MessageHandler m_handler = null;
	private String clientAddress = null;
	private int clientPort;

	public RequestHandler(String theProduct, Socket _client) {
		m_client = _client;
		product = theProduct;
	}
	/**
	 * Created once and cached, so run and the error path read the same stream object.
	 */
	private HttpInputStream getHttpIn() throws IOException {
		if ( m_httpIn == null )
			m_httpIn = new HttpInputStream(m_client.getInputStream(),product);
		return m_httpIn;
	}

	public void run () {
		try {
			// 3600000 ms is one hour.
			m_client.setSoTimeout(3600000);
			KeepAliveSetter.setKeepAlive(m_client, product);
			clientAddress = IpUtil.makeAddress(m_client.getInetAddress());
			clientPort = m_client.getPort();
			m_handler = new MessageHandler(product);
			OutputStream out = m_client.getOutputStream();
			m_handler.handle(this,clientAddress,clientPort,getHttpIn(),out);
			getHttpIn().myClose();
			clientAddress = null;
			out = null;
		} catch ( Throwable e ) {
			handleError(e);
		}
	}

	public void handleError(Throwable e) {
		logError(e);
		sendErrorToClient(e);
	}

	/**
	 * Each step has its own try, so a failing step never stops the socket from being closed.
	 */
	private void sendErrorToClient(Throwable e) {
		// return error to caller
		try {
			httpError(m_client.getOutputStream(),e);
		} catch ( Exception e1 ) {
		}

		// read the whole client input in order for the Socket to close
		try {
			// copyToNull reads the input to its end. Both close flags are off, so the drain itself
			// closes nothing; closing happens below.
			EnhancedInputStream ein = new EnhancedInputStream(getHttpIn());
			ein.setCloseInputOnEnd(false);
			ein.setCloseOutputOnEnd(false);
			ein.copyToNull();
		} catch ( Exception e1 ) {
		}
		
		// finally close both ends of m_client
		try {
			m_client.getOutputStream().close();
		} catch ( IOException e1 ) {
		}
		
		try {
			m_client.getInputStream().close();
		} catch ( IOException e1 ) {
		}
	}

	/**
	 * A PssInternalException that declines logging is dropped, and one with its own log data is
	 * logged under its own resource. Otherwise, once query parameters exist, resource 1000014 is
	 * used with the client host, falling back to the socket address, plus product and process.
	 * Failing all of that, the generic resource 1000003 is used.
	 */
	private void logError( Throwable e ) {
		if ( e instanceof PssInternalException ) {
			PssInternalException pe = (PssInternalException)e;
			if ( !pe.logError() ) 
				return;
			if ( pe.logDataExists() )  {
				new CommunicationLogger(product).logWarning(pe.getLogResource(),"Communication Server exception",
					pe.getLogResourceParms(),e);
				return;
			} 
		}
		
		if ( m_handler != null &&
			m_handler.getQueryStringParms() != null ) {
			String clientHostAddress = m_handler.getQueryStringParms().getClientHost();
			if ( clientHostAddress == null )
				clientHostAddress = clientAddress;

			new CommunicationLogger(product).logWarning("1000014","Communication Server exception",
				new String[] {
					clientHostAddress,
					m_handler.getQueryStringParms().getClientProduct(),
					m_handler.getQueryStringParms().getClientProcess()
				},e);
			return;
		}

		new CommunicationLogger(product).logWarning("1000003","Communication Server exception", null, e);
	}

	/**
	 * The reply is a bare status line, a blank line and a fixed text; it carries no headers. The
	 * print stream is flushed before the socket stream, so the messages are pushed out.
	 */
	private void httpError(OutputStream out,Throwable e) throws IOException, PssInternalException {
		if ( CommunicationConnectException.isConnectError(e) ) 
			out.write("HTTP/1.0 502 ERROR\r\n\r\nInternal Server Error Occured\r\n".getBytes("UTF-8"));
		else
			out.write("HTTP/1.0 500 ERROR\r\n\r\nInternal Server Error Occured\r\n".getBytes("UTF-8"));
		PrintStream prn = (new EnhancedOutputStream(out)).getUtf8PrintStream();
		// Only the messages go to the client, which shows them; the stack frames stay in the log.
		prn.print(ExceptionHandler.getMessageStack(e, true));
		prn.flush();
		out.flush();
	}
}
