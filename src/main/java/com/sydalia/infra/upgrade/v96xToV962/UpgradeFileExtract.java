/*
 * Extracts upgrade packages from a distribution directory, driven by ExtractFiles. The constructor
 * detects the OS type and flavor, sets the distribution prefix, and builds the ordered list of zip
 * names. Detection comes first because the flavor-specific names depend on it. extractSelfExtract
 * runs a platform binary, with retries. extractAll passes each zip, in list order, to the
 * install's psin_file_new tool. Failure is judged only by looking for words such as "error" in the
 * command's combined output. The OS and distribution fields are static, so each new instance
 * overwrites them for all others.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class UpgradeFileExtract {
    
    private static String m_osType;
    private static String m_osFlavor;
    private static String m_distributionSource;   
    
    private final static String ZIP_POSTFIX = ".zip";
    
    private List<String> m_filesList = new LinkedList<String>();

    private boolean m_isMain;
    
    public UpgradeFileExtract(boolean isUpgradeMain) throws Exception {
        m_isMain = isUpgradeMain;
        detectOsTypeAndFlavor();
        if (m_isMain) {
            getDistributionSource();
        } else {
            // A relative prefix, resolved against the current working directory.
            m_distributionSource = "distribution" + File.separator;
        }

        initFiles();
    }
    
    /**
     * List order is extraction order: the three flavor zips come first, e.g. "psin_i3fp_UNIX.zip"
     * or "psin_i3fp_WIN.zip", then the "_ALL" zips such as "psin_i3fp_ALL.zip".
     */
    private void initFiles() {
        //File only by flavor, without ALL
        addFileByFlavor("psin_i3fp");        
        
        addFileByFlavor("pspw_shared_db");
        addFileByFlavor("pspw_ba");
        
        
        
        //by "ALL"
        addFileAll("psin_i3fp");
        addFileAll("psin_pwfp");
        addFileAll("pspw_shared_db");
        addFileAll("pspw_ba");
        addFileAll("pspw_pwfp");
        addFileAll("psin_ini");
        addFileAll("psje_ini");
        addFileAll("psin_javalib");
        addFileAll("psui_admin");
        addFileAll("psui_alerts");
        addFileAll("psui_db2");
        addFileAll("psui_dotnet");
        addFileAll("psui_foresight");
        addFileAll("psui_help");
        addFileAll("psui_insight");
        addFileAll("psui_j2ee");
        addFileAll("psui_oracle");
        addFileAll("psui_sap");
        addFileAll("psui_shared");
        addFileAll("psui_sqlserver");
        addFileAll("psui_sybase");
        addFileAll("psui_tpm");
        addFileAll("psui_tpmstart");
        addFileAll("psui_tomcat_deploy");
        addFileAll("psui_web");
        addFileAll("psui_nuf");
        addFileAll("psui_asd_deploy_liferay");
        addFileAll("psui_asd_deploy_webapps");
        addFileAll("psui_java_deploy");
        addFileAll("pspu_i3fp");
        addFileAll("pspw_i3fp");
        addFileAll("psis_i3fp");
        addFileAll("psor_i3fp");
        addFileAll("psor_ba");
        addFileAll("psww_i3fp");
        addFileAll("pspw_ini");
        addFileAll("pspw_resources");
        addFileAll("psww_ui");
        addFileAll("psje_ui");
        addFileAll("psdn_ui");
        addFileAll("pstp_ui");
        addFileAll("pspf_ui");        
    }
    
    private void addFileAll(String fileName) {
        String fullName = fileName + "_ALL" + ZIP_POSTFIX;
        m_filesList.add(fullName);
    }

    private void addFileByFlavor(String fileName) {
        String fullName = fileName + "_" + m_osFlavor + ZIP_POSTFIX;
        m_filesList.add(fullName);
    }

    private String runCommand(String cmdLine) throws Exception {
        UpgradeCommand cmd = new UpgradeCommand(cmdLine);
        cmd.run();
        return cmd.getAllResult();
    }

    /**
     * oldTries counts failures. The first three failures each wait 5 seconds and retry, and the
     * fourth failure is rethrown, so there are at most four attempts.
     */
    public void extractSelfExtract(String baseName) throws Exception {

        int oldTries = 0;
        while (true) {
            try {
                extractSelfExtractWorker(baseName);
                return;
            }
            catch (Exception e) {
                if (++oldTries > 3) {
                    throw e;
                }
                System.out.println("ignoring error, and retrying");
                e.printStackTrace(System.out);
                try {
                    Thread.sleep(5000);
                }
                catch (Exception ignore) {
                }
            }
        }
    }

    private void extractSelfExtractWorker(String baseName) throws Exception {
        // On Windows, for example, "psin_ba" becomes "psin_ba_WIN.exe"; elsewhere the detected OS
        // type is appended with no extension.
        String fileName = baseName + "_" + m_osType;

        if (isWindows()) {
            fileName += ".exe";
        }

        checkFileExists(fileName);
        String fullPath = m_distributionSource + fileName; 

        if (!isWindows()) {
            // Makes the binary executable before it is run.
            runCommand("chmod 755 " + fullPath);
        }
        
        log("Extracting " + fullPath);
        
        String buf = runCommand(fullPath + " -s");
        
        log("Extract result: " + buf);
        
        // The match is case-sensitive and runs on stdout plus stderr; the last phrase is the text
        // cmd.exe prints when it cannot find a program.
        if (buf.contains("error") || buf.contains("failed") || buf.contains("is not recognized as an internal or external command")) {
            throw new Exception("Unable to extract " + fileName);
        }
    }

    private void checkFileExists(String fileName) throws Exception {
        // The prefix is joined to the name directly, so it must end with a separator.
        String fullName = m_distributionSource + fileName; 

        File f = new File(fullName);
        
        if (!f.exists()) {
            throw new Exception("file " + fullName + " is missing. Manually copy the file from the new DVD to " + m_distributionSource + " and try again");
        }
    }

    public void extractAll() throws Exception {
        for (String oCurrent : m_filesList) {

            extractFile(oCurrent);
        }
    }
    
    public List<String> getFiles() {
        return m_filesList;
    }
    
    public void extractFile(String fileName) throws Exception {
    
        log("Extracting " + fileName);

        checkFileExists(fileName);
        String cmdLine = getExtractCommand(fileName);
        
        log("Extract command: " + cmdLine);
        
        String buf = runCommand(cmdLine);
        
        log("Extract result: " + buf);
        
        // Only a case-sensitive "error" or "failed" anywhere in the output counts as a failure;
        // the process exit code is not checked.
        if ((buf.indexOf("error") == -1) && (buf.indexOf("failed") == -1)) {
            return;
        }
        throw new Exception("Unable to extract " + fileName);
    }

    private void log(String msg) {
        // Produces a "yyyy-MM-dd HH:mm:ss" timestamp in front of the message.
        String[] oDateFormat = new String[] { "yyyy-MM-dd ", "HH:mm:ss" };
        
        SimpleDateFormat oSimpleFormat =new SimpleDateFormat(oDateFormat[0]+oDateFormat[1]);
        

        StringBuilder sFormattedDate = new StringBuilder();
        sFormattedDate.append(oSimpleFormat.format(new Date(System.currentTimeMillis())));


        System.out.println(sFormattedDate.toString()+" "+msg);
    }

    private String getExtractCommand(String fileName) throws Exception {
        String ret;
        
        if (isWindows()) {
            // The tool path is relative, so the process must run from the installation root.
            ret = "infra\\bin\\psin_file_new.exe -manual -extract " + m_distributionSource + fileName + " -event patch" + " -exact-path";
        } else {
            ret = "./infra/bin/psin_file_new -manual -extract " + m_distributionSource + fileName + " -event patch" + " -exact-path";
        }
        return ret;
    }

    
    private void getDistributionSource() throws Exception {
        String fileName = "./infra/patch-scripts/distribution_source.txt";
        
        FileInputStream fis = new FileInputStream(fileName);
        
        UpgradeStringStream stream = new UpgradeStringStream(fis);
        stream.setCloseInputOnEnd(true);

        // Whatever text the file holds becomes the prefix placed in front of package names, so it
        // must name a directory that ends with a separator.
        m_distributionSource = stream.loadAllToString();
    }

    private void detectOsTypeAndFlavor() throws Exception {

        if (isWindows()) {
            m_osType = "WIN";
            m_osFlavor = "WIN";
            return;
        }
        
        // On Unix the type comes from a script whose output must hold the type between <os> and
        // </os>.
        UpgradeCommand oCmdObj = new UpgradeCommand("./infra/bin/psin_getos.sh");
        
        oCmdObj.run();
        
        String buf = oCmdObj.getAllResult();
        
        // For example, output "...<os>T</os>..." gives "T"; the 4 skips the length of "<os>".
        m_osType = buf.substring(buf.indexOf("<os>") + 4, buf.indexOf("</os>"));
        m_osFlavor = "UNIX";
    }

    public String getOsType() {
        return m_osType;        
    }

    public boolean isWindows() {
        // Windows is detected from an os.name value that begins with "Win".
        if (System.getProperty("os.name").startsWith("Win")) { //windows
            return true;
        }
        return false;
    }

}
