/*
 * Drives one walk over a parsed node tree and holds the state that the nodes use while they are
 * visited. Callers register start and end scanners, lower-node types and, optionally, a formatter.
 * Then scan(), for any root, calls the root's performScan with this object. The node calls back
 * doScanStartWork and doScanEndWork, and it calls addFormat and getOffset, which act only when the
 * matching formatter option is set. With a formatter, the walk is bracketed by initFormat and
 * finalizeFormat.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatException;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.oracle.tuner.parserServices.formatter.action.InterfaceFormatAction;

import java.util.ArrayList;
import java.util.HashSet;

public class ModelScan {
	private boolean m_resyncOffsets = false;
	private boolean m_formatText = false;

	private TokensFormatter m_formatter;

	private ArrayList m_startScanners = new ArrayList();
	private ArrayList m_endScanners = new ArrayList();

	/**
	 * A node whose exact class is in m_lowerNodesType is not descended into, unless that same node
	 * was added to m_lowerNodesIgnore.
	 */
	private HashSet m_lowerNodesType = new HashSet();
	private HashSet m_lowerNodesIgnore = new HashSet();

	public void addLowerNodeType(Class type) {
		m_lowerNodesType.add(type);
	}

	public void addStartScanner(ScannerInterfaceStart scanner) {
		m_startScanners.add(scanner);
	}

	public void addEndScanner(ScannerInterfaceEnd scanner) {
		m_endScanners.add(scanner);
	}

	public void doScanStartWork(ParserObject parsed) throws ParserException {
		int size = m_startScanners.size();
		for (int i = 0; i < size; i++) {
			ScannerInterfaceStart scanner = (ScannerInterfaceStart) m_startScanners.get(i);
			scanner.handleStartNode(parsed);
		}
	}

	public void doScanEndWork(ParserObject parsed) throws ParserException {
		int size = m_endScanners.size();
		for (int i = 0; i < size; i++) {
			ScannerInterfaceEnd scanner = (ScannerInterfaceEnd) m_endScanners.get(i);
			scanner.handleEndNode(parsed);
		}
	}

	public boolean isRecalcOffsetsRequired() {
		return m_formatter != null && m_resyncOffsets;
	}

	public void setTextOptions(TokensFormatter formatter, boolean format, boolean recalcOffsets) {
		m_formatter = formatter;
		m_resyncOffsets = recalcOffsets;
		m_formatText = format;
	}

	private boolean collectText() {
		return m_formatter != null && m_formatText;
	}

	public void scan(ParserObject parsed) throws ParserException {
		scan(parsed, 0);
	}

	public void scan(ParserObject parsed, int indent) throws ParserException {
		// Runs for every scan call, so a formatter that is shared across scans starts each one
		// afresh with the given indent.
		if (collectText() || isRecalcOffsetsRequired()) m_formatter.initFormat(1, indent);

		// our fields are passed to the node.performScan
		// it will use them in addFormat & getOffset
		parsed.performScan(indent, this);

		if (collectText() || isRecalcOffsetsRequired()) {
			try {
				m_formatter.finalizeFormat();
			} catch (FormatException e) {
				// Format failures at the end of the walk surface as ParserException.
				throw new ParserException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Without collectText the action is dropped, so a scan used only for scanners adds no format
	 * data.
	 */
	public void addFormat(int usn, InterfaceFormatAction action) {
		if (collectText()) {
			action.addFormat(m_formatter, usn);
		}
	}

	public int getOffset(int usn) {
		int offset = 0;
		// Also returns 0 when recalculation is off, so callers must check isRecalcOffsetsRequired
		// before they trust the value.
		if (isRecalcOffsetsRequired()) {
			try {
				offset = m_formatter.doFormat(usn);
			} catch (FormatException e) {
				// offset stays 0 when it cannot be computed
			}
		}

		return offset;
	}

	public boolean isLowerNodeType(ParserObject parsed) {
		Class type = parsed.getClass();
		// Only the exact runtime class is matched, so subclasses of a registered type are still
		// descended into.
		if (m_lowerNodesType.contains(type) && !m_lowerNodesIgnore.contains(parsed)) return true;

		return false;
	}

	public void addIgnoreLowerLimit(ParserObject parsed) {
		m_lowerNodesIgnore.add(parsed);
	}
}
