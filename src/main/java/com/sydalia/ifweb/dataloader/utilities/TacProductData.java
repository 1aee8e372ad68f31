/*
 * Reads one product's TAC settings from its conf: the activated and activator hash-type names, a
 * stand-alone activator that falls back to the activator, and the additional ids taken from each
 * "id" entry.
 */
package com.sydalia.ifweb.dataloader.utilities;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.ifweb.infra.WWConfKeys;

import java.util.ArrayList;
import java.util.List;

public class TacProductData implements WWConfKeys
{
	protected String activated;
	protected String activator;
	protected String standAloneActivator;
	protected ArrayList additionalList;

	public TacProductData(Conf conf)
	{
		activated = conf.getString("activated");
		activator = conf.getString("activator");
		// Example: with no standalone_activator key, both activator getters return the same name.
		standAloneActivator = conf.getString("standalone_activator", activator);
		String[] additional = conf.getStringArray("additional", "id");
		additionalList = new ArrayList(additional.length);
		for (int i = 0; i < additional.length; i++)
		{
			additionalList.add(additional[i]);
		}
	}

	public String getActivated()
	{
		return activated;
	}

	public String getActivator()
	{
		return activator;
	}

	public String getStandAloneActivator()
	{
		return standAloneActivator;
	}

	public List getAdditionals()
	{
		return additionalList;
	}
}
