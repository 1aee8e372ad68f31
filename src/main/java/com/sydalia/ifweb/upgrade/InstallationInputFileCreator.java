/*
 * Writes two kinds of "key value" input files for one web instance. The constructor gathers
 * everything that does not come from the registry: server name, install root, OS data, the
 * instance flags and the instance's registry path, which is the cluster's path when the instance
 * is clustered. Each Create method then loads that registry tree and reads values through
 * backslash-separated paths with getValueFromRegistry. It builds the lines with printParam in a
 * buffer, overwrites the named file with them and returns the same text, or null on any failure.
 */
package com.sydalia.ifweb.upgrade;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.shared.util.db.Server;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Installation Input file creator
 */
public class InstallationInputFileCreator {

    /**
     * The backslash is both the separator getValueFromRegistry splits paths on and the character
     * handed to E2EUtils.trim for the registry path.
     */
    private static final char XML_SEP_CHAR = "\\".charAt(0);

    // Instance Data
    private String sInstanceName;
    private String sServerName;
    private String sI3Root;
    private String sInstanceFileRegPath;
    private boolean bServerSide;
    private boolean bClientSide;
    private boolean bDynamicInst;
    private int nInstanceID;
    AppLogger m_logger;
    private String osTypeStr ;
    private String osFlavorStr;
    private int osBits ;
    private String sDocRoot;

    /**
     * PssInternalException from the Server lookup is passed on. The flags and ID are primitives
     * copied here, so later changes to instInfo are not seen by this object.
     */
    public InstallationInputFileCreator(String serverName, InstanceInfo instInfo, AppLogger logger) throws PssInternalException {
        Server server = new Server(serverName);
        this.sServerName = server.getName();
        this.sI3Root = server.getInstallationFolder();
        this.sInstanceName = instInfo.sInstanceName;
        this.nInstanceID = instInfo.nInstanceID;
        this.bServerSide = instInfo.bServerSide;
        this.bClientSide = instInfo.bClientSide;
        this.bDynamicInst = instInfo.bDynamicInst;
        this.m_logger = logger;

        // prepare the instance's registry path, taking the cluster into account
        if (instInfo.bIsInCluster) {
            // A clustered instance reads its settings from a path built from the cluster name
            // alone; otherwise the path is built from the server and instance names.
            this.sInstanceFileRegPath = Constants.clusterRegPath(instInfo.sClusterName);
        } else {
            this.sInstanceFileRegPath = Constants.instanceRegPath(sServerName, sInstanceName);
        }
        // Normalised with E2EUtils.trim against the same backslash separator used for registry
        // paths.
        this.sInstanceFileRegPath = E2EUtils.trim(this.sInstanceFileRegPath, XML_SEP_CHAR);
        // server infos
        this.osTypeStr = server.getOsType();
        this.osFlavorStr = server.getOsFlavor ();
        this.osBits = server.getBits ();
        // The instance folder depends on the numeric ID. For ID 12 it is the absolute form of the
        // install root joined with instanceDir("12").
        this.sDocRoot = new File(sI3Root, com.sydalia.ifweb.Shared.Constants.instanceDir(String.valueOf(nInstanceID))).getAbsolutePath();
    }

    /**
     * Writes one line per parameter. For example, ("server-name", "srv1") gives "server-name
     * srv1\n", and a null value gives "server-name \n", so the key is never left out.
     */
    private void printParam(StringBuffer data, String sParamName, String sParamValue) {
        if (null == sParamValue) {
            sParamValue = "";     // we need the parameter in the file, so we add it as empty.
        }
        data.append(sParamName + " " + sParamValue + "\n");
    }

    /* method which access the quick registry and returns the requested value or null */
    String getValueFromRegistry(Element elementSource, String sPath) {
        Element element = elementSource;
        m_logger.fine(sPath);

        // "general\\real-name" yields the tokens "general" and "real-name" and so walks
        // elementSource→general→real-name. StringTokenizer skips empty tokens, so leading,
        // trailing or doubled backslashes add no steps.
        StringTokenizer tokenizer = new StringTokenizer(sPath,"\\");
        while(tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken();
            m_logger.fine(nextToken);
            // Once a step is missing, the walk stops and the result stays null.
            if(element==null) break;
            m_logger.fine(XmlUtility.getContentAsString(element));
            element=element.getChild(nextToken);
        }
        // Returns the text of the last element reached; a missing path is logged at config level
        // and yields null, which printParam then writes as an empty value.
        if(null != element) {
            return element.getText();
        }
        else {
            m_logger.config("6530114", "can't find registry path in element", sPath, XmlUtility.getContentAsString(elementSource));
        }
        return null;
    }

    /**
     * Returns null without creating the file when the registry tree cannot be loaded.
     */
    public String CreateFileInstallAgents(String sInputFileName) {
        Element elementInstance;
        StringBuffer data = new StringBuffer();

        /*load instance xml*/
        try {
            elementInstance = QuickRegistry.getTree(sInstanceFileRegPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            m_logger.severe(ex);
            return null;
        }

        try {
            // With append false the file is truncated as soon as it is opened, before any value is
            // read, so a later exception can leave it empty.
            FileWriter fw = new FileWriter(sInputFileName, false);
            PrintWriter pw = new PrintWriter(fw);

            // Lines are written in this fixed order: identity values first, then the general
            // registry values, then flags and OS data.
            printParam(data, Constants.PARAM_I3_ROOT, sI3Root);

            printParam(data, Constants.PARAM_SERVER_NAME, sServerName);
            printParam(data, Constants.PARAM_INSTANCE_NAME, sInstanceName);
            printParam(data, Constants.PARAM_INSTANCE_ID_TXT, Integer.toString(nInstanceID));

            String sXMLPath= "general\\";

            printParam(data,Constants.PARAM_REAL_NAME,getValueFromRegistry(elementInstance, sXMLPath+"real-name"));
            printParam(data,Constants.PARAM_SERVER_TYPE, getValueFromRegistry(elementInstance, sXMLPath+"web-server-type"));
            printParam(data,Constants.PARAM_SERVER_VERSION, getValueFromRegistry(elementInstance, sXMLPath+"web-server-version"));
            printParam(data,Constants.PARAM_CONF_FILE, getValueFromRegistry(elementInstance, sXMLPath+"configuration-file"));
            printParam(data,Constants.PARAM_IIS_ID, getValueFromRegistry(elementInstance, sXMLPath+"iis-instance-number"));
            printParam(data,Constants.PARAM_APP_TYPE, getValueFromRegistry(elementInstance, sXMLPath+"application"));
            printParam(data,Constants.PARAM_APP_VERSION, getValueFromRegistry(elementInstance, sXMLPath+"application-version"));

            // restart-server is always written as 1.
            printParam(data,Constants.PARAM_RESTART_SERVER, Constants.PARAM_BOOL_VALUE_TRUE);

            String webServerBits = getValueFromRegistry(elementInstance, sXMLPath+"web-server-bits");
            if(webServerBits != null) {
                printParam(data,Constants.PARAM_WEB_SERVER_BITS, getValueFromRegistry(elementInstance, sXMLPath+"web-server-bits"));
            }

            sXMLPath= "client-side\\";

            printParam(data, Constants.PARAM_DOC_ROOT, sDocRoot);
            // Side flags come from the installation codes merged across the database rows, written
            // as 1 or 0.
            printParam(data, Constants.PARAM_SERVER_SIDE, bServerSide ? "1" : "0");
            printParam(data, Constants.PARAM_CLIENT_SIDE, bClientSide ? "1" : "0");
            printParam(data, Constants.PARAM_DYNAMIC_INST, bDynamicInst ? "1" : "0");

            // OS Type, Flavour and OS Bits
            printParam(data, Constants.PARAM_OS_TYPE, osTypeStr);
            printParam(data, Constants.PARAM_OS_FLAVOUR, osFlavorStr);
            printParam(data, Constants.PARAM_OS_BITS, String.valueOf(osBits));

            // The buffer is written in one call, and the same text is returned to the caller.
            pw.print(data);
            pw.flush();
            fw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            m_logger.severe(ex);
            return null;
        }
        return data.toString();
    }

    /**
     * Same load-then-write sequence as CreateFileInstallAgents, but with an update parameter set
     * that depends on the web server type.
     */
    public String CreateFileUpdateJavaScripts(String sInputFileName) {
        Element elementInstance;
        StringBuffer data = new StringBuffer();

        /*load instance xml*/
        try {
            elementInstance = QuickRegistry.getTree(sInstanceFileRegPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            m_logger.severe(ex);
            return null;
        }

        try {
            FileWriter fw = new FileWriter(sInputFileName, false);
            PrintWriter pw = new PrintWriter(fw);

            String sXMLPath= "general\\";

            String sServerType = getValueFromRegistry(elementInstance, sXMLPath+"web-server-type");

            // If web-server-type is missing, sServerType is null and this call throws; the catch
            // below then returns null. A type equal to SAP WAS ABAP, in any case, takes the sap
            // branch instead of the general one.
            if(!sServerType.equalsIgnoreCase("SAP WAS ABAP")) {
                printParam(data, Constants.PARAM_INSTANCE_NAME, sInstanceName);
                printParam(data,Constants.PARAM_REAL_NAME,getValueFromRegistry(elementInstance, sXMLPath+"real-name"));
                printParam(data,Constants.PARAM_SERVER_TYPE, sServerType);
                printParam(data, Constants.PARAM_CONF_FILE, getValueFromRegistry(elementInstance, sXMLPath+"configuration-file"));
                printParam(data,Constants.PARAM_SERVER_VERSION, getValueFromRegistry(elementInstance, sXMLPath+"web-server-version"));
                printParam(data,Constants.PARAM_APP_TYPE, getValueFromRegistry(elementInstance, sXMLPath+"application"));
                printParam(data,Constants.PARAM_APP_VERSION, getValueFromRegistry(elementInstance, sXMLPath+"application-version"));
            }
            else {
                // The SAP branch writes system, client, default application server and credential
                // values from the sap registry section in place of the general web-server values.
                sXMLPath= "sap\\";

                printParam(data,Constants.PARAM_SYSTEM_NAME,getValueFromRegistry(elementInstance, sXMLPath+"system-name"));
                printParam(data,Constants.PARAM_SYSTEM_NUMBER,getValueFromRegistry(elementInstance, sXMLPath+"system-number"));

                printParam(data,Constants.PARAM_CLIENT_ID,getValueFromRegistry(elementInstance, sXMLPath+"client-id"));
                printParam(data,Constants.PARAM_DEFAULT_APP_SERVER,getValueFromRegistry(elementInstance, sXMLPath+"default-app-server"));

                printParam(data,Constants.PARAM_USERNAME,getValueFromRegistry(elementInstance, sXMLPath+"username"));
                printParam(data,Constants.PARAM_PASSWORD,getValueFromRegistry(elementInstance, sXMLPath+"password"));
            }

            printParam(data, Constants.PARAM_ROOT_DIRECTORY, sDocRoot);
            // The update file always writes manual-inst as 0 and modify-inst as 1.
            printParam(data, Constants.PARAM_MANUAL_INST, Constants.PARAM_BOOL_VALUE_FALSE);
            printParam(data, Constants.PARAM_MODIFY_INST, Constants.PARAM_BOOL_VALUE_TRUE);
            printParam(data, Constants.PARAM_INSTANCE_ID_TXT, Integer.toString(nInstanceID));

            sXMLPath= "client-side\\";
            // Read from the client-side section; written empty when the registry has no
            // collect-extended-data.
            printParam(data,Constants.PARAM_COLLECT_EXTENDED_TXT, getValueFromRegistry(elementInstance, sXMLPath+"collect-extended-data"));

            printParam(data, Constants.PARAM_CLIENT_SIDE, bClientSide ? "1" : "0");

            pw.print(data);
            pw.flush();
            fw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            m_logger.severe(ex);
            return null;
        }
        return data.toString();
    }
}
