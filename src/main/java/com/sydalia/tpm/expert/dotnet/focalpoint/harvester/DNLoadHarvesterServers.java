/*
 * Load-servers event preset with the "dn-harvester" message key, the same key
 * HarvesterServersProducer.getCommMsg returns.
 */
package com.sydalia.tpm.expert.dotnet.focalpoint.harvester;

import com.sydalia.shared.util.harvester.LoadServersEvent;

public class DNLoadHarvesterServers extends LoadServersEvent {

    public DNLoadHarvesterServers() {
        super.commMsg = "dn-harvester";
    }

}
