package com.sydalia.shared.util.communication;

import com.sydalia.infra.communication.core.client.ConnectorInputStream;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;

/**
 * This class holds the data sent to the server and the response returned from it.
 */
public class ClientData  {
	
	/**
	 * Constructs a data to send to server.
	 * @param doc	the XML document to send to the server.
	 * @param in	a stream with data to send to the server.
	 * @param appVersion		the version used by the client.
	 */
	public ClientData (Document doc, InputStream in, int appVersion) {
		// Holds the request sent to the server and, once isResponse is set, the server's reply.
		// The reply XML must be read before the reply stream.
		init(doc, in, appVersion);
	}
	
	/**
	 * Constructs a data to send to server.
	 * @param in	a stream with data to send to the server.
	 * @param appVersion	the version used by the client.
	 */
	public ClientData(InputStream in, int appVersion) {
		init(null, in, appVersion);
	}
	
	/**
	 * Constructs a data to send to server.
	 * @param doc	the XML document to send to the server.
	 * @param appVersion	the version used by the client.
	 */
	public ClientData(Document doc, int appVersion) {
		init(doc, null, appVersion);
	}
	
	/**
	 * Constructs a data to send to server, using version 100.
	 * @param doc	the XML document to send to the server.
	 * @param in	a stream with data to send to the server.
	 */
	public ClientData (Document doc, InputStream in) {
		// A version of 0 means "keep the default", so theAppVer stays 100.
		init(doc, in, 0);
	}
	
	/**
	 * Constructs a data to send to server, using version 100.
	 * @param in	a stream with data to send to the server.
	 */
	public ClientData(InputStream in) {
		init(null, in, 0);
	}
	
	/**
	 * Constructs a data to send to server, using version 100.
	 * @param doc	the XML document to send to the server.
	 */
	public ClientData(Document doc) {
		init(doc, null, 0);
	}
	
	/**
	 * This builds a response object. len is the byte length of the returned XML that precedes any
	 * further stream data.
	 */
	ClientData(boolean local, int len, InputStream in, String action) {
		isLocal = local;
		returnedXmlLen = len;
		actionMessage = action;
		// A local response wraps the stream in ConnectorInputStream. A remote one uses the stream
		// as given.
		if (isLocal) returnedInputStream = new ConnectorInputStream(in);
		else returnedInputStream = in;
	}
	
	private void init(Document doc, InputStream in, int appVersion) {
		isResponse = false;
		theInputStream = in;
		theDocument = doc;
		// 0 is the "not given" marker, so an explicit version of 0 cannot be set.
		if (appVersion != 0) theAppVer = appVersion;
	}
	
	/**
	 * Returns the document.
	 * @return	the document.
	 */
	public Document getXml(){
		return theDocument;
	}
	
	/**
	 * Returns the data stream.
	 * @return	the stream.
	 */
	InputStream getInputStream() {
		return theInputStream;
	}
	 	
	/**
	 * Returns the <I>XML Document</I> returned by the server.
	 * @return the <I>XML Document</I> returned by the server.
	 * @throws CommunicationException	If reading or parsing the result fails, or if called after getReturnedInputStream.
	 */
	public Document getReturnedXml() throws CommunicationException {
		// For a request object this returns the sent document, with no reading done.
		if (!isResponse) return theDocument;
		// The XML is read once and cached. Later calls return the same document, or null when the
		// length was 0.
		if (gotReturnedXml) return returnedXml;
		// The XML bytes come first on the shared stream. After the stream was handed out, reading
		// them would consume the caller's data.
		if (gotReturnedIS)
			throw new CommunicationException("method getReturnedXml must be called before method getReturnedInputStream of ClientData Object");
		// The flag is set before reading, so a failed read is not retried. Later calls then return
		// returnedXml, which may still be null.
		gotReturnedXml = true;
		// no xml was returned
		if (returnedXmlLen == 0) {
			returnedXml = null;
			return returnedXml;
		}
		try {
			return realGetReturnedXml();
		} catch (CommunicationException e) {
			throw new CommunicationException(actionMessage, e);
		}
	}
		
	private Document realGetReturnedXml() throws CommunicationException {
		byte[] buffer = new byte[returnedXmlLen];
		// read may return fewer bytes than asked, so the loop runs until exactly returnedXmlLen
		// bytes arrive. A length of 10 with reads of 6 and 4 ends after two calls.
		for (int gotSoFar = 0 ; gotSoFar < returnedXmlLen ;) {
			int amount;
			try {
				amount = returnedInputStream.read(buffer, gotSoFar, returnedXmlLen - gotSoFar);
			}
			catch (IOException e) {throw new CommunicationException("ioerror while getting xml result buffer", e);}
			if (amount == -1) throw new CommunicationException("got eof before reaching to xml data end. got only " +
					gotSoFar + " bytes out of " + returnedXmlLen);
			gotSoFar += amount;
		}
		try
		{
			returnedXml = new XmlBuilder(new ByteArrayInputStream(buffer)).getDocument();
		} catch (PssInternalException e) {throw new CommunicationException("JDOM error in build xml from result", e);}
		// The DOCTYPE is removed from the parsed reply.
		returnedXml.setDocType(null);
		return returnedXml;
	}
	
	/**
	 * Returns the <I>inputStream</I> returned by the server.
	 * @return the <I>inputStream</I> returned by the server.
	 * @throws	CommunicationException
	 */
	public InputStream getReturnedInputStream() throws CommunicationException {
		if (!isResponse) return theInputStream;
		// Once set, any later getReturnedXml call that has not already read the XML fails.
		gotReturnedIS = true;
		return returnedInputStream;
	}
	
	int getVersion() {return theAppVer;}
	
	protected int theAppVer = 100;
	boolean isResponse;
	private boolean gotReturnedXml = false, gotReturnedIS = false, isLocal;
	protected InputStream theInputStream;
	protected Document theDocument;
	private InputStream returnedInputStream;
	private int returnedXmlLen;
	private Document returnedXml;
	private String actionMessage; 
}
