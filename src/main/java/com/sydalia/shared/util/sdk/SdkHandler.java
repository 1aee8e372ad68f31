package com.sydalia.shared.util.sdk;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.streams.EnhancedOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Random;

/**
 * Base class for all SDK implementors.
 */
public abstract class SdkHandler {

    /** This specific SDK configuration */
    private SdkConfiguration m_configuration;
    
    /** Did a file creation error occur? */
    private boolean m_fileErrorOccured;
    
    /** A time stamp of the last occurence of a file creation error */
    private long m_lastFileErrorTime;
    
    /** A time stamp of the last dump time */
    private long m_lastDumpTime;
    
    /** The current file handler */
    private PrintStream m_file = null;
    
    /** 
     * Since we often rotate between files, we need to have easy access to all file processor objects. This is especially true right before file closing 
     * as there is a buffer that needs to be flushed.
     */
    private FileOutputStream m_fileHandler;
    
    /** The current file name, not including the file extension (.prf) */
    private String m_currentFileName;
    
    /** Random generator */
    private Random m_random = null;
    
    /** How many records have been written into the current file? */
    private int m_fileRecordsAmount;
    
    /** Prevent client classes from handling anything prior to creation date and random number being ready */
    public SdkHandler() {
        // The configuration is built before any subclass constructor runs, so getProductCode and
        // getSdkCode must not depend on the subclass's own fields.
        m_configuration = new SdkConfiguration(getProductCode(), getSdkCode());
                
        m_fileErrorOccured = false;
        
        // The create period is counted from construction, even though no file exists yet.
        m_lastDumpTime = System.currentTimeMillis();
        
        m_random = new Random();
    }
    
    /**
     * @return The SDK code as is configured in the registry.
     */
    abstract protected String getSdkCode();
    
    /**
     * @return The implementor product code.
     */
    abstract protected String getProductCode();
    
    /**
     * @return The name of the component that is using this SDK (implementor).
     * @throws PssInternalException
     */
    abstract protected String getInstanceName() throws PssInternalException;
    
    /**
     * Returns a short id of this SDK implementor instance:
     * [productCode]_[sdkName], e.g: "IN_INBA"
     * @return
     */
    public String getId() {
        // For example product "IN" with SDK "INBA" gives "IN_INBA".
        return getProductCode() + "_" + getSdkCode();
    }
    
    /**
     * Sub-classes may override this method to disable file output if needed.
     * NOTE: since called very often, this implementation should be as fast as possible, for example this method
     * should cache toggle value and read how it was set at the beginning of the method.
     * @return
     */
    public boolean use() {
        return m_configuration.isEnabled();
    }

    /**
     * Dump a record to file. If a file isn't avaialable (e.g. wrong folder etc), this method ends silently.
     * @param record
     */
    public synchronized void report(SdkRecord record) {
        
        // This call opens a file lazily, so a record is dropped silently while creation is blocked
        // or fails.
        if (!handleFile()) {
            return;
        }        
        
        record.dump(m_file);
        m_fileRecordsAmount++;
        // This may close the file just written, and the next report opens a new one.
        dumpDataIfRequired();
    }
    
    /**
     * Did enough of time pass since the former occurrence of a file creation error?
     * @return
     */
    private boolean timePassedSinceError() {

        // Wait for the configured retry period after an error; no wait if no error occurred
        if (m_fileErrorOccured && System.currentTimeMillis() - m_lastFileErrorTime < m_configuration.getFileErrorRetryPeriod()) {
            // Only a recorded error blocks creation; with a zero retry period it never blocks.
            return false;
        }
        
        return true;
    }
    
    /**
     * Is there enough of free disk space?
     * @return
     */
    private boolean enoughFreeSpace() {
        
        // Check disk space
        String folder = getDataFolder();
        
        // The folder has to exist before its free space is queried.
        new File(folder).mkdirs();
                     
        long free = 0l;
        try {        
            free = new FilesHandler(SiteConfigParms.getLocalBindAddress(), new ListenerPortsData().getProductPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode())).freeSpaceKilobytes(folder);
        }
        catch (PssInternalException e) {
            SdkLogger.getLogger().warning("1002102", "failed creating data file", null, e);
            return false;
        }
            
        long required = m_configuration.getRequireDiskSpaceKb();
        
        // A required size of 0, the default when the configuration failed to load, always passes.
        if (free < required) {
            SdkLogger.getLogger().warning("1002104", "not enough space", new Object[]{folder, new Long(required), new Long(free)});
            return false;
        }
        
        return true;
    }
    
    /**
     * Does number of files in SDK folder should allow creating new files?
     * @return
     */
    private boolean filesAmountOk() {
        
        // Check number of existing SDK files
        String folderName = getDataFolder();
        File folder = new File(folderName);
        // listFiles() returns null if the folder is missing or cannot be read, and no file is then
        // created. Each finished file leaves both a .prf and a .pok file, so both are counted.
        File[] files = folder.listFiles();
        if (files == null) {
            return false;
        }
        int amount = files.length;
        int allowed = m_configuration.getMaxFilesAllowed();
        
        // Creation is refused only when the count is above the limit, not when it is equal to it.
        if (amount > allowed) {
            SdkLogger.getLogger().warning("1002105", "not enough space", new Object[]{folderName, new Integer(amount), new Integer(allowed)});
            return false;
        }
        
        return true;
    }
    
    /**
     * Is it Ok to create a new file?
     * In case of an error, will call {@link #reportFileError}.
     * @return
     */
    private boolean allowedToCreateFile() {
        
        // The retry wait is checked first so that, while it runs, no disk or file-count checks are
        // made and the error time is not pushed forward.
        if (!timePassedSinceError()) {
            return false;
        }
        
        if (!enoughFreeSpace()) {
            reportFileError(); 
            return false;
        }
        
        if (!filesAmountOk()) {
            reportFileError();
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true if we have a file to write to or alternatively we successfully created a new one.
     * In case of an error, will call {@link #reportFileError} -- this specifically prevent re-trying the opening of a file in case it was created successfully.
     * @return
     */
    private boolean handleFile() {
        
        if (m_file != null) {
            return true;
        }
        
        if (!allowedToCreateFile()) {
            return false;
        }

        try {
            createFile();
            // The error flag is cleared only once a file has actually been opened.
            m_fileErrorOccured = false;
            return true;
        } catch (Exception e) {
            SdkLogger.getLogger().warning("1002102", "failed creating data file", null, e);
            reportFileError();
            return false;
        }
        
    }
    
    /**
     * Reports of a file creation error. This will result in not handling files at all for a pre-set amount of time.
     */
    private void reportFileError() {
        m_fileErrorOccured = true;
        // The retry wait is counted from the most recent failure.
        m_lastFileErrorTime = System.currentTimeMillis();
    }
    
    /**
     * Returns the full folder in which all data files of this SDK will be placed.
     * @return
     */
    public String getDataFolder() {
        // The configured folder is used exactly as given, so it must end in a separator. The file
        // name is appended to it directly.
        if (m_configuration.getFilesFolder() == null) {
            return CommunicationRootFolder.getFullPath("./products" + File.separator + "sdk" + File.separator + getSdkCode() + File.separator);
        } else {
            return m_configuration.getFilesFolder();
        }
    }
    
    /**
     * Opens a new data file for writing with the file name as fixed by concrete class.
     */
    private void createFile() throws Exception {
        
        String folderName = getDataFolder();
        File folder = new File(folderName);
        folder.mkdirs();
        String serverName = new SiteConfigParms().getLocalName();
        // The time and random suffix keep names unique across files made in the same millisecond.
        // Math.abs of Long.MIN_VALUE stays negative, so a '-' can appear.
        m_currentFileName = folderName + getSdkCode() + "_" + serverName + "_" + getInstanceName() + "_" + getProductCode() + "_" + System.currentTimeMillis() + "_" + Math.abs(m_random.nextLong());
        m_fileHandler = new FileOutputStream(m_currentFileName + ".prf");
        // Records go through this UTF-8 stream, and m_fileHandler is kept so the underlying file
        // can be closed directly.
        m_file = new EnhancedOutputStream(m_fileHandler).getUtf8PrintStream();
        // Each file opens with a rowset header that dumpData closes with "</rowset>".
        m_file.println("<rowset savvy='" + getSdkCode() + "' instance='" + getInstanceName() + "' server='" + serverName + "' >");
        m_fileRecordsAmount = 0;
    }
    
    
    /**
     * Dump data (if it's the right time) to our memory file. If no file exists no data will be written.
     */
    public void dumpDataIfRequired() {
        
        // If either limit is zero, the default after a failed load, the file is closed after every
        // record.
        if ((System.currentTimeMillis() - m_lastDumpTime >= m_configuration.getFileCreatePeriod())
                 ||
            (m_fileRecordsAmount >= m_configuration.getMaxRecordsPerFile())) { 
                dumpData();
                // Runs even when no file was open, so the create period restarts anyway.
                m_lastDumpTime = System.currentTimeMillis();
        }                        
    }
    
    /**
     * Dumps a report file as a temporary .prf file. Mark it as completed OK by adding a .pok file.
     */
    public synchronized void dumpData() {
        
        if (m_file == null) {
            return;
        }
        
        m_file.println("</rowset>");
        m_file.flush();
        m_file.close();
        // Cleared before the closes, so even if a close fails the next report opens a new file
        // instead of reusing this one.
        m_file = null;
                                                
        try {
            m_fileHandler.close();
            // The empty .pok file is written only after the .prf is fully closed, so a .prf with a
            // matching .pok is complete.
            FileOutputStream signature = new FileOutputStream(m_currentFileName + ".pok");
            signature.close();
        } catch (IOException e) {
            SdkLogger.getLogger().warning("1002102", "failed creating data file", null, e);
            return;
        }
    }

}
