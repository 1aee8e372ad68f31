/*
 * Carries the current storage performance sample and a previous sample, each set separately.
 * toString prints both in a block wrapped in braces.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.storage.agent.tasks.objects.StoragePerformanceStatistics;

public class StatisticsAdaptorResponse extends AdaptorResponse
{
	private StoragePerformanceStatistics storageStatistics;

	private StoragePerformanceStatistics prevSample;

	public void setStorageStatistics (StoragePerformanceStatistics storageStatistics)
	{
		this.storageStatistics = storageStatistics;
	}

	public StoragePerformanceStatistics getStorageStatistics ()
	{
		return storageStatistics;
	}

	public void setPrevSample (StoragePerformanceStatistics prevSample)
	{
		this.prevSample = prevSample;
	}

	public StoragePerformanceStatistics getPrevSample ()
	{
		return prevSample;
	}

	@Override
	public String toString ()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("StatisticsAdaptorResponse").append("\n");
		builder.append("{").append("\n");
		// The previous sample is printed first. A sample that was never set appears as "null".
		builder.append("prevSample=").append(prevSample).append(",").append("\n");
		builder.append("storageStatistics=").append(storageStatistics).append("\n");
		builder.append("}").append("\n");
		return builder.toString();
	}

}
