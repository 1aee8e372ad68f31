package com.sydalia.shared.util.update;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Server details available to update classes.
 * 
 */
public interface InterfaceUpdateServer {
    
    /**
     * Returns the ID of the server.
     * 
     * @return Server ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getId() throws PssInternalException;
    
    /**
     * Returns the name of the server.
     * 
     * @return Server name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getName() throws PssInternalException;
    
    /**
     * Returns the full server name.
     * 
     * @return Full server name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getFullName() throws PssInternalException;
    
    /**
     * Returns the installation folder path.
     * 
     * @return Installation folder path.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getInstallationFolder() throws PssInternalException;
    
    /**
     * Returns the server port.
     * 
     * @return Server port.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getPort() throws PssInternalException;
    
    /**
     * Returns the OS flavor.
     * 
     * @return OS flavor.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getOsFlavor() throws PssInternalException;
    
    /**
     * Returns the OS type.
     * 
     * @return OS type.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getOsType() throws PssInternalException;
    
    /**
     * Returns the OS version.
     * 
     * @return OS version.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getOsVersion() throws PssInternalException;
    
    /**
     * Returns the OS hardware model.
     * 
     * @return OS hardware model.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getOsHardwareModel() throws PssInternalException;
    
    /**
     * Returns the number of CPU on the server.
     * 
     * @return Number of CPU.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getCpus() throws PssInternalException;
    
    /**
     * Returns the bits of CPU.
     * 
     * @return Bits of CPU.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getBits() throws PssInternalException;
    
    /**
     * Returns the path separator used on the OS.
     * 
     * @return Path separator used on the OS.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getPathSeparator() throws PssInternalException;
}
