package com.sydalia.portal.portlets.upgrade;

import com.sydalia.portal.portlets.upgrade.v85tov9.UpgradeV85ToV9;
import com.sydalia.portal.portlets.upgrade.v8tov85.UpgradeV8ToV85;
import com.sydalia.portal.portlets.upgrade.v9tov95.UpgradeV9ToV95;
import com.sydalia.portal.shared.Resource;

public class UpgradeWorkerFactory {

    /**
     * Finds out which upgrade worker should be used
     * 
     * @param sourceAdapterName Source adapter name to upgrade
     * @param destinationAdapterName Destination adapter name to upgrade
     * @param resource To get error messages from
     * @return Proper version of upgrade worker (if exists)
     * @throws UpgradeHandledException If no upgrades match
     */
    protected static UpgradeWorker getWorket(String sourceAdapterName, String destinationAdapterName,
            Resource resource) throws UpgradeHandledException {
        // Only these exact adjacent version pairs are supported, so a multi-step upgrade has to
        // run once per pair.
        if ("i3v8".equals(sourceAdapterName) &&
                "i3v85".equals(destinationAdapterName)) {
            return new UpgradeV8ToV85();
        } else if ("i3v85".equals(sourceAdapterName) &&
                "i3v9".equals(destinationAdapterName)) {
            return new UpgradeV85ToV9();
        } else if ("i3v9".equals(sourceAdapterName) &&
                "i3v95".equals(destinationAdapterName)) {
            return new UpgradeV9ToV95();
        } else {
            // The message is read from the caller's resource, not Utils, so the portlet can use
            // its localised bundle.
            throw new UpgradeHandledException(
                    resource.get("upgrade.worker-no-match", new Object[] {sourceAdapterName, destinationAdapterName}));
        }
    }
}
