/*
 * Contract for filtering an untyped list by a filter type and a storage type, given a logger type.
 */
package com.sydalia.storage.agent.tasks.objects;

import com.sydalia.storage.agent.logger.AspectLogger;

import java.util.List;

public interface FilterInterface
{
	public List<?> filter(List<?> objList, String filterType, AspectLogger.LoggerType loggerType, String storageType);
}
