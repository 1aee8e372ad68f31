/*
 * Sends units like the general injector, but backs up failed units to the smart-link folder and
 * tags requests with the smart-link queue type.
 */
package com.sydalia.infra.sts.core.collector;

public class StsSmartlinkDataInjector extends StsDataInjector
{
	public StsSmartlinkDataInjector(String tableName, String[] columns) 
	{
		super(tableName, columns);
	}
	
	
	@Override
	protected String getBackupFolder()
	{
		return "./infra/sts/backup/smartlink";
	}
	
	@Override
	protected StsQueueType getQueueType()
	{
		return StsQueueType.SMARTLINK;
	}
}
