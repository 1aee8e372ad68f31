/*
 * Adaptor request carrying one FileRow, a storage vendor type and an instance id for a mapping
 * step. All three fields have setters and can be replaced after construction. toString shows only
 * the file row.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.logger.AspectLogger;

public class MapperAdaptorRequest extends AdaptorRequest {


    private FileRow fileRow;
    private OSAdaptor.StorageVendorsType storageVendorsType;
    private String instanceId;

    public MapperAdaptorRequest(String instanceId, FileRow fileRow, OSAdaptor.StorageVendorsType storageVendorsType, AspectLogger.LoggerType type, String identifier) {
        super(type, identifier);
        // instanceId is assigned directly, while the other two fields go through their setters.
        this.instanceId=instanceId;
        setStorageVendorsType(storageVendorsType);
        setFileRow(fileRow);
    }

    public void setFileRow(FileRow fileRow) {
        this.fileRow = fileRow;
    }

    public FileRow getFileRow() {
        return fileRow;
    }
    @Override
    public String toString() {
        final StringBuffer output = new StringBuffer();
        output.append(MapperAdaptorRequest.class.getSimpleName()).append("[");
        // Appends the file row's toString, or "null" when no row is set.
        output.append(fileRow);
        output.append("]");
        return output.toString();
    }

    public void setStorageVendorsType(OSAdaptor.StorageVendorsType storageVendorsType) {
        this.storageVendorsType = storageVendorsType;
    }

    public OSAdaptor.StorageVendorsType getStorageVendorsType() {
        return storageVendorsType;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
