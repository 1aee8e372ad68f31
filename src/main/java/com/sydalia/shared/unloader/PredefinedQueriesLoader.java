/*
 * Lazily creates one shared loader that reads a folder path from the registry and then parses
 * predefined-query XML files from that folder on demand. Each file's root element is kept in a map
 * keyed by file name. getElement is the entry point: a miss triggers a parse and a store, and a
 * hit returns the cached root. Files that fail to parse are logged and not stored, so each later
 * request tries again and gets null in the meantime.
 */
package com.sydalia.shared.unloader;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class PredefinedQueriesLoader {

	private static final String FILE_URL = "registry/products/pw/parameters/predefined-queries-location";
	private static final String PREDEFINED_LOCATION = "predefined-queries-location";
	protected static final Logger logger = LogService.loadLogger(
			"com.sydalia.shared.unloader", null,
			"IN", "INBA", null,
			null, false, null);

	private static PredefinedQueriesLoader pdl = null;
	/**
	 * Cache of parsed file roots; only successful parses are put here.
	 */
	private HashMap<String, Element> files_ht;
	private String xmlLocation = null;

	/**
	 * Any exception while querying the registry falls back to a fixed relative folder.
	 */
	private PredefinedQueriesLoader() {
		files_ht = new HashMap<String, Element>();
		// read location from registry
		try {
			RegistryRequestBuilder rrb = new RegistryRequestBuilder("products/dbms/files/tmp/predefined_queries_loader.backup");		
			rrb.addGet(2, FILE_URL);
			RegistryResponseHandler rh = rrb.sendRequestToFocal();
			Properties locations = UnloaderRegistryHelper.transformResponseToProerties(rh, 2);
			xmlLocation = locations.getProperty(PREDEFINED_LOCATION);
			
		} catch (Exception e) {
			xmlLocation = "products/dbms/files/predefined_queries/";
		}
	}

	/**
	 * Not synchronized; the first call builds the instance and every later call returns it.
	 */
	public static PredefinedQueriesLoader getInstance()
			throws UnloaderException {
		if (null == pdl) {
			pdl = new PredefinedQueriesLoader();
		}
		return pdl;
	}

	private void setHashMap(String pathToLook, String fileName) {

		try {
			boolean throwIOException = false;
			if (throwIOException) {
				throw new IOException("never");
			}
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// under the site's root folder, as the retriever's loader reads them
			Document doc = builder.build(CommunicationRootFolder.getFullPath(pathToLook + fileName));
			Element root = doc.getRootElement();
			files_ht.put(fileName, root);
			logger.finer("file "+pathToLook+fileName+" was added to files hash table");
		} catch (JDOMException e) {
			logger.log(Level.SEVERE, "2050116", null,
					new Object[] { pathToLook + fileName }, e);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "2050116", null,
					new Object[] { pathToLook + fileName }, e);
		}
	}

	public Element getElement(String fileName) {
		if (!files_ht.containsKey(fileName)) {
			setHashMap(xmlLocation, fileName);
		}
		return files_ht.get(fileName);
	}

}
