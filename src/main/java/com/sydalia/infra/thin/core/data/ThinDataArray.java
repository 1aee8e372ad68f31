/*
 * Adapts a Jackson ArrayNode to the thin array interface: additions write straight into the shared
 * JSON tree, and reads wrap elements lazily through IteratorThinDataArray.
 */
package com.sydalia.infra.thin.core.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.thin.InterfaceThinData;
import com.sydalia.shared.util.thin.InterfaceThinDataArray;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;

import java.util.Iterator;

public class ThinDataArray implements InterfaceThinDataArray {

	private ArrayNode m_array;
	private JacksonUtil m_util;

	/**
	 * instantiate an array
	 * @param array actual Jackson array
	 * @param util utility
	 */
	public ThinDataArray(ArrayNode array,JacksonUtil util) {
		m_array = array;
		m_util = util;
	}
	@Override
	public InterfaceThinDataElement addChild() throws PssInternalException {
		// The new object is appended at the end of the array, and the returned wrapper edits that
		// node in place.
		ObjectNode node = m_array.addObject();
		ThinDataElement element = new ThinDataElement(node,m_util); 
		return element;
	}

	@Override
	public InterfaceThinDataArray addArray() throws PssInternalException {
		ArrayNode node = m_array.addArray();
		ThinDataArray element = new ThinDataArray(node,m_util); 
		return element;
	}

	@Override
	public void addValue(String value) throws PssInternalException {
		m_array.add(value);
	}

	@Override
	public Iterator<InterfaceThinData> iterator() {
		// Each call to next() builds a fresh ThinData wrapper, so no wrappers are cached.
		Iterator<JsonNode> iterator = m_array.iterator();
		IteratorThinDataArray iteratorThin = new IteratorThinDataArray(iterator,m_util); 
		return iteratorThin;
	}

	@Override
	public String[] getAsStringArray() {
		// Each element is converted with asText, so ["a", 3] gives {"a", "3"}, and object or array
		// elements become empty strings.
		String[] values = new String[m_array.size()];
		int index = 0;
		for(JsonNode node:m_array) {
			values[index] = node.asText();
			index++;
		}
		return values;
	}
}
