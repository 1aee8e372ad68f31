package com.sydalia.infra.thin.core.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.thin.InterfaceThinData;

import java.util.Iterator;

/**
 * Adapts a Jackson node iterator: each next call wraps the node in a new ThinData, while hasNext
 * and remove go straight through.
 */
public class IteratorThinDataArray implements Iterator<InterfaceThinData> {

	private Iterator<JsonNode> m_iterator;

	private JacksonUtil m_util;

	/**
	 * create an iterator for a thin data array
	 * @param iterator Jackson node iterator
	 * @param util Jackson util 
	 */
	public IteratorThinDataArray(Iterator<JsonNode> iterator,JacksonUtil util) {
		m_iterator = iterator;
		m_util = util;
	}

	
	@Override
	public boolean hasNext() {
		return m_iterator.hasNext();
	}

	@Override
	public InterfaceThinData next() {
		JsonNode node = m_iterator.next();
		ThinData data = new ThinData(node,m_util);
		return data;
	}

	@Override
	public void remove() {
		m_iterator.remove();
	}

}
