/*
 * Holds one comparator per field name and hands them out by that name. init walks each field entry
 * under fields, builds its comparator with InstanceFactory and registers it under that entry's
 * name2, not name1, so a repeated name2 keeps only the last comparator. RecordComparator looks
 * comparators up by its key field names, so those names must match the name2 values.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ComparatorsManager implements Configurable,Serializable {
	
	private HashMap<String, ComparatorInterface> comparatorsHash;

	public ComparatorsManager() {
		comparatorsHash = new HashMap<String, ComparatorInterface>();
	}

	@Override
	public void init(Conf conf) {		
		Iterator<Conf> i = conf.getConf("fields").getConfs("field");
		while (i.hasNext()){
			Conf fieldConf = i.next();
			addComparator (fieldConf.getString("name2"),(ComparatorInterface)InstanceFactory.newInstance(fieldConf));
		}
	}
	
	public void addComparator(String fieldName, ComparatorInterface ci) {
		comparatorsHash.put(fieldName, ci);
	}
	
	public ComparatorInterface getComparator(String fieldName) {
		// Returns null for a name that was never registered.
		return comparatorsHash.get(fieldName);
	}

	public Iterator<String> getIterator() {
		return comparatorsHash.keySet().iterator();
	}
}
