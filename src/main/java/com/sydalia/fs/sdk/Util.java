package com.sydalia.fs.sdk;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryElement;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The Utility Java Class of the Foresight SDK: the names of the files a technology plug-in
 * creates, and file helpers.
 */
public final class Util {

    /** directory of the published files of the plug-ins */
    public static final String PLUGIN_PUBLISH_DIR = "products/foresight/plug-in/dist_files/";
    /** registry entry of the plug-ins */
    public static final String PLUGIN_REGISTRY_DIR = "/registry/external/";
    /** registry entry of the plug-in etd files */
    public static final String PLUGIN_ETD_FILE = "/registry/external/etd/";
    /** directory of the language resources */
    public static final String LANGUAGE_DIR = "products/foresight/etc/language/";
    /** directory the velocity templates are parsed from */
    public static final String VM_DIR = "products/foresight/etc/";

    private Util() {
    }

    /**
     * retrieves tech code from standard input.
     * Format is "tech_code <tech code>" where <tech code> may be any string
     * of characters
     *
     * @param is standard input
     * @return the techcode retrieved from input
     * @throws SDKException on error
     */
    public static synchronized String retrieveTechCode(InputStream is) throws SDKException {
        String token = null;
        StringBuffer stdin = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            stdin = new StringBuffer(in.readLine());
            token = stdin.substring(0, stdin.indexOf(" "));
            if (!token.equals("tech_code"))
                throw new Exception();             // according to protocol with agent
            token = stdin.substring(stdin.indexOf(" ") + 1);
            return token;
        } catch (Exception e) {
            throw new SDKException("2510244", null, null, new String[] {stdin == null ? "" : stdin.toString() }, null);
        }
    }

    /**
     * create a directory (and its parents) if one does not exist.
     *
     * @param fileName name of directory to create
     * @throws SDKException on error
     */
    public static synchronized void mkdir(String fileName) throws SDKException {
        File file = new File(fileName);
        if (file.exists()) return;
        if (!file.mkdirs()) {
            throw new SDKException("2510239", null, new String[] {fileName}, null, null);
        }
    }

    /**
     * delete a file. if file is a directory recursively delete
     * all files in it before deleting the directory itself
     *
     * @param fileName which file to delete
     * @throws SDKException on error
     */
    public static synchronized void deleteFile(String fileName) throws SDKException {
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] ff = file.listFiles();
                for (int i = 0; i < ff.length; i++) {
                    deleteFile(ff[i].getPath());
                }
            }
            if (!file.delete()) {
                throw new SDKException("2510240", null, new String[] {fileName}, null, null);
            }
        }
    }

    /**
     * @return directory of the published files of the tech code
     */
    public static synchronized String techPublishDir(String tech_code) {
        return PLUGIN_PUBLISH_DIR + tech_code + "/";
    }

    /**
     * @return registry path of the plugin of the tech code
     */
    public static synchronized String pluginRegDir(String tech_code) {
        return PLUGIN_REGISTRY_DIR + tech_code + "/";
    }

    /**
     * @return registry path of the plugin etd file
     */
    public static synchronized String pluginEtdFile(String tech_code) {
        return PLUGIN_ETD_FILE + tech_code + "/";
    }

    /**
     * @return full name of a published file of the tech code
     */
    public static synchronized String publishedFileName(String fileName, String tech_code) {
        return techPublishDir(tech_code) + fileName;
    }

    /**
     * @return the DDML file name of the tech code
     */
    public static synchronized String ddmlFileName(String tech_code) {
        return "ps_fs" + tech_code + "_db_entities.xml";
    }

    /**
     * @return the DDML control file name of the tech code, for the dbms of the PW focal point
     */
    public static synchronized String ddmlControlFileName(String tech_code) throws PssInternalException {
        // the path of the Pw focal point registry entry for the dbms where DDMLs should be loaded to.
        final String PW_DBMS_REG_ENTRY = "/registry/products/pw/focalpoint/database/dbms";
        RegistryRequestBuilder rrb = new RegistryRequestBuilder();
        rrb.addGet(1, PW_DBMS_REG_ENTRY);
        RegistryResponseHandler rh = rrb.sendRequestToFocal();
        RegistryElement regEl = (RegistryElement)rh.getResponse();
        String dbmsKind = regEl.getChild("get").getChild("dbms").getText();
        String tc = EnhancedString.lower(tech_code);
        return "fs" + tc + "_" + dbmsKind + "_ddmls.xml";
    }

    /**
     * @return the UDR database definition file name of the tech code (read as "*-db.xml")
     */
    public static synchronized String udrDbFileName(String tech_code) {
        return tech_code + "-db.xml";
    }

    /**
     * @return the UDR tree definition file name of the tech code (read as "*-tree.xml")
     */
    public static synchronized String udrTreeFileName(String tech_code) {
        return tech_code + "-tree.xml";
    }

    /**
     * @return the language resource file name of a name (read as "*txtResource.xml");
     *         for "titles-en" it is "titles-en-txtResource.xml"
     */
    public static synchronized String resourceFileName(String name) {
        return name + "-txtResource.xml";
    }

    /**
     * @return the UDR language resource file name of the tech code (read as "*udrTxtResource.xml")
     */
    public static synchronized String udrResourceFileName(String tech_code) {
        return tech_code + "-udrTxtResource.xml";
    }

    /**
     * @return the language directory of a resource file named "titles-<language>-...";
     *         for "titles-en-txtResource.xml" it is "products/foresight/etc/language/en/"
     */
    public static synchronized String resourceLocalDir(String fileName) {
        return LANGUAGE_DIR + fileName.split("-")[1] + "/";
    }

    /**
     * @return the cross app tiers profile template file name of the tech code
     */
    public static synchronized String caProfileFileName(String tech_code) {
        return tech_code + "-caProfile.vm";
    }

    /**
     * @return the cross app tiers load balancing template file name of the tech code
     */
    public static synchronized String caLoadBalFileName(String tech_code) {
        return tech_code + "-caLoadBalance.vm";
    }

    /**
     * @return the velocity command that parses the given template of the templates directory
     */
    public static synchronized String vmParseCommand(String fileName) {
        return "#parse(\"" + VM_DIR + fileName + "\")";
    }

    /**
     * Utility method to retrieve the new-line sequence used on this OS
     */
    public static String newLine() {
        String newLine = "\n";
        try {
            newLine = System.getProperty("line.separator");
        } catch (Exception e) {}
        return newLine;
    }
}
