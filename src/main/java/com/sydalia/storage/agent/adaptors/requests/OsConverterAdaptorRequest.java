/*
 * Carries the inputs for an OS conversion call as a mutable bean: file data, a storage vendor
 * type, an extent count and an instance id, each set after construction through its setter.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.repository.objects.FileData;

public class OsConverterAdaptorRequest extends AdaptorRequest {
    private FileData fileData;
    private OSAdaptor.StorageVendorsType storVendor;
    /**
     * Stays 0 until setNumExtentsData is called.
     */
    private long numExtentsData;
    private String instanceId;

    /**
     * Passes null for both arguments of the AdaptorRequest constructor, so any values that base
     * class takes from them stay null here.
     */
    public OsConverterAdaptorRequest() {
        super(null, null);
    }

    public FileData getFileData() {
        return fileData;
    }

    public void setFileData(FileData fileData) {
        this.fileData = fileData;
    }

    public OSAdaptor.StorageVendorsType getStorVendor() {
        return storVendor;
    }

    public void setStorVendor(OSAdaptor.StorageVendorsType storVendor) {
        this.storVendor = storVendor;
    }

    public long getNumExtentsData() {
        return numExtentsData;
    }

    public void setNumExtentsData(long numExtentsData) {
        this.numExtentsData = numExtentsData;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instaneId) {
        this.instanceId = instaneId;
    }
}
