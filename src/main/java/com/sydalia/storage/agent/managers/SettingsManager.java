package com.sydalia.storage.agent.managers;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Keeps the agent settings in XML files under the storage etc folder. Each file holds one element
 * per section (for example "HttpAdaptor", "DBAdaptor", "RegistryAdaptor" or "OVERRIDE"), and each
 * section one element per key. The adaptors keep their last good answers here, so they can fall
 * back to them when the source cannot be reached.
 * <p>
 * Elements are returned as copies, so callers may detach or change them freely.
 */
public class SettingsManager {

	/**
	 * The settings files: SETTINGS is written by the agent, OVERRIDE holds values set by hand that
	 * win over the registry.
	 */
	public static enum SettingFiles {
		SETTINGS("psst_settings.xml"), OVERRIDE("psst_override.xml");

		private final String fileName;

		SettingFiles(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}
	}

	private static final String ROOT = "settings";

	private static LogServices logger = AspectLogger.getLogger(AspectLogger.LoggerType.MAIN, null);

	private static SettingsManager instance;

	/**
	 * Documents already read, per file.
	 */
	private Map<SettingFiles, Document> documents = new EnumMap<SettingFiles, Document>(SettingFiles.class);

	public static synchronized SettingsManager getInstance() {
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}

	private SettingsManager() {
	}

	/**
	 * Returns a copy of the whole section of the settings file, or null if there is none.
	 */
	public synchronized Element getData(String section) {
		Element sectionElement = getDocument(SettingFiles.SETTINGS).getRootElement().getChild(section);
		return sectionElement == null ? null : (Element) sectionElement.clone();
	}

	/**
	 * Returns a copy of the entry of the settings file, or null if there is none.
	 */
	public synchronized Element getData(String section, String key) {
		return getData(section, key, SettingFiles.SETTINGS);
	}

	/**
	 * Returns a copy of the entry of the given file, or null if there is none.
	 */
	public synchronized Element getData(String section, String key, SettingFiles file) {
		Element sectionElement = getDocument(file).getRootElement().getChild(section);
		if (sectionElement == null) {
			return null;
		}
		Element entry = sectionElement.getChild(key);
		return entry == null ? null : (Element) entry.clone();
	}

	/**
	 * Replaces the entry of the settings file with one holding the given element, and writes the
	 * file.
	 */
	public synchronized void updateEntry(String section, String key, Element value) throws IOException {
		Document document = getDocument(SettingFiles.SETTINGS);
		Element sectionElement = document.getRootElement().getChild(section);
		if (sectionElement == null) {
			sectionElement = new Element(section);
			document.getRootElement().addContent(sectionElement);
		}
		sectionElement.removeChildren(key);
		Element entry = new Element(key);
		entry.addContent(value);
		sectionElement.addContent(entry);

		save(SettingFiles.SETTINGS, document);
	}

	/**
	 * Reads the file on first use; a missing or unreadable file gives an empty document.
	 */
	private Document getDocument(SettingFiles file) {
		Document document = documents.get(file);
		if (document != null) {
			return document;
		}

		File xmlFile = getFile(file);
		if (xmlFile.exists()) {
			try {
				document = new SAXBuilder().build(xmlFile);
			} catch (Exception e) {
				logger.log(2, "Failed reading settings file " + xmlFile.getPath(), e);
			}
		}
		if (document == null) {
			document = new Document(new Element(ROOT));
		}
		documents.put(file, document);
		return document;
	}

	private void save(SettingFiles file, Document document) throws IOException {
		File xmlFile = getFile(file);
		xmlFile.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(xmlFile);
		try {
			new XMLOutputter(Format.getPrettyFormat()).output(document, out);
		} finally {
			out.close();
		}
	}

	private File getFile(SettingFiles file) {
		return new File(Util.I3_ROOT_FOLDER + File.separator + Util.SETTINGS_XML_PATH + file.getFileName());
	}
}
