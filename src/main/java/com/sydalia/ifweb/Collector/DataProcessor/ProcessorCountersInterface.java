/*
 * Read-only view of a data processor's counters: input and processing queue sizes, failed
 * verifications and waiting events for the server, client, network and STS paths, plus flags
 * telling which of these sides are present.
 */
package com.sydalia.ifweb.Collector.DataProcessor;

public interface ProcessorCountersInterface {

    public long getServerInputQueueSize();
    public long getServerProcessingQueueSize();
    public long getServerFailedVerify();

    public long getClientInputQueueSize();
    public long getClientProcessingQueueSize();
    public long getClientFailedVerify();
    public long getClientWaitingEvents();
    public long getClientUnneededOnUnloadEvents();

    public long getNetworkInputQueueSize();
    public long getNetworkProcessingQueueSize();
    public long getSTSServerProcessingQueueSize();
    public long getSTSClientProcessingQueueSize();
    public long getSTSActiveTransactionsSize();

    public boolean hasClientSide();
    public boolean hasRealClientSide();
    public boolean hasNetwork();

}
