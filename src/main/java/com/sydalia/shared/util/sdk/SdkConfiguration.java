package com.sydalia.shared.util.sdk;

import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;

import org.jdom.Element;

/**
 * Encapsulates SDK configuration
 */
public class SdkConfiguration {

    /** Implementing product code */
    private String m_productCode;
    
    /** SDK code */
    private String m_sdkName;
    
    /** Is SDK enabled? */
    private boolean m_enabled = false;
    
    /** The minimal period of milliseconds to create a new file */
    private long m_fileCreatePeriod;
    
    /** An error happened within file creation -- in how much amount of milliseconds to retry? */
    private long m_fileErrorRetryPeriod;
    
    /** The maximum allowed files per SDK implementor */
    private int m_maxFilesAllowed;
    
    /** The maximum allowed records per file */
    private int m_maxRecordsPerFile;
    
    /** At least how much of disk space should be left */
    private long m_requiredDiskSpaceKb;
    
    /** SDK files folder */
    private String m_filesFolder;
    
    /**
     * Constructs a new class and loads the associated config data.
     * @param productCode
     * @param sdkName
     */
    public SdkConfiguration(String productCode, String sdkName) {
        
        this.m_productCode = productCode;
        this.m_sdkName = sdkName;
        
        // Loading in the constructor means each handler reads the registry exactly once and never
        // reloads it.
        load();
    }
    
    /**
     * Load the configuration from the associated registry key.
     */
    private void load() {
        
        // Backup file name example: product "IN" with SDK "INBA" gives registry_backup_IN_INBA.xml
        // under infra/sdk.
        String backup = CommunicationRootFolder.getFullPath("infra" + File.separator + "sdk" + File.separator + "registry_backup_" + m_productCode + "_" + m_sdkName + ".xml");
        
        Element settings = null;
        
        try {
            settings = QuickRegistry.getTree("/registry/products/infrastructure/sdk/implementor/" + m_productCode + "/" + m_sdkName, backup);
        } catch (PssInternalException e) {
            SdkLogger.getLogger().warning("1002100", "failed loading SDK", new Object[]{m_sdkName,m_productCode}, e);
            // If the tree cannot be read, every field keeps its default: disabled, all periods and
            // limits zero, and folder null.
            return;
        }
                
        // Fields are parsed in order and the first bad or missing value stops the rest, so the
        // earlier fields keep their parsed values and the later ones stay at their defaults.
        try {
            // Anything other than "true", ignoring case, including a missing element, gives false.
            m_enabled = new Boolean(settings.getChildText("enabled"));
            m_fileCreatePeriod = Long.parseLong(settings.getChildText("file-create-period-milliseconds"));
            m_fileErrorRetryPeriod = Long.parseLong(settings.getChildText("file-error-retry-milliseconds"));
            m_maxFilesAllowed = Integer.parseInt(settings.getChildText("max-files-allowed"));
            m_maxRecordsPerFile = Integer.parseInt(settings.getChildText("max-records-per-file"));
            m_requiredDiskSpaceKb = Long.parseLong(settings.getChildText("required-disk-space-kb"));
            // A missing element gives null here, and getDataFolder then falls back to the default
            // folder.
            m_filesFolder = settings.getChildText("data-files-absolute-folder");
        }
        catch (Exception e) {
            SdkLogger.getLogger().warning("1002100", "failed loading SDK", new Object[]{m_sdkName,m_productCode}, e);
        }
    }
    
    /**
     * Is SDK enabled?
     * @return
     */
    public boolean isEnabled() {
        return m_enabled;
    }

    /**
     * The minimal period of milliseconds to create a new file
     * @return
     */
    public long getFileCreatePeriod() {
        return m_fileCreatePeriod;
    }

    /**
     * An error happened within file creation -- in how much amount of milliseconds to retry?
     * @return
     */
    public long getFileErrorRetryPeriod() {
        return m_fileErrorRetryPeriod;
    }

    /**
     * The maximum allowed files per SDK implementor
     * @return
     */
    public int getMaxFilesAllowed() {
        return m_maxFilesAllowed;
    }

    /**
     * The maximum allowed records per file
     * @return
     */
    public int getMaxRecordsPerFile() {
        return m_maxRecordsPerFile;
    }

    /**
     * At least how much of disk space should be left?
     * @return
     */
    public long getRequireDiskSpaceKb() {
        return m_requiredDiskSpaceKb;
    }

    /**
     * SDK files folder
     * @return
     */
    public String getFilesFolder() {
        return m_filesFolder;
    }
    
    
}
