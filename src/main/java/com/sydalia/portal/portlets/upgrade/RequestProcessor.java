package com.sydalia.portal.portlets.upgrade;

import com.sydalia.portal.shared.FileIO;
import com.sydalia.portal.shared.Util;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Provides access to XML configuration files held in /config/requests/ folder.
 * 
 */
public class RequestProcessor {

    private static final Logger m_logger = Logger.getLogger(RequestProcessor.class.getName());

    /**
     * The path is relative and goes through Util.getFilePath, so it depends on where that resolves
     * paths from.
     */
    public static final String REQUESTS_FOLDER = "../config/requests/";

    /**
     * Read request from configuration
     * 
     * @param xmlName Which upgrade request to process
     * @return The content of XML file as String - not JDOM 
     * @throws UpgradeHandledException Handled technical exception when reading
     */
    public static String getRequest(String xmlName) throws UpgradeHandledException {
        try {
            // xmlName is used without an extension, and ".xml" is appended here.
            return FileIO.read(Util.getFilePath(REQUESTS_FOLDER + xmlName + ".xml"));
        } catch (IOException e) {
            throw new UpgradeHandledException("Unexpected error reading '" + xmlName + "'", e);
        }
    }
}
