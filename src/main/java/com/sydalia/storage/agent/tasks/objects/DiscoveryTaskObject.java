/*
 * Holds the storage vendor types a discovery task covers. toString lists them space-separated
 * inside brackets.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.adaptors.OSAdaptor;

import java.util.List;

public class DiscoveryTaskObject extends BasicTaskObject
{
	private List<OSAdaptor.StorageVendorsType> storageVendorsType;
	
	public DiscoveryTaskObject(List<OSAdaptor.StorageVendorsType> storageVendorsType)
	{
		this.storageVendorsType = storageVendorsType;
	}

	public List<OSAdaptor.StorageVendorsType> getStorageVendorsType()
	{
		return storageVendorsType;
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("DiscoveryTaskObject[");
		s.append(" StorageVendorType: ");
		// A null list throws NullPointerException here, while an empty list gives
		// "DiscoveryTaskObject[ StorageVendorType: ]".
		for(OSAdaptor.StorageVendorsType storageVendor: storageVendorsType)
		{
			s.append(storageVendor).append(" ");
		}
		s.append("]");
		return s.toString();
	}
}
