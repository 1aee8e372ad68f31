/*
 * Base for field comparators: init reads two field names, name1 for the first record and name2 for
 * the second. Any lookup failure is rethrown as ConfigurationException naming the original
 * exception's class.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

import java.io.Serializable;

public abstract class AbstractComparator implements ComparatorInterface,Serializable {
	public String name1;	
	public String name2;
	
	@Override
	public void init(Conf conf) {
		try {
			 name1 = conf.getString("name1");
			 name2 = conf.getString("name2");
		} catch (Exception ex) {
			throw new ConfigurationException(ex.getClass()+": "+ex.getMessage());
		}	
	}

}
