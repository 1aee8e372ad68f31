/*
 * Serializes a map of StorageDevData records into fixed-width binary records for a temporary file
 * in the instance's mapping data folder. writeBytes walks the map and, for each device, appends
 * five zero-padded string fields through the inherited write and add helpers. The widths are 24,
 * 8, 48, 32 and 32 bytes, so every record is 144 bytes long. getFile names the target file. The
 * text methods return empty results, so only the binary path produces output.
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

public class StorageDevsDetailWriterRequest extends WriterRequest
{
	private HashMap<Integer, StorageDevData> storageDevDataList;

	private String                           path;

	private String                           instanceId;

	public StorageDevsDetailWriterRequest (String instanceId, String path, HashMap<Integer, StorageDevData> storageDevData)
	{
		this.storageDevDataList = storageDevData;
		this.path = path;
		this.instanceId = instanceId;
	}

	/**
	 * Returns the total of the lengths reported by add. Records follow HashMap key iteration
	 * order, which is unspecified and need not match insertion order.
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

			// The order and widths of these five calls define the record layout; reordering them
			// or changing a width changes the layout of every record in the file.
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getArrayid(), 24, logger));
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getArray_devname(), 8, logger));
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getP_pdevname(), 48, logger));
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getLdevname(), 32, logger));
			sumOfBytes += add(bufferedOutputStream, write(storageDevData.getDgname(), 32, logger));
		}

		return sumOfBytes;
	}

	@Override
	public String getFile ()
	{
		// Builds the path "symm_devices_" + the path with special characters removed + ".tmp",
		// placed under the instance's mapping data folder.
		return Util.getMappingDataFolder(this.instanceId) + File.separator
			+ "symm_devices" + "_"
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
