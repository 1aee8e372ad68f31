package com.sydalia.db.collector.shared.rowsets;

import com.sydalia.db.collector.shared.DBCollectorException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of a single sampled row. A row is created by reflection, so a subclass needs a public
 * no-argument constructor. Its one-sample text is its key/value map as an attributes element,
 * [{key1:value1,key2:value2}], the format the Rowset list parser cuts apart.
 */
public abstract class Row implements Serializable, RowAPI {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys and values are written as they are, so they must not contain ':' or ','.
	 */
	@Override
	public String toOneSampleString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Rowsets.ELEMENT_START);
		sb.append(Rowsets.ATTRIBUTES_START);

		Iterator<Map.Entry<String, String>> entriesIter = getKeyValueMap().entrySet().iterator();
		while (entriesIter.hasNext()) {
			Map.Entry<String, String> entry = entriesIter.next();
			sb.append(entry.getKey()).append(":").append(entry.getValue());
			if (entriesIter.hasNext())
				sb.append(Rowsets.SEPARATOR);
		}

		sb.append(Rowsets.ATTRIBUTES_END);
		sb.append(Rowsets.ELEMENT_END);

		return sb.toString();
	}

	/**
	 * Reads the attributes of the row text and builds the row from them.
	 */
	@Override
	public void buildFromOneSampleString(String string) throws DBCollectorException {
		buildFromKeyValueMap(Rowsets.getAttributes(string));
	}
}
