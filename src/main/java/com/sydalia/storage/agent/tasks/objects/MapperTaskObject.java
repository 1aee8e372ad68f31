/*
 * Bundles what a mapping task needs for one file: its FileId, its database row, an adaptor Type
 * and a storage vendor type. All of these come from the constructor, and setStorageVendorsType is
 * the only setter.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.adaptors.DBRsponse.FileRow;
import com.sydalia.storage.agent.adaptors.OSAdaptor;
import com.sydalia.storage.agent.repository.objects.FileId;

import java.io.Serializable;
import java.lang.reflect.Type;

public class MapperTaskObject extends BasicTaskObject  implements Serializable
{
	private static final long serialVersionUID = 1L;
	private FileId fileId;
	private FileRow fileRow;
	/**
	 * A java.lang.reflect.Type stored exactly as given; nothing here instantiates or checks it.
	 */
	private Type  adaptorType;
	private int fileNumber;
	private int type;
	private OSAdaptor.StorageVendorsType storageVendorsType;

	public MapperTaskObject(FileId fileId, FileRow fileRow,
			Type adaptorType, OSAdaptor.StorageVendorsType storageVendorsType)
	{
		this.fileId     = fileId;
		this.fileRow       = fileRow;
		this.adaptorType = adaptorType;
		// Both fields are fixed at 1, and with no setters every instance reports 1 from
		// getFileNumber and getType.
		this.fileNumber = 1;
		this.type       = 1;
		// Uses the public setter, which is also the only way to change the vendor type after
		// construction.
		setStorageVendorsType(storageVendorsType);
	}

	public FileRow getFileRow()
	{
		return fileRow;
	}

	public FileId getFileID()
	{
		return fileId;
	}
	
	public Type getAdaptorType()
	{
		return adaptorType;
	}
	
	public int getFileNumber()
	{
		return fileNumber;
	}
	
	public int getType()
	{
		return type;
	}
	
	@Override
	public String toString()
	{
		// The output covers file id, number, type, row and adaptor type, but not the storage
		// vendor type.
		StringBuffer s = new StringBuffer();
		s.append("MapperTaskObject[");
		s.append(" FileId = ").append(fileId);
		s.append(" fileNumber = ").append(fileNumber);
		s.append(" type = ").append(type);
		s.append(" FileRow = ").append(fileRow);
		s.append(" mapperAdaptorType = ").append(adaptorType);
		s.append("]");
		return s.toString();
	}
	
	public void setStorageVendorsType(OSAdaptor.StorageVendorsType storageVendorsType)
	{
		this.storageVendorsType = storageVendorsType;
	}
	
	public OSAdaptor.StorageVendorsType getStorageVendorsType()
	{
		return storageVendorsType;
	}
}
