package com.sydalia.insight.associateInstance.util;

import java.io.File;
import java.io.IOException;

/**
 * Builds the association directory paths under the given root and creates them on demand.
 */
public class CAssociateUtil {

    // Local I3 root - base of all association paths.
    //
    private String m_strLocalI3Root = null;
    //
    // <I3root>/products/insight/host/etc/association/<client|server|error>
    //
    private String m_strInsighPath = null;
    private String m_strInsighHostEtcPath = null;
    private String m_strAssocPath = null;
    private String m_strAssocClientFilesPath = null;
    private String m_strAssocServerFilesPath = null;
    private String m_strAssocErrorFilesPath = null;
    public static String m_strAssocFileExt = ".xml";
    public static String getAssocFileExt() {return m_strAssocFileExt;}
    public static String m_strAssocFileOKExt = ".xok";
    public static String getAssocFileOKExt() {return m_strAssocFileOKExt;}

    // Methods returning directory path or directory path & filename to the caller.
    //

    public String getClientDirPath() {return m_strAssocClientFilesPath;}

    public String getClientFilePath(String strFname) {
        return m_strAssocClientFilesPath + File.separator + strFname;
    }

    public String getServerDirPath() {return m_strAssocServerFilesPath;}

    public String getServerFilePath(String strFname) {
        return m_strAssocServerFilesPath + File.separator + strFname;
    }

    public String getErrorDirPath() {return m_strAssocErrorFilesPath;}

    public String getErrorFilePath(String strFname) {
        return m_strAssocErrorFilesPath + File.separator + strFname;
    }

    //
    // Constructor gets local I3root.
    //

    public CAssociateUtil(String strLocalI3Root) {
        m_strLocalI3Root = strLocalI3Root;
        // For root "/opt/i3" on Unix, the association path is
        // "/opt/i3/products/insight/host/etc/association".
        m_strInsighPath = m_strLocalI3Root + File.separator + "products" +
                File.separator + "insight";
        m_strInsighHostEtcPath = m_strInsighPath + File.separator + "host" +
                File.separator + "etc";
        m_strAssocPath = m_strInsighHostEtcPath + File.separator + "association";

        m_strAssocClientFilesPath = m_strAssocPath + File.separator +
                "client";
        m_strAssocServerFilesPath = m_strAssocPath + File.separator +
                "server";
        m_strAssocErrorFilesPath = m_strAssocPath + File.separator + "error";
    }

    private boolean bInsightHostEtcDirExists = false;

    public boolean anyInsightInstance() {
        if (m_strInsighHostEtcPath == null)
            return false;

        // Any Insight instance is detected by existence of host/etc... (which
        // may not contain 'association' dirs yet), so once cond is true - it remains true!
        //
        if (!bInsightHostEtcDirExists) {
            File fileDir = new File(m_strInsighHostEtcPath);
            bInsightHostEtcDirExists = fileDir.exists();
        }

        return bInsightHostEtcDirExists;
    }


    // Basic association directories (and their sub-directories) are created only once!
    //

    private boolean bAssocDirsExists = false;

    public int assocDirHandling(boolean bClient) {
        // Creates the association directory and the 'client' or 'server' (& 'error') sub-dirs
        // when not done yet.
        //
        // Returns negative value on any error.
        // In other cases returns total associate-files count.
        //
        File fileAssocClientDir = null;

        // mkdir creates one level only, so the host/etc directory must already exist. The flag is
        // per object and assumes every later call passes the same bClient.
        if (!bAssocDirsExists) {
            File fileDir = new File(m_strAssocPath);
            if (!fileDir.exists())
                if (!fileDir.mkdir())
                    return -1;

            if (!bClient) { //then we're the server
                fileDir = new File(getErrorDirPath());
                if (!fileDir.exists())
                    if (!fileDir.mkdir())
                        return -1;
            }

            fileAssocClientDir = new File(bClient? getClientDirPath() : getServerDirPath());
            if (!fileAssocClientDir.exists())
                if (!fileAssocClientDir.mkdir())
                    return -1;
            bAssocDirsExists = true;
        }

        if (fileAssocClientDir == null)
            fileAssocClientDir = new File(bClient? getClientDirPath() : getServerDirPath());

        // The count includes every entry in the directory, not only association files. Null means
        // the directory is missing or unreadable.
        String[] children = fileAssocClientDir.list();
        if (children == null)
            return -1;

        return children.length;
    }

    public int startAssociationServer() {
        String strPsisControlExe = m_strInsighPath + File.separator + "bin" +
                File.separator + "psis_control";
        String strCmdStartCollector =
                strPsisControlExe + " -o start -t ISCOL";

        Runtime rt = Runtime.getRuntime();
        try {
          // The process is started without waiting or checking its exit code, and exec failures
          // are ignored, so this always returns RC_OK.
          rt.exec(strCmdStartCollector);
        } catch (IOException e) {

        }
        return CassociateError.RC_OK;
    }
}
