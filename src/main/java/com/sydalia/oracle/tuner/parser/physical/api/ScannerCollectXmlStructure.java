/*
 * Builds an XML-like trace of a scan: each node opens a tag with its class name and offset and
 * closes it after its children.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

public class ScannerCollectXmlStructure implements ScannerInterfaceStart, ScannerInterfaceEnd {
	private StringBuffer m_structure = new StringBuffer();

	public void handleStartNode(ParserObject node) {
		m_structure.append('<' + node.getClass().getName() + "  offset=\"" + node.getOffset() + "\" >\n");
	}

	public void handleEndNode(ParserObject node) {
		m_structure.append("</" + node.getClass().getName() + ">\n");
	}

	public String getResult() {
		return m_structure.toString();
	}

}
