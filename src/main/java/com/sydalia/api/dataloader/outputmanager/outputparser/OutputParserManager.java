/*
 * Maps output field names to parser instances. init walks each "field" entry under "fields", has
 * InstanceFactory build a parser from that entry, casts it to OutputParserInterface and stores it
 * under the entry's "name". getParser then looks parsers up by that same name.
 */
package com.sydalia.api.dataloader.outputmanager.outputparser;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.HashMap;
import java.util.Iterator;

public class OutputParserManager implements Configurable {

	private HashMap<String, OutputParserInterface> parsersHash;
	public OutputParserManager() {
		parsersHash = new HashMap<String, OutputParserInterface>();
	}

	public void init(Conf conf) {
		Iterator<Conf> confIterator = conf.getConf("fields")
				.getConfs("field");

		while (confIterator.hasNext()) {
			Conf fieldConf = confIterator.next();
			addParser(fieldConf.getString("name"), (OutputParserInterface) InstanceFactory
					.newInstance(fieldConf));
		}
	}

	public void addParser(String fieldName, OutputParserInterface pi) {
		// A later parser registered under the same field name replaces the earlier one.
		parsersHash.put(fieldName, pi);
	}

	public OutputParserInterface getParser(String fieldName) {
		// Returns null when no parser is registered under the name.
		return parsersHash.get(fieldName);
	}

}
