/*
 * Wraps a list of OSAdaptor storage vendor types, given through the constructor or the setter. The
 * list is stored as passed, so the caller's later changes to it are visible here.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.storage.agent.adaptors.OSAdaptor;

import java.util.List;

public class OSAdaptorResponse extends AdaptorResponse
{
	private List<OSAdaptor.StorageVendorsType> storageVendorsType;

	public OSAdaptorResponse (List<OSAdaptor.StorageVendorsType> res)
	{
		this.setStorageVendorsType(res);
	}

	public void setStorageVendorsType (List<OSAdaptor.StorageVendorsType> storageVendorsType)
	{
		this.storageVendorsType = storageVendorsType;
	}

	public List<OSAdaptor.StorageVendorsType> getStorageVendorsType ()
	{
		return storageVendorsType;
	}

}
