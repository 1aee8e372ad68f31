package com.sydalia.api.dataloader.functions;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the functions configured under the "fields" element, to be applied on input values.
 */
public class FunctionsManager implements Configurable
{
	/**
	 * Functions are kept in configuration order; this class only builds and exposes them.
	 */
	private ArrayList<FunctionInterface> functionArray;
	
	/**
	 * Constructor.
	 */
	public FunctionsManager()
	{
		super();
		functionArray = new ArrayList<FunctionInterface>();
	}
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf conf)
	{
		// Each field element names a function class; a missing "fields" section depends on how
		// Conf handles it.
		Iterator<Conf> confIterator = conf.getConf("fields").getConfs("field");
		Conf fieldConf = null;
		FunctionInterface funcObj = null;
		while (confIterator.hasNext())
		{
			fieldConf = confIterator.next();
			// The configured class must implement FunctionInterface, otherwise the cast fails
			// during init.
			funcObj = (FunctionInterface)InstanceFactory.newInstance(fieldConf);
			functionArray.add(funcObj);
		}
	}
	/**
	 * @return Iterator of the function list.
	 */
	public Iterator<FunctionInterface> getIterator()
	{
		return functionArray.iterator();
	}
}
