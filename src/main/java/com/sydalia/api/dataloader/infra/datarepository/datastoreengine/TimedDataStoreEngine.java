/*
 * Data store engine contract that adds a getMaxUpdateTime query taking and returning a long.
 */
package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

public interface TimedDataStoreEngine extends DataStoreEngine {

    public long getMaxUpdateTime(long maxUpdateTime);

}
