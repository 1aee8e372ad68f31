package com.sydalia.shared.util.update;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * Instance details available to update classes.
 * 
 */
public interface InterfaceUpdateInstance {
    
    /**
     * Returns the ID of the current instance on the main database.
     * 
     * @return Main instance ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getInstanceIdOnMain() throws PssInternalException;
    
    /**
     * Returns the ID of the current instance on the proxy database.
     * 
     * @return Proxy instance ID.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public int getInstanceIdOnProxy() throws PssInternalException;
    
    /**
     * Returns the name of the current instance.
     * 
     * @return Instance name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getInstanceName() throws PssInternalException;
    
    /**
     * Returns the server name the instance belongs to.
     * 
     * @return Server name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getInstanceServerName() throws PssInternalException;
    
    /**
     * Returns the technology of the instance.
     * 
     * @return Instance technology.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getInstanceTechnology() throws PssInternalException;
    
    /**
     * Returns whether the instance belongs to a cluster group.
     * 
     * @return True in case this instance is part of a cluster.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public boolean isInstancePartOfCluster() throws PssInternalException;
    
    /**
     * Returns the cluster name, in case the instance belongs to a cluster.
     * 
     * @return Cluster name.
     * @throws PssInternalException
     *             In case of a failure.
     */
    public String getInstanceClusterName() throws PssInternalException;

    /**
     * Returns the relevant cluster minor instances.
     *
     * @return List of minor instances.
     * @throws PssInternalException
     *             In case of a failure.
     */
    List<? extends InterfaceUpdateInstance> getMinorInstances() throws PssInternalException;

}
