/*
 * Load-servers event whose commMsg is "ww-harvester", the value
 * HarvesterServersProducer.getCommMsg returns.
 */
package com.sydalia.ifweb.focalpoint.harvester;

import com.sydalia.ifweb.infra.WWConfKeys;
import com.sydalia.shared.util.harvester.LoadServersEvent;

/**
 * Load-servers event for the WW harvester.
 */
public class WWLoadHarvesterServers extends LoadServersEvent implements WWConfKeys
{
    public WWLoadHarvesterServers()
    {
        super();
        super.commMsg = "ww-harvester";
    }

}
