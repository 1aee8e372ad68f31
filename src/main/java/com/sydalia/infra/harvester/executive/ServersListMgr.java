package com.sydalia.infra.harvester.executive;

import com.sydalia.shared.util.harvester.ServerProperties;
import com.sydalia.shared.util.harvester.ServersProducerInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the servers the harvester works on. Each update takes the servers from the producer,
 * groups their properties per server, and compares them with the previous update to tell which
 * servers are new, which are gone and which have changed.
 */
public class ServersListMgr
{
    private List<ServerPropertiesHierarchic> m_currentSrvList = new ArrayList<ServerPropertiesHierarchic>();
    private List<ServerPropertiesHierarchic> m_srvForWorkList = new ArrayList<ServerPropertiesHierarchic>();
    private List<ServerPropertiesHierarchic> m_srvForTerminationList = new ArrayList<ServerPropertiesHierarchic>();
    private List<ServerPropertiesHierarchic> m_srvForUpdateList = new ArrayList<ServerPropertiesHierarchic>();

    /**
     * The lists are rebuilt only after the producer answered, so a failed update keeps the
     * previous lists.
     */
    public void updateSrvLists(ServersProducerInterface srvListProducer) throws Exception
    {
        List<ServerPropertiesHierarchic> newSrvList = groupByServer(srvListProducer.getServersProperties());

        List<ServerPropertiesHierarchic> srvForWorkList = new ArrayList<ServerPropertiesHierarchic>();
        List<ServerPropertiesHierarchic> srvForTerminationList = new ArrayList<ServerPropertiesHierarchic>();
        List<ServerPropertiesHierarchic> srvForUpdateList = new ArrayList<ServerPropertiesHierarchic>();

        for (ServerPropertiesHierarchic newSrv : newSrvList)
        {
            ServerPropertiesHierarchic currentSrv = find(m_currentSrvList, newSrv.getServerName());
            if (currentSrv == null)
            {
                srvForWorkList.add(newSrv);
            }
            else if ((newSrv.compare(newSrv, currentSrv) != 0) || (newSrv.getRetriesNum() != currentSrv.getRetriesNum()))
            {
                srvForUpdateList.add(newSrv);
            }
        }

        for (ServerPropertiesHierarchic currentSrv : m_currentSrvList)
        {
            if (find(newSrvList, currentSrv.getServerName()) == null)
            {
                srvForTerminationList.add(currentSrv);
            }
        }

        m_currentSrvList = newSrvList;
        m_srvForWorkList = srvForWorkList;
        m_srvForTerminationList = srvForTerminationList;
        m_srvForUpdateList = srvForUpdateList;
    }

    /**
     * One entry per server name, in the order the servers first appear; the retries number is
     * the one of the server's first entry.
     */
    private List<ServerPropertiesHierarchic> groupByServer(List<ServerProperties> srvPropertiesList)
    {
        LinkedHashMap<String, ServerPropertiesHierarchic> servers = new LinkedHashMap<String, ServerPropertiesHierarchic>();
        if (srvPropertiesList != null)
        {
            for (ServerProperties srvProperties : srvPropertiesList)
            {
                ServerPropertiesHierarchic srv = servers.get(srvProperties.getServerName());
                if (srv == null)
                {
                    srv = new ServerPropertiesHierarchic(srvProperties.getServerName(), srvProperties.getRetriesNum());
                    servers.put(srvProperties.getServerName(), srv);
                }
                srv.addProperty(srvProperties.getProperties());
            }
        }
        return new ArrayList<ServerPropertiesHierarchic>(servers.values());
    }

    private ServerPropertiesHierarchic find(List<ServerPropertiesHierarchic> srvList, String srvName)
    {
        for (ServerPropertiesHierarchic srv : srvList)
        {
            if (srv.getServerName().equals(srvName))
            {
                return srv;
            }
        }
        return null;
    }

    /**
     * All the servers of the last update.
     */
    public List<ServerPropertiesHierarchic> getCurrentSrvList()
    {
        return m_currentSrvList;
    }

    /**
     * Servers that were not in the previous update.
     */
    public List<ServerPropertiesHierarchic> getSrvForWorkList()
    {
        return m_srvForWorkList;
    }

    /**
     * Servers of the previous update that are gone.
     */
    public List<ServerPropertiesHierarchic> getSrvForTerminationList()
    {
        return m_srvForTerminationList;
    }

    /**
     * Servers whose properties or retries number changed since the previous update.
     */
    public List<ServerPropertiesHierarchic> getSrvForUpdateList()
    {
        return m_srvForUpdateList;
    }
}
