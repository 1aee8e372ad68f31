/*
 * Keeps, for each server and subfolder, a text file of unique ids with one id per line.
 * receiveUnit appends an id, getDeleteUnitsXml reads every line into an XML element, and
 * deleteAllUnits empties the file. Managers are cached in a static map and created once per
 * server/subfolder key. Every instance method is synchronized on the manager, so appends, reads
 * and wipes of one file do not interleave. A failure while reading the file wipes it before the
 * error is rethrown, so the pending ids are lost.
 */
package com.sydalia.infra.sts.core.i3fp;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;
import org.jdom.IllegalDataException;

public class DeleteManager {
	public static final String UNIQUE_IDS = "unique-ids";
	/**
	 * Keyed by server name, a space and the subfolder; accessed only inside the synchronized
	 * getServerManager.
	 */
	private static volatile HashMap<String, DeleteManager> m_managers = new HashMap<String, DeleteManager>();
	private String m_deleteFilePath;

	private DeleteManager(String serverName, String subFolder) throws PssInternalException {
		// Relative to the working directory, e.g. server "db1" and subfolder "corr" give
		// "./infra/sts/delete/corr/db1".
		m_deleteFilePath = "./infra/sts/delete/" + subFolder + "/" + serverName;
		try {
			EnhancedFile file = new EnhancedFile(m_deleteFilePath);
			file.createFoldersForFile();
			file.createWithData("", true);
		}
		catch (Exception e) {
			// Any failure while preparing the folders or file stops construction, so no manager is
			// cached for that key.
			throw new InfraException(e, "failed creating delete file " + m_deleteFilePath);
		}

	}

	public synchronized static DeleteManager getServerManager(String serverName, String subFolder) throws PssInternalException {
		String key = serverName + " " +subFolder;
		DeleteManager manager = m_managers.get(key);
		if (manager == null) {
			manager = new DeleteManager(serverName, subFolder);
			m_managers.put(key, manager);
		}

		return manager;
	}

	/**
	 * Opens the file in append mode on each call and closes it in finally. Ids are written with
	 * CRLF endings, which readLine strips when the file is read back.
	 */
	public synchronized void receiveUnit(String uniqueId) throws PssInternalException {
		try {
			FileWriter deletedWriter = new FileWriter(m_deleteFilePath, true);
			try {
				deletedWriter.write(uniqueId + "\r\n");
			}
			finally {
				deletedWriter.close();
			}
		}
		catch (IOException e) {
			throw new InfraException(e, "failed receiving unit to " + m_deleteFilePath);
		}
	}

	public synchronized void deleteAllUnits() throws PssInternalException {
		try {
			EnhancedFile file = new EnhancedFile(m_deleteFilePath);
			file.createFoldersForFile();
			// Deletes the file and then recreates it empty, so later appends and reads still find
			// it.
			file.delete();
			file.createWithData("");
		}
		catch (Exception e) {
			throw new InfraException(e, "failed deleting units in " + m_deleteFilePath);
		}
	}

	/**
	 * Builds a unique-ids element with one id child per line, in file order; an empty file gives
	 * an empty element.
	 */
	public synchronized Element getDeleteUnitsXml() throws PssInternalException {
		Element ids = new Element(UNIQUE_IDS);
		try {
			Collection<String> idsColl = getDeleteUnitsCollection();

			for (String id : idsColl) {
				ids.addContent(new Element("id").setText(id));
			}
			return ids;
		}
		catch (IllegalDataException e) {
			deleteAllUnits();
			throw new InfraException(e, "failed reading units from " + m_deleteFilePath);
		}
	}

	private Collection<String> getDeleteUnitsCollection() throws PssInternalException {
		LinkedList<String> ids = new LinkedList<String>();
		try {
			FileReader fileReader = null;
			BufferedReader buffReader = null;
			try {
				fileReader = new FileReader(m_deleteFilePath);
				buffReader = new BufferedReader(fileReader);
				String id;
				while ((id = buffReader.readLine()) != null) {
					ids.add(id);
				}
			} finally {
				if (buffReader != null) {
					buffReader.close();
				}
				if(fileReader != null) {
					fileReader.close();
				}
			}
			return ids;
		}
		catch (Exception e) {
			deleteAllUnits();
			throw new InfraException(e, "failed reading units from " + m_deleteFilePath);
		}
	}
}
