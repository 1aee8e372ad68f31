/*
 * Wraps a Jackson node of unknown kind, as produced while iterating a ThinDataArray, and lets the
 * caller view it as an element or an array that shares the same util.
 */
package com.sydalia.infra.thin.core.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.thin.InterfaceThinData;
import com.sydalia.shared.util.thin.InterfaceThinDataArray;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;

public class ThinData implements InterfaceThinData {
	private JsonNode m_node;
	private JacksonUtil m_util;
	
	/**
	 * instantiate data
	 * @param node Jackson node
	 * @param util Jackson utility
	 */
	
	public ThinData(JsonNode node,JacksonUtil util) {
		m_node = node;
		m_util = util;
	}

	@Override
	public InterfaceThinDataElement getAsElement() {
		// The cast throws ClassCastException unless the node is a JSON object, so the caller must
		// already know the shape.
		ObjectNode node = (ObjectNode)m_node;
		ThinDataElement element = new ThinDataElement(node,m_util); 
		return element;
	}

	@Override
	public InterfaceThinDataArray getAsArray() {
		// Likewise needs a JSON array node.
		ArrayNode node = (ArrayNode)m_node;
		ThinDataArray element = new ThinDataArray(node,m_util); 
		return element;
	}

}
