/*
 * Finds and reads a units text file on a remote host through FilesHandler. The constructor builds
 * the relative path once, using the remote host's path separator: products, oracle, the sid and
 * data, then symm_units.txt. Callers can first check that the file exists with non-zero size and
 * then read it line by line. Both remote operations log a warning instead of throwing. The check
 * then returns false, and the read returns whatever lines it got, possibly none.
 */
package com.sydalia.oracle.fp;

import com.sydalia.oracle.shared.PssHostType;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileInfo;
import com.sydalia.shared.util.files.FilesHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public class SymmMappedUnitsFile {

    private static final String SYMM_UNITS_FILE_SERVER_DIR = "data";
    private static final String symmUnitsFileName = "symm_units.txt";
    private final String instanceId, sidName, hostName;
    private final String remotePathSep, remotePath;
    private final String fileName;    

    public SymmMappedUnitsFile(String instanceId, String hostName, String sidName) {
        this.instanceId = instanceId;
        this.sidName = sidName;
        this.hostName = hostName;        
        // The separator depends on the remote host, not on the local platform.
        this.remotePathSep = PssHostType.getPathSep(hostName);
        this.remotePath = "products" + remotePathSep + "oracle" + remotePathSep +
                          sidName + remotePathSep + SYMM_UNITS_FILE_SERVER_DIR;
        this.fileName = symmUnitsFileName;
    }
    
    public String getHostName() {
        return hostName;
    }

    public String getSidName() {
        return sidName;
    }

    public String getInstanceId() {
        return instanceId;
    }    

    /**
     * With a slash separator and sid ORCL, this gives products/oracle/ORCL/data/symm_units.txt.
     */
    public String getFullFileName() {
       return remotePath + remotePathSep + fileName;
    }

    /**
     * True only when the listing of the data directory has an entry with exactly this file name
     * and a size above zero. An empty file counts as absent.
     */
    public boolean checkIfSymmUnitsExists() {
        boolean fileExists = false;
        try {
            FilesHandler fh = new FilesHandler(hostName);
            Hashtable filesTable = fh.listFiles(remotePath).getFiles();
            if (filesTable.containsKey(fileName)) {    
                FileInfo fileInfo = (FileInfo)filesTable.get(fileName);
                fileExists = fileInfo.getSize() > 0;
            }
        } catch (PssInternalException fe) {
            // Connection or listing failures are logged and reported as a missing file.
            PssOracleFpLoggers.symmLoadLogger.warning("5000957", "Unable to connect #installation-ORSYC# data to instance %s(%s), reason: [%s]. Check #product-OR# #installation-FP# log files for more information.", new Object[] {sidName,hostName, "Unable to access files from remote server " + hostName}, fe);
            fileExists = false;
        }
        return fileExists;
    }

    /**
     * Each line becomes one String without its line terminator, in file order, decoded with the
     * platform default charset.
     */
    public ArrayList getUnitsOfInstance() {
        ArrayList unitsList = new ArrayList();
        try {
            FilesHandler fh = new FilesHandler(hostName);
            InputStream is = fh.getFileInputStream(getFullFileName());
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String inpLine = null;
            while ((inpLine = reader.readLine()) !=null ) {
                unitsList.add(inpLine);
            }
            reader.close();
        } catch (Exception e) {
            PssOracleFpLoggers.symmLoadLogger.warning("5000957", "Unable to connect #installation-ORSYC# data to instance %s(%s), reason: [%s]. Check #product-OR# #installation-FP# log files for more information.", new Object[] {sidName, hostName, "Unable to read file " + getFullFileName()+ " from remote server "+hostName}, e);
        }
        return unitsList;
    }
    
    
}
