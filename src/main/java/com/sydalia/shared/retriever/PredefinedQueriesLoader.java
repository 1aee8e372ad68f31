/*
 * Loads predefined query XML files and keeps their root elements in a static cache keyed by file
 * name. The single instance reads the folder location from the registry when it is first built,
 * and falls back to a fixed folder on any exception. getElement parses a file on its first
 * request, and refresh empties the cache so that later requests parse again.
 */
package com.sydalia.shared.retriever;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.HashMap;
import java.util.Properties;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PredefinedQueriesLoader {

    private static final String FILE_URL = "registry/products/pw/parameters/predefined-queries-location";
    private static final String PREDEFINED_LOCATION = "predefined-queries-location";

    protected Logger log = RetrieverLogger.getLogger();

    private static PredefinedQueriesLoader pdl = null;
    private static HashMap<String, Element> m_filesHash = new HashMap<String, Element>();
    private String xmlLocation = null;

    /**
     * Any exception in the registry request, including a failed send, selects the fallback folder.
     */
    private PredefinedQueriesLoader() {
        try {
            RegistryRequestBuilder rrb = new RegistryRequestBuilder("products/dbms/files/tmp/predefined_queries_loader.backup");
            rrb.addGet(2, FILE_URL);
            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            Properties locations = RetrieverRegistryHelper.transformResponseToProerties(rh, 2);
            xmlLocation = locations.getProperty(PREDEFINED_LOCATION);
        } catch (Exception e) {
            xmlLocation = "products/dbms/files/predefined_queries/";
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized PredefinedQueriesLoader getInstance() {
        if (null == pdl) {
            pdl = new PredefinedQueriesLoader();
        }
        return pdl;
    }

    private void setHashMap(String pathToLook, String fileName) throws RetrieverException {
        String fullPath = null;
        try {
            SAXBuilder builder = new SAXBuilder();

            // Folder and name are joined by plain concatenation, so the location must end with a
            // separator, as the fallback does.
            fullPath = CommunicationRootFolder.getFullPath(pathToLook + fileName);
            Document doc = builder.build(fullPath);
            Element root = doc.getRootElement();
            m_filesHash.put(fileName, root);
            log.finer("file " + pathToLook + fileName + " was added to files hash table");
        } catch (Exception e) {
            throw new RetrieverException(log.getMSGTranslation("2050116", null, new Object[]{" fullPath: " + fullPath}), e);
        }
    }

    /**
     * Return an Element(xml) of a predefined file.
     *
     * @param fileName is the name of the file
     * @return Element
     */
    public synchronized Element getElement(String fileName) throws RetrieverException {
        // Only successful loads are cached, so a failing file is tried again on each call; callers
        // share the same returned Element.
        if (!m_filesHash.containsKey(fileName)) {
            setHashMap(xmlLocation, fileName);
        }
        return m_filesHash.get(fileName);
    }

    /**
     * Refresh the hash map.
     */
    public synchronized void refresh() {
        // The folder location is kept; only the parsed files are dropped.
        m_filesHash = new HashMap<String, Element>();
    }
}
