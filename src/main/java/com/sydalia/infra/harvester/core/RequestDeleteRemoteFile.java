/*
 * Deletes one file, locally or by sending its standardized name to the server. If the file still
 * exists after the delete, a tac file gets an empty indication file beside it instead of an error;
 * a tac file is one whose lowercased path contains /je-jdbc or ends in .tac. Any other file that
 * survives raises an exception. A file that is already absent counts as success, and doneOK always
 * returns true.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Element;

public class RequestDeleteRemoteFile extends Request {
	public static final String ID_PREFIX = "delete-remote-file";
	private String m_fileName;

	public RequestDeleteRemoteFile(String fileName) throws PssInternalException {
		m_fileName = new EnhancedFile(fileName).getStandardName(true, false);
	}

	public void localPerform() throws PssInternalException {
		File file = new File(m_fileName);
		file.delete();
		if (file.exists()) {
			handleTacBypass(); //tac files that cannot be deleted get an indication file instead
		}
	}

	private boolean isTacFile() {
		if (EnhancedString.lower(m_fileName).indexOf("/je-jdbc") != -1) { //identify files by name
			return true;
		}
		if (EnhancedString.lower(m_fileName).endsWith(".tac")) { //tac data file by extension
			//TODO: It would be better to check the ident inside the file and not by file name.
			return true;
		}
		return false;
	}

	private boolean createIndicationFile() throws PssInternalException {
		// Only the presence of a dot anywhere in the full path is tested; the name /data/x.tac
		// yields /data/x.tac.harvester_failure.
		int pos = m_fileName.lastIndexOf(".");
		if (pos == -1) {
			return false;
		}
		String indicationFile = m_fileName + ".harvester_failure";
		try {
			new FileOutputStream(indicationFile).close();
		} catch (Exception e) {
			return false;
		}
		HarvesterLogger.logConfig("tac bypass invoked for file (" + m_fileName + ")");
		return true;
	}

	private void handleTacBypass() throws PssInternalException {
		// If the indication file cannot be created, a tac file falls through to the same exception
		// as any other file.
		if (isTacFile())
			if (createIndicationFile())
				return;
		throw new InfraException(null, "failed to delete file(" + m_fileName + ")");
	}

	public Element toXml() {
		Element request = new Element("request");
		request.setAttribute("type", ID_PREFIX);
		request.addContent(new Element("file-name").setText(m_fileName));
		return request;
	}

	public boolean returnStream() {
		return false;
	}

	public String getId() {
		return ID_PREFIX + m_fileName;
	}

	public boolean doneOK() {
		return true;
	}
}
