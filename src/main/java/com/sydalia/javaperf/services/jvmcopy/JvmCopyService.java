package com.sydalia.javaperf.services.jvmcopy;

import com.sydalia.javaperf.services.ServiceException;

import java.util.Iterator;

/**
 * A JVM is identified by host plus JVM name. getJvms returns a raw Iterator, so callers cast each
 * element. copyConfigCollectorXmlHost reports a non-copy through false rather than an exception.
 */
public interface JvmCopyService
{
    /**
     * Adds a JVM for the provided host.
     */
    public void addJvm(String host, String jvmName)
        throws ServiceException
    ;

    /**
     * Adds a collector XML for the provided JVM for the provided host.
     */
    public void addJvmDirCollectorXml(String host, String jvmName, String dirCollectorXml)
        throws ServiceException
    ;

    /**
     * Returns JVM iterator for the provided host.
     */
    public Iterator getJvms(String host)
        throws ServiceException
    ;

    /**
     * Copies the configuration collector XML from one host to another.
     *
     * @return true if copied, false if not.
     */
    public boolean copyConfigCollectorXmlHost(String fromHost, String toHost)
        throws ServiceException
    ;

    /**
     * Constructs a package for the given JVM and returns its path.
     */
    public String createPackage(String jvmName, String dir)
        throws ServiceException
    ;

    /**
     * Sends a package to a deployment space.
     */
    public String deployPackage(String deployString, String host)
        throws ServiceException
    ;
}
