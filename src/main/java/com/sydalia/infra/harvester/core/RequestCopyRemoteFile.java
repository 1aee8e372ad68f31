/*
 * Copies one file to a local target, either directly on this machine or from a remote server's
 * reply, with both names standardized at construction. localPerform streams the source into the
 * target and copies the source's modified time. In the remote case toXml asks for the source by
 * name; Requests then matches the returned zip entry to this request through getId and calls
 * processResult, which writes the entry and marks the request done. With append set, the target
 * keeps its content and the new bytes are added after it.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class RequestCopyRemoteFile extends Request {
	public static final String ID_PREFIX = "copy-remote-file";
	private String m_sourceFileName;
	private String m_targetFileName;
	private boolean m_done = false;
	private boolean m_appendToLocalFile = false;
	private boolean m_zipCompressFaster;

	public RequestCopyRemoteFile(String fromFile, String toFile) throws PssInternalException {
		// The standardized source name must match the standardized zip entry name, since Requests
		// rebuilds the lookup id from the entry name the same way.
		m_sourceFileName = new EnhancedFile(fromFile).getStandardName(true, false);
		m_targetFileName = new EnhancedFile(toFile).getStandardName(true, false);
	}

	public void setAppendToLocalFile(boolean append) {
		m_appendToLocalFile = append;
	}

	public void setZipCompressFaster(boolean compressFaster) {
		m_zipCompressFaster = compressFaster;
	}

	public void localPerform() throws PssInternalException {
		FileInputStream in;
		try {
			in = new FileInputStream(m_sourceFileName);
		} catch (IOException e) {
			throw new InfraException(e, "cannot get source file (" + m_sourceFileName + ")");
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(m_targetFileName, m_appendToLocalFile);
		} catch (IOException e) {
			// The source stream is already open here, so it is closed before the failure is
			// reported.
			try {
				in.close();
			} catch (Exception ignored) {
			}
			throw new InfraException(e, "cannot get target file (" + m_targetFileName + ")");
		}
		EnhancedInputStream ein = new EnhancedInputStream(in);
		try {
			ein.copyTo(out);
		} catch (PssInternalException e) {
			throw new InfraException(e, "failed copy from (" + m_sourceFileName + ") to (" + m_targetFileName + ")");
		}
		//Fix the last modified date
		new File(m_targetFileName).setLastModified(new File(m_sourceFileName).lastModified());
	}

	public Element toXml() {
		Element request = new Element("request");
		request.setAttribute("type", ID_PREFIX);
		request.addContent(new Element("compress-faster").setText(String.valueOf(m_zipCompressFaster)));
		request.addContent(new Element("file-name").setText(m_sourceFileName));
		return request;
	}

	public boolean returnStream() {
		return true;
	}

	/**
	 * Used as the key in Requests; two copies of the same source in one batch share a key, so the
	 * later one replaces the earlier.
	 */
	public String getId() {
		return ID_PREFIX + m_sourceFileName;
	}

	public void processResult(InputStream in, long time) throws PssInternalException {
		try {
			// Parent folders are created first because the target may live in a folder that does
			// not yet exist locally.
			new EnhancedFile(m_targetFileName).createFoldersForFile();
			FileOutputStream fout = new FileOutputStream(m_targetFileName, m_appendToLocalFile);
			EnhancedInputStream ein = new EnhancedInputStream(in);
			ein.copyTo(fout);
			//Fix the last modified date
			new File(m_targetFileName).setLastModified(time);
			// Set only after the whole entry is written; Requests.checkAllDone fails the batch for
			// any copy that never reaches this line.
			m_done = true;
		} catch (Exception e) {
			throw new InfraException(e, "cannot write to local file (" + m_targetFileName + ")");
		}
	}

	public boolean doneOK() {
		return m_done;
	}
}
