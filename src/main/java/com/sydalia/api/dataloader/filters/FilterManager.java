/*
 * Builds one filter per "filter" entry under "filters" and reports whether any of them rejects a
 * record. Filters are created through InstanceFactory in configuration order and are queried in
 * that same order.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterManager implements Configurable
{
	private ArrayList<FilterInterface> filterArray;
	
	/**
	 * Constructor.
	 */
	public FilterManager()
	{
		super();
		filterArray = new ArrayList<FilterInterface>();
	}
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf conf)
	{
		// Run init before isToBeFiltered: without it the list stays empty and every record passes.
		// A second call appends the filters again.
		Iterator<Conf> confIterator = conf.getConf("filters").getConfs("filter");
		Conf fieldConf = null;
		FilterInterface filterObj = null;
		while (confIterator.hasNext())
		{
			fieldConf = confIterator.next();
			filterObj = (FilterInterface)InstanceFactory.newInstance(fieldConf);
			filterArray.add(filterObj);
		}
	}
	/**
	 * @return Iterator of the filters list.
	 */
	public Iterator<FilterInterface> getIterator()
	{
		return filterArray.iterator();
	}
	/**
	 * @param record The input record fields.
	 * @return True if any of the filters decides the record should be filtered.
	 */
	public boolean isToBeFiltered(Record record)
	{
		boolean result = false;
		Iterator<FilterInterface> filterIter = getIterator();
		// The loop stops at the first filter that returns true, so later filters are not
		// evaluated. An empty list returns false.
		while (filterIter.hasNext() && !result)
		{
			FilterInterface filter = filterIter.next();
			result = filter.isToBeFiltered(record);
		}	
		return result;
	}	
}
