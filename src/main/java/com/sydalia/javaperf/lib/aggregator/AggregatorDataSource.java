/*
 * Data source that pushes its collected data into the sink passed to collectData.
 */
package com.sydalia.javaperf.lib.aggregator;

public interface AggregatorDataSource {
    public void collectData(AggregatorDataSink dispatcher);
    public void initialize ();
}
