/*
 * Load-servers event tagged with the same "tp-harvester" message that
 * HarvesterServersProducer.getCommMsg returns.
 */
package com.sydalia.tpm.harvester;

import com.sydalia.shared.util.harvester.LoadServersEvent;

public class TPLoadHarvesterServers extends LoadServersEvent{
    public TPLoadHarvesterServers() {
        super.commMsg = "tp-harvester";
    }
}
