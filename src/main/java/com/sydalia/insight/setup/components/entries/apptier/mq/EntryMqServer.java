/*
 * Server-selection entry for the MQ tier, offering servers through EntryGetServers restricted to
 * the Insight MQ installation type TYPE_MQ.
 */
package com.sydalia.insight.setup.components.entries.apptier.mq;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryMqServer extends EntryGetServers {

    public EntryMqServer(SetupProcess process) throws PssInternalException {
        super(process, RegisteredProductInsight.TYPE_MQ);
    }
    
}
