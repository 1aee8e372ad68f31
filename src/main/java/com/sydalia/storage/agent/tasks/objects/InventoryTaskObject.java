/*
 * Holds the storage vendor types an inventory task covers. toString writes them one after another,
 * each followed by a space.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.adaptors.OSAdaptor;

import java.util.List;

public class InventoryTaskObject extends BasicTaskObject
{
	private List<OSAdaptor.StorageVendorsType> storageVendorsType;
	
	public InventoryTaskObject(List<OSAdaptor.StorageVendorsType> storageVendorsType)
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
		s.append("InventoryTaskObject[");
		s.append(" StorageVendorType: ");
		// Iterating a null list throws NullPointerException, while an empty list leaves only the
		// label and the closing bracket.
		for(OSAdaptor.StorageVendorsType storageVendor: storageVendorsType)
		{
			s.append(storageVendor).append(" ");
		}
		s.append("]");
		return s.toString();
	}
}
