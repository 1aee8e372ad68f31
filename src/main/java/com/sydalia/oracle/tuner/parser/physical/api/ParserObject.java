/*
 * Base class for parsed SQL model nodes. Each node keeps a start position (offset plus USN, copied
 * from its first token), an optional end position, optional logic data and a list of text
 * replacers. performScan is the fixed visiting order that ModelScan relies on. It optionally
 * recalculates offsets, calls the start scanners, hands the descent to the subclass's
 * performStandaloneDataScan unless the node is a lower-node type, refreshes the end offset, and
 * calls the end scanners.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import antlr.Token;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners.ScannerGetAllNestedColumns;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceExtendText;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatReplacerInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ParserObject implements InterfaceExtendText {
	/**
	 * Final and never replaced, so the setters copy values into it and a FormatInfo passed in is
	 * never kept.
	 */
	private final FormatInfo m_formatInfo = new FormatInfo();
	private FormatInfo m_endInfo;
	private LogicData m_logic;

	/**
	 * Stays null until the first replacer is added, and resetReplacerList sets it back to null.
	 */
	public List<FormatReplacerInfo> m_replacers;

	public void setOffsetOnce(Token token) {
		setOffsetOnce(TokenEnhanced.getFormatInfo(token));
	}

	/**
	 * Behaves like setFormatInfo: every call overwrites the stored offset and USN.
	 */
	public void setOffsetOnce(FormatInfo info) {
		setFormatInfo(info);
	}

	public void setOffset(Token token) {
		setFormatInfo(TokenEnhanced.getFormatInfo(token));
	}

	public void setFormatInfo(FormatInfo info) {
		setOffset(info.getOffset());
		setUSN(info.getUSN());
	}

	public void setOffset(int offset) {
		m_formatInfo.setOffset(offset);
	}

	public FormatInfo getFormatInfo() {
		return m_formatInfo;
	}

	public int getOffset() {
		return m_formatInfo.getOffset();
	}

	public int getUSN() {
		return m_formatInfo.getUSN();
	}

	private void setUSN(int usn) {
		m_formatInfo.setUSN(usn);
	}

	public void setEnd(Token token) {
		FormatInfo fmt = TokenEnhanced.getFormatInfo(token);
		setEnd(fmt);
	}

	/**
	 * The end info is created on the first call, and later calls overwrite its values, so it holds
	 * a copy rather than the argument.
	 */
	public void setEnd(FormatInfo fmt) {

		if (m_endInfo == null) {
			m_endInfo = new FormatInfo();
		}
		m_endInfo.setOffset(fmt.getOffset());
		m_endInfo.setUSN(fmt.getUSN());

	}

	/**
	 * Only called from performScan after a null check on m_endInfo, since this would fail if
	 * setEnd had never run.
	 */
	private void setEndOffset(int offset) {
		m_endInfo.setOffset(offset);
	}

	protected int getEndOffset() {
		if (m_endInfo != null) return m_endInfo.getOffset();

		return 0;
	}

	/**
	 * With no end info the end counts as 0, so the difference goes negative and is clamped. For
	 * example, offset 10 with no end gives -10, which returns 0.
	 */
	public int getObjectLength() {
		int len = getEndOffset() - getOffset();
		if (len > 0) {
			return len;
		}
		return 0;
	}

	public int getEndUSN() {
		if (m_endInfo != null) return m_endInfo.getUSN();

		return 0;
	}

	public FormatInfo getEndInfo() {
		if (m_endInfo != null) {
			// return copy
			return new FormatInfo(m_endInfo);
		}
		return null;
	}

	// visits this node with the scan's start and end scanners
	public final void performScan(int indent, ModelScan scan) throws ParserException {
		// The start offset is refreshed before the start scanners run, so they see the
		// recalculated value.
		if (scan.isRecalcOffsetsRequired()) setOffset(scan.getOffset(getUSN()));

		scan.doScanStartWork(this);

		// Skipping performStandaloneDataScan for lower-node types stops the walk below this node,
		// yet the end scanners still run for it.
		if (!scan.isLowerNodeType(this)) performStandaloneDataScan(indent, scan);

		if (scan.isRecalcOffsetsRequired() && m_endInfo != null) {
			setEndOffset(scan.getOffset(m_endInfo.getUSN()));
		}

		scan.doScanEndWork(this);
	}

	public abstract void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException;

	public void setLogicData(LogicData data) {
		m_logic = data;
	}

	public LogicData getLogicData() {
		return m_logic;
	}

	/**
	 * Creates the subclass's logic data type on first use and stores it. Any failure to
	 * instantiate is logged and rethrown as ParserException.
	 */
	public LogicData getLogicDataAlways() throws ParserException {
		LogicData data = getLogicData();
		if (data == null) {
			Class required = getMyLogicDataType();
			try {
				data = (LogicData) required.newInstance();
			} catch (Throwable e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "getLogicDataAlways: error creating new instance of (" + required.getName() + ')');
				throw new ParserException("error creating new instance of (" + required.getName() + ')', e);
			}
		}
		setLogicData(data);
		return data;
	}

	/**
	 * The base version always throws, so only subclasses that override it can create logic data.
	 */
	protected Class getMyLogicDataType() throws ParserException {
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "node (" + getClass() + ") does not support logic data");
		throw new ParserException("node (" + getClass() + ") does not support logic data", null);
	}

	/**
	 * Return All columns nested in expression and factor nodes
	 */
	public ModelList getAllNestedColumns() throws ParserException {
		// A fresh scan with no formatter, so offsets are left untouched and only the column
		// scanner sees the nodes.
		ModelScan scan = new ModelScan();
		ScannerGetAllNestedColumns columnsGetter = new ScannerGetAllNestedColumns();
		scan.addStartScanner(columnsGetter);
		scan.scan(this);

		return columnsGetter.getColumns();
	}

	public void addFormattReplaceData(FormatInfo extendLocation, TokensFormatter extendData) {

		if (m_replacers == null) {
			m_replacers = new ArrayList<>();
		}

		FormatReplacerInfo fri = new FormatReplacerInfo(extendLocation, extendData);
		m_replacers.add(fri);
	}

	// add all other replacers found on other node
	public void addFormattReplaceData(ParserObject other) {
		List<FormatReplacerInfo> otherReplacers = other.getReplacers();
		if (otherReplacers == null) return;

		if (m_replacers == null) {
			m_replacers = new ArrayList<>();
		}
		// The other node's FormatReplacerInfo objects are added by reference, so both lists then
		// hold the same entries.
		m_replacers.addAll(otherReplacers);
	}

	// implement InterfaceExtendText
	@Override
	public boolean hasExtend() {
		if (m_replacers == null) return false;

		return m_replacers.size() > 0;
	}

	@Override
	public final List<FormatReplacerInfo> getReplacers() {
		return m_replacers;
	}

	@Override
	public void resetReplacerList() {
		m_replacers = null;
	}

}
