/*
 * run0 yields no output, and preRun returns 0 without calling the inherited preRun when Context
 * reports no instances on the target host.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.probes.ProbesManager;

import org.jdom.Element;

public class ForEachInstance extends AbstractCommand
{
	public ForEachInstance(AbstractCommand parentCommand, Element element,
							int commandChildIndex) throws GenericDetectorException
	{
		super(parentCommand, element, commandChildIndex);
	}

	@Override
	public CommandOutput run0(String targetHostName, String targetOSType, int currInstanceIndex)
	{
		return null;
		
	}
	
	@Override
	protected int preRun(Context context, ProbesManager probesManager)
	{
		int rc;
		
		// This counts only the target host's entry and is 0 when none was recorded.
		if (context.getNumOfInstances() == 0)
		{
			// no instances to iterate over
			rc = 0;
		}
		else
		{
			rc = super.preRun(context, probesManager);
		}
		
		return rc;
	}
}
