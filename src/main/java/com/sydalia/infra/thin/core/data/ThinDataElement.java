/*
 * Wraps a Jackson ObjectNode as a thin data element: writers add named properties, child objects
 * and arrays into the shared tree, readers fetch them through JacksonUtil, and write or print
 * serialize the node. Child wrappers reuse the parent's util and edit the same tree, so one root
 * built with the no-argument constructor collects a whole document, as ThinTablesManager.getData
 * does.
 */
package com.sydalia.infra.thin.core.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jackson.JacksonUtil;
import com.sydalia.shared.util.thin.InterfaceThinDataArray;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;

import java.io.OutputStream;

public class ThinDataElement implements InterfaceThinDataElement {
	private ObjectNode m_node;
	private JacksonUtil m_util;
	
	/**
	 * instantiate an empty element
	 */
	public ThinDataElement() {
		// Only the root creates its own util; every wrapper derived from it passes the same
		// instance along.
		m_util = new JacksonUtil();
		m_node = m_util.createNode();
	}
	
	/**
	 * to be used internally - to construct based on an existing node
	 * @param node Jackson node
	 * @param util Jackson utility
	 */
	public ThinDataElement(ObjectNode node,JacksonUtil util) {
		m_node = node;
		m_util = util;
	}

	@Override
	public InterfaceThinDataElement addChild(String name) throws PssInternalException {
		// putObject replaces any existing field of the same name, so adding a child twice discards
		// the first child's contents.
		ObjectNode child = m_node.putObject(name);
		// wrap into a data element
		ThinDataElement element = new ThinDataElement(child,m_util); 
		return element;
	}
	
	@Override
	public InterfaceThinDataArray addArray(final String name) throws PssInternalException {
		ArrayNode array = m_node.putArray(name);
		ThinDataArray dataArray = new ThinDataArray(array,m_util);
		return dataArray;
	}

	
	@Override
	public void setProperty(String name, String value) throws PssInternalException {
		// put also overwrites an existing property of this name, whatever type it held.
		m_node.put(name, value);
	}

	@Override
	public void setProperty(String name, long value) throws PssInternalException {
		m_node.put(name, value);
	}

	@Override
	public void setProperty(String name, double value) throws PssInternalException {
		m_node.put(name, value);
	}

	@Override
	public void setProperty(String name, boolean value) throws PssInternalException {
		m_node.put(name, value);
	}

	@Override
	public void write(OutputStream output) throws PssInternalException {
		// write and print both delegate to the same util call, so their output is identical.
		this.m_util.print(m_node,output);
	}

	@Override
	public String getRawAsString() throws PssInternalException {
		return this.m_util.print(m_node);
	}

	@Override
	public void print(OutputStream output) throws PssInternalException {
		this.m_util.print(m_node,output);
	}

	@Override
	public InterfaceThinDataArray getChildArray(String name, boolean mandatory) throws PssInternalException {
		JsonNode child = m_util.getChild(m_node, name, mandatory);
		// The cast throws ClassCastException if the named child exists but is not a JSON array.
		ArrayNode arrayNode = (ArrayNode)child;
		ThinDataArray array = new ThinDataArray(arrayNode,m_util);
		return array;
	}

	@Override
	public InterfaceThinDataElement getChildElement(String name, boolean mandatory) throws PssInternalException {
		JsonNode child = m_util.getChild(m_node, name, mandatory);
		ObjectNode objectNode = (ObjectNode)child;
		ThinDataElement element = new ThinDataElement(objectNode,m_util);
		return element;
	}

	@Override
	public Parameters getPropertiesAsParameters() throws PssInternalException {
		return m_util.getAttributes(m_node);
	}

	@Override
	public String getProperty(String name, boolean mandatory) throws PssInternalException {
		return m_util.getAttribute(m_node,name,mandatory);
	}

	@Override
	public Integer getPropertyAsInt(String name, boolean mandatory) throws PssInternalException {
		String value = getProperty(name, mandatory);
		if (value == null) {
			return null;
		}
		else {
			// Parsing with new Integer turns "42" into 42 but throws NumberFormatException for
			// text such as "1.5" or "abc"; a null property value yields null instead.
			return new Integer(value);
		}
	}

	@Override
	public Long getPropertyAsLong(String name, boolean mandatory) throws PssInternalException {
		String value = getProperty(name, mandatory);
		if (value == null) {
			return null;
		}
		else {
			// Same rule as getPropertyAsInt, with the long range.
			return new Long(value);
		}
	}

	@Override
	public Double getPropertyAsDouble(String name, boolean mandatory) throws PssInternalException {
		String value = getProperty(name, mandatory);
		if (value == null) {
			return null;
		}
		else {
			return new Double(value);
		}
	}

	@Override
	public String getSelfAsValue() throws PssInternalException {
		return m_node.asText();
	}

}
