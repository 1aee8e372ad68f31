/*
 * Serializes a map of StorageDevData records into binary records for a temporary file in the
 * instance's mapping data folder. Each record holds four fields: a 24-byte zero-padded array id,
 * the device number, an 8-byte zero-padded device name, and the storage type code. The two numbers
 * are written by whichever inherited write overload matches the getter's type, in native byte
 * order. getFile names the target file. The text methods return empty results.
 */
package com.sydalia.storage.agent.adaptors.requests;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.repository.objects.StorageDevData;
import com.sydalia.storage.agent.util.FileUtil;
import com.sydalia.storage.agent.util.Util;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class StorageDevsWriterRequest extends WriterRequest
{
	private HashMap<Integer, StorageDevData> storageDevDataList;

	private String                           path;

	private String                           instanceId;

	public StorageDevsWriterRequest (String instanceId, String path, HashMap<Integer, StorageDevData> storageDevData)
	{
		this.storageDevDataList = storageDevData;
		this.path = path;
		this.instanceId = instanceId;
	}

	/**
	 * Sums the byte counts returned by add over every field of every record. Records follow
	 * HashMap key order, which is unspecified.
	 */
	public long writeBytes (BufferedOutputStream bufferedOutputStream, LogServices logger) throws IOException
	{
		long sumOfBytes = 0;

		Iterator<Integer> iterator = this.storageDevDataList.keySet()
			.iterator();

		while (iterator.hasNext())
		{
			Integer key = iterator.next();

			StorageDevData storageDevData = this.storageDevDataList.get(key);

			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getArrayid(), 24, logger));
			// The compiler picks the write overload from the getter's declared type. An int takes
			// 4 bytes and a long takes 8, so changing that type changes the record size.
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getDevNr()));

			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getArray_devname(), 8, logger));
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getStorage_type_code()));
		}
		return sumOfBytes;
	}

	@Override
	public String getFile ()
	{
		// Builds "dbf_symmdevs_" + the path with special characters removed + ".tmp", placed under
		// the instance's mapping data folder.
		return Util.getMappingDataFolder(this.instanceId) + File.separator
			+ "dbf_symmdevs" + "_"
			+ FileUtil.removeSpecialChars(this.path)
			+ ".tmp";
	}

	@Override
	public String getString ()
	{
		return "";
	}

	@Override
	public long writeString (BufferedWriter bufferedWriter) throws Exception
	{
		return 0;
	}

}
