/*
 * Provides prebuilt formatting actions that scanners attach to model objects by USN. Each action
 * wraps a token from TokensFactory, where newline tokens carry empty text and indent-in and
 * indent-out tokens carry three spaces. Every getter returns the same static instance on each
 * call, so all callers share one action object per kind.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

import com.sydalia.oracle.tuner.parser.physical.core.Oracle10ParserTokenTypes;
import com.sydalia.oracle.tuner.parserServices.formatter.action.AddFormat;
import com.sydalia.oracle.tuner.parserServices.formatter.action.AddFormatAfterType;
import com.sydalia.oracle.tuner.parserServices.formatter.action.AddFormatAfterUSN;
import com.sydalia.oracle.tuner.parserServices.formatter.action.AddFormatBeforeTypes;
import com.sydalia.oracle.tuner.parserServices.formatter.action.InterfaceFormatAction;

public class FormatActionContainer {
	
	private static final InterfaceFormatAction addNL = new AddFormat(TokensFactory.get(TokensFormatter.FORMATTED_NL, ""));
	/**
	 * The comma token type is passed as given to AddFormatAfterType.
	 */
	private static final InterfaceFormatAction addNLAfterComma = new AddFormatAfterType(Oracle10ParserTokenTypes.COMMA, TokensFactory.get(TokensFormatter.FORMATTED_NL, ""));
	private static final InterfaceFormatAction addIndentIn = new AddFormat(TokensFactory.get(TokensFormatter.INDENT_IN, "   "));
	/**
	 * The After variants wrap the same indent or newline token as the plain ones, but in
	 * AddFormatAfterUSN instead of AddFormat.
	 */
	private static final InterfaceFormatAction addIndentInAfter = new AddFormatAfterUSN(TokensFactory.get(TokensFormatter.INDENT_IN, "   "));
	private static final InterfaceFormatAction addNLAfter = new AddFormatAfterUSN(TokensFactory.get(TokensFormatter.FORMATTED_NL, ""));
	private static final InterfaceFormatAction addIndentOut = new AddFormat(TokensFactory.get(TokensFormatter.INDENT_OUT, "   "));
	/**
	 * Built from a newline token plus the whitespace, newline, C comment, SQL comment and opening
	 * parenthesis token types, which are passed to AddFormatBeforeTypes.
	 */
	private static final InterfaceFormatAction addNLBeforeSubQuery = new AddFormatBeforeTypes(TokensFactory.get(TokensFormatter.FORMATTED_NL, ""), new int[] {Oracle10ParserTokenTypes.WS, Oracle10ParserTokenTypes.NEWLINE, Oracle10ParserTokenTypes.C_COMMENT, Oracle10ParserTokenTypes.SQL_COMMENT, Oracle10ParserTokenTypes.PARENTHESIS_OPEN});
	
	public static InterfaceFormatAction getFormatBeforeSubQuery() {
		return addNLBeforeSubQuery;
	}
	
	public static InterfaceFormatAction getFormatNL() {
		return addNL;
	}
	
	public static InterfaceFormatAction getFormatIndentIn() {
		return addIndentIn;
	}
	
	public static InterfaceFormatAction getFormatIndentInAfter() {
		return addIndentInAfter;
	}
	
	public static InterfaceFormatAction getFormatIndentOut() {
		return addIndentOut;
	}
	
	public static InterfaceFormatAction getFormatNLAfterComma() {
		return addNLAfterComma;
	}
	
	public static InterfaceFormatAction getFormatNLAfter() {
		return addNLAfter;
	}
}
