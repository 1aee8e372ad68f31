package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.locking.SafeFile;

/**
 * The Abstract class RegistryFileSystem is extended by the registry request
 * classes (such as RegistryDelete and RegistryGet). This
 * class implements helper methods needed for any type of request from registry.
 * 
 * 
 * 
 */
abstract class RegistryFileSystem implements FileSystem {

    /**
     * m_registryReq : holds the request from client.
     */
    protected com.sydalia.infra.registry.core.RegistryRequest m_registryReq = null;

    /**
     * RegistryFileSystem Constructor. the constructor get's the request from
     * client and sets it in local member variable (m_registryReq).
     * 
     * @param regReq
     *            : RegistryRequest
     */
    public RegistryFileSystem(com.sydalia.infra.registry.core.RegistryRequest regReq) {
        m_registryReq = regReq;
    }

    /**
     * @param file
     *            : SafeFile
     * 
     * @return true if the given file is considered to be a system file
     */
    protected boolean isFile(SafeFile file) {
        file.lock();
        boolean isFile = file.isFile();
        file.unLock();
        return isFile;
    }

    /**
     * @param dir
     *            : SafeFile
     * 
     * @return true if the given dir is considered to be a directory
     */
    protected boolean isDir(SafeFile dir) {
        dir.lock();
        boolean isDir = dir.isDirectory();
        dir.unLock();
        return isDir;
    }

}
