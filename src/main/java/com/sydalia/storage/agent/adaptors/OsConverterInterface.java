/*
 * Declares a lookup that turns an operating-system device name into storage device data.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.repository.objects.StorageDevData;

public interface OsConverterInterface {
    public StorageDevData getDevData(String osDevName, LogServices logger);
}
