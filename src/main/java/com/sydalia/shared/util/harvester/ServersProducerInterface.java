package com.sydalia.shared.util.harvester;

import java.util.List;

/**
 * Source of the server list and the harvester settings; Harvester logs a warning and continues on
 * null for the registry path, message and cache path.
 */
public interface ServersProducerInterface
{
    /**
     * 
     * @return list of data servers with its properties
     * @throws Exception
     */
    public List<ServerProperties> getServersProperties() throws Exception;
    
    /**
     * 
     * @return harvester's registry path name
     * @throws Exception
     */
    public String getHarvesterI3RegistryPath() throws Exception;
    
    /**
     * 
     * @return harvester's communication message/unique id
     * @throws Exception
     */
    public String getCommMsg() throws Exception;
    
    /**
     * 
     * @return path for harvester's caching purposes
     * @throws Exception
     */
    public String getCashingPath() throws Exception;

    /**
     * @return whether harvesting files from servers is stopped
     * @throws Exception
     */
    public boolean stopHarvestingFromServers() throws Exception;	
}
