/*
 * Wraps one database result row, a map from column name to value, and renders it as an XML row
 * element. Each constant serves both as the key read from the row and as the element name written,
 * so each element takes its column's name. The output order is fixed by the sequence of append
 * calls, not by the map.
 */
package com.sydalia.infra.license.core.actions.snapshot;

import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.HashMap;

public class AgentSnapshot
{
	private final String AGENT_TYPE = "AGENT_TYPE";
	private final String PRODUCT_TYPE = "PRODUCT_TYPE"; 
	private final String SERVER_NAME = "SERVER_NAME";
	private final String PORT = "PORT";
	private final String FLAVOR = "FLAVOR";
	private final String OS = "OS";
	private final String MODEL = "MODEL";
	private final String CPU = "CPU";
	private final String BITS = "BITS";
	private final String VERSION = "VERSION";
	
	/**
	 * Kept by reference as the caller passed it. A key missing from the map gives null from get,
	 * and the XmlStreamWriter helper decides what a null value turns into.
	 */
	private HashMap<String,String> m_agentSnapshotRow;
	
	public AgentSnapshot(HashMap<String,String> agentSnapshotRow)
	{
		m_agentSnapshotRow = agentSnapshotRow;
	}

	public void listAgentSnapshot(PrintStream output)
	{
		// The whole row is built in one buffer and printed with a single println, so each row ends
		// up on its own output line.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(XmlStreamWriter.getXmlTagStart("row",null));
		buffer.append(XmlStreamWriter.getXmlElement(AGENT_TYPE, m_agentSnapshotRow.get(AGENT_TYPE), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(PRODUCT_TYPE, m_agentSnapshotRow.get(PRODUCT_TYPE), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(SERVER_NAME, m_agentSnapshotRow.get(SERVER_NAME), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(PORT, m_agentSnapshotRow.get(PORT), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(FLAVOR, m_agentSnapshotRow.get(FLAVOR), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(OS, m_agentSnapshotRow.get(OS), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(MODEL, m_agentSnapshotRow.get(MODEL), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(CPU, m_agentSnapshotRow.get(CPU), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(BITS, m_agentSnapshotRow.get(BITS), null, false));
		buffer.append(XmlStreamWriter.getXmlElement(VERSION, m_agentSnapshotRow.get(VERSION), null, false));
		buffer.append(XmlStreamWriter.getXmlTagEnd("row"));
		output.println(buffer.toString());
	}
}
