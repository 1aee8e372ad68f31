/*
 * Holds a batch of requests keyed by their ids and carries them either to local execution or to a
 * remote server and back. localPerform runs each request in place, and toXml wraps every request's
 * XML under one element tagged with the batch id. processResult reads the server's zip reply and
 * hands each entry to the copy request whose id matches the entry name. When all-done checking is
 * on, every request must then report done; the same flag decides whether a local failure stops the
 * batch or is skipped.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.streams.SizedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jdom.Element;

/**
 * a collection of requests, performed locally or sent to a remote server
 */
public class Requests {
	private Hashtable<String, Request> m_requests = new Hashtable<String, Request>();
	private String m_id;
	private boolean m_checkAllDone;

	public Requests(String uniqueName, boolean checkAllDone) {
		// The id is the current millisecond count with a _ before its last three digits, then a
		// random number below 1000000 and the unique name: 1234567890123 with 4711 and name h
		// gives 1234567890_123_4711_h.
		int randon = (int) (1000000 * Math.random());
		m_id = new Long(System.currentTimeMillis()).toString();
		int len = m_id.length();
		m_id = m_id.substring(0, len - 3) + "_" + m_id.substring(len - 3) + "_" + randon + "_" + uniqueName;
		m_checkAllDone = checkAllDone;
	}

	public void clear() {
		m_requests.clear();
	}

	public String getId() {
		return m_id;
	}

	public void localPerform() throws PssInternalException {
		// Requests run in Hashtable enumeration order, which is not the order they were appended.
		Enumeration<Request> keys = m_requests.elements();
		while (keys.hasMoreElements()) {
			Request request = keys.nextElement();
			try {
				request.localPerform();
			} catch (InfraException e) {
				// Without all-done checking, a failing request is skipped and the rest still run.
				if (m_checkAllDone)
					throw e;
			}
		}
	}

	public void append(Request request) {
		// A request whose id is already present replaces the earlier one.
		m_requests.put(request.getId(), request);
		request.returnStream();
	}

	public Element toXml() throws PssInternalException {
		Element main = new Element("requests");
		main.setAttribute("id", m_id);
		Enumeration<Request> keys = m_requests.elements();
		while (keys.hasMoreElements()) {
			Request request = keys.nextElement();
			Element reqXml = request.toXml();
			main.addContent(reqXml);
		}
		return main;
	}

	public void processResult(InputStream in) throws PssInternalException {
		try {
			ZipInputStream zin = new ZipInputStream(in);
			processZipEntries(zin);
			// Closed only after every entry is read, since no entry's stream is allowed to close
			// it.
			zin.close();
		} catch (IOException e) {
			throw new InfraException(e, "cannot close zip result stream from server");
		}
		// Checked after all entries, so a copy request whose file was missing from the reply fails
		// the batch here.
		if (m_checkAllDone)
			checkAllDone();
	}

	private void checkAllDone() throws PssInternalException {
		Enumeration<Request> keys = m_requests.elements();
		while (keys.hasMoreElements()) {
			Request request = keys.nextElement();
			if (!request.doneOK())
				throw new InfraException(null, "not all request were performed (" + request.getId() + ")");
		}
	}

	private void processZipEntries(ZipInputStream zin) throws PssInternalException {
		while (true) {
			ZipEntry entry;
			try {
				entry = zin.getNextEntry();
			} catch (IOException e) {
				throw new InfraException(e, "error getting entry from zip result stream from server");
			}
			if (entry == null)
				return;
			handleZipEntry(zin, entry);
		}
	}

	private void handleZipEntry(ZipInputStream zin, ZipEntry entry) throws PssInternalException {
		String fileName = entry.getName();
		EnhancedFile efile = new EnhancedFile(fileName);
		fileName = efile.getStandardName(true, false);
		String requestId = RequestCopyRemoteFile.ID_PREFIX + fileName;
		// Every zip entry is cast to a copy request; its id is rebuilt from the standardized entry
		// name exactly as RequestCopyRemoteFile.getId builds it.
		RequestCopyRemoteFile request = (RequestCopyRemoteFile) m_requests.get(requestId);
		if (request == null)
			throw new InfraException(null, "cannot get request id (" + requestId + ")");
		// The entry is exposed as a stream limited to its size, and closing is disallowed because
		// zin is shared by all entries and read again by the next getNextEntry.
		SizedInputStream sized = new SizedInputStream(zin, entry.getSize());
		sized.setAllowClose(false);
		request.processResult(sized, entry.getTime());
	}

}
