/*
 * Carries the array id and storage vendor type for a task that targets one array. Both values are
 * set once in the constructor, read back through getters, and printed together by toString.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.repository.objects.ArrayId;

public class ArrayTaskObject extends BasicTaskObject 
{
	private ArrayId arrayId;
	/**
	 * Holds the storage vendor type under the name version, and getVersion returns it unchanged.
	 */
	private OSAdaptor.StorageVendorsType version;
	
	public ArrayTaskObject(ArrayId arrayId, OSAdaptor.StorageVendorsType version)
	{
		this.arrayId = arrayId;
		this.version = version;
	}
	
	public ArrayId getArrayId()
	{
		return arrayId;
	}

	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("ArrayTaskObject[");
		s.append(" ArrayId = ").append(this.arrayId);
		s.append(" Version = ").append(this.version);
		s.append("]");
		return s.toString();
	}

	public OSAdaptor.StorageVendorsType getVersion() {

		return this.version;

	}
}
