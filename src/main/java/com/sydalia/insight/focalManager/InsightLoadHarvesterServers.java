/*
 * Answers a request by waking the harvester named is-harvester, which is the name
 * HarvesterServersProducer.getCommMsg returns.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.harvester.MsgHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.PrintStream;

/**
 * Server class that drains the request, wakes the Insight harvester and
 * reports completed progress.
 */
public class InsightLoadHarvesterServers implements ServerClassInterface {

    public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception{
        // The whole request body is read and thrown away before any reply is written.
        new EnhancedInputStream(aDataObject.getInputStream()).copyToNull();
        MsgHandler.wakeHarvester("is-harvester");

        PrintStream out = new PrintStream(aDataObject.getOutputStream());
        out.println("+PROGRESS");
        out.println("+100 100");
    }
}
