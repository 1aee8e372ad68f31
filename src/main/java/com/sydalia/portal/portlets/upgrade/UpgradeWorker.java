package com.sydalia.portal.portlets.upgrade;

/**
 * Base upgrade worker interface - the version specific workers
 * should implement these methods
 * 
 */
public interface UpgradeWorker {

    /**
     * Runs the upgrade from the source adapter to the destination adapter
     * 
     * @param srcAdapterName Source adapter name
     * @param srcDatasourceName Source data source name
     * @param dstAdapterName Destination adapter name
     * @param dstDatasourceName Destination data source name
     */
    public void upgrade(String srcAdapterName, String srcDatasourceName,
                        String dstAdapterName, String dstDatasourceName) throws UpgradeHandledException;
}
