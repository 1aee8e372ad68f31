/*
 * Receives aggregated data items and lets data sources register with it.
 */
package com.sydalia.javaperf.lib.aggregator;

public interface AggregatorDataSink {
    public void sendData (AggregatorData data);

    public void registerDataSource(AggregatorDataSource dataSource);
}
