/*
 * ANTLR token that carries a FormatInfo (offset plus a USN from USNGenerator) so that model nodes
 * and the formatter can refer to the token. The static helpers cast any Token to this class and
 * throw ClassCastException for tokens of another class.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import antlr.CommonHiddenStreamToken;
import antlr.Token;

import com.sydalia.oracle.tuner.parser.physical.core.Oracle10Parser;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatInfo;
import com.sydalia.oracle.tuner.parserServices.formatter.InterfaceFormatable;
import com.sydalia.oracle.tuner.parserServices.formatter.USNGenerator;

public class TokenEnhanced extends CommonHiddenStreamToken implements InterfaceFormatable {
	private String m_text;
	private int m_line;
	private int m_column;
	private FormatInfo m_formatInfo = new FormatInfo();

	public TokenEnhanced() {
		m_formatInfo.setUSN(USNGenerator.next());
	}

	public void setLine(int line) {
		m_line = line;
	}

	public void setColumn(int column) {
		m_column = column;
	}

	public int getLine() {
		return m_line;
	}

	public int getColumn() {
		return m_column;
	}

	public String getText() {
		return m_text;
	}

	public void setText(String text) {
		// Only the first non-null text moves the offset back by the text's length. For example,
		// offset 12 with text "FROM" becomes 8. Later calls change the text but not the offset.
		if (m_text == null && text != null) setOffset(getOffset() - text.length());
		m_text = text;
	}

	public void setOffset(int offset) {
		m_formatInfo.setOffset(offset);
	}

	public int getOffset() {
		return m_formatInfo.getOffset();
	}

	public int getUSN() {
		return m_formatInfo.getUSN();
	}

	private FormatInfo formatInfo() {
		return m_formatInfo;
	}

	public static String getNamedType(int type) {
		return Oracle10Parser._tokenNames[type];
	}

	public static int getOffset(Token token) {
		TokenEnhanced enhanced = (TokenEnhanced) token;
		return enhanced.getOffset();
	}

	public static int getUSN(Token token) {
		TokenEnhanced enhanced = (TokenEnhanced) token;
		return enhanced.getUSN();
	}

	/**
	 * Returns the token's own FormatInfo, while the instance getFormatInfo below returns a new
	 * copy.
	 */
	public static FormatInfo getFormatInfo(Token token) {
		TokenEnhanced enhanced = (TokenEnhanced) token;
		return enhanced.formatInfo();
	}

	public FormatInfo getFormatInfo() {
		FormatInfo fmt = new FormatInfo();
		fmt.setOffset(getOffset());
		fmt.setUSN(getUSN());

		return fmt;
	}
}
