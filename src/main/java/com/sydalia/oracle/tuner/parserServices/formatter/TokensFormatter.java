/*
 * Contract for a token stream that the formatter edits. Tokens are added first, last, or before or
 * after a type, and are located, replaced or removed by USN. The result is read with
 * getFormattedText. The four negative constants are the pseudo types TokensFactory accepts, for
 * newlines, indent changes and plain text.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

import java.util.ListIterator;

public interface TokensFormatter {
	public static final int FORMATTED_NL = -99999;
	public static final int INDENT_IN = -99998;
	public static final int INDENT_OUT = -99997;
	public static final int TEXT = -99996;
		
	void addAfter(int type, InterfaceFormatable description) throws FormatException;
	void addBefore(int type, InterfaceFormatable description) throws FormatException;
	void addFirst(InterfaceFormatable description);
	void addLast(InterfaceFormatable description);
	int doFormat(int USN) throws FormatException;
	void finalizeFormat() throws FormatException;
	int getCurrOffset();
	String getFormattedText();
	int getStartingOffset();
	boolean initFormat(int offset, int USN);
	ListIterator locate(int USN);
	String reformat(int startOffset, int initUSN);
	boolean replace(int USN, TokensFormatter newFormat);	
	boolean replace(int USN, int newUSN, TokensFormatter newFormat);	
	boolean replace(FormatReplacerInfo formatTag);
	FormatInfo getFirstFormatInfo();
	int remove(int currOffset, int offsetUSN);
}
