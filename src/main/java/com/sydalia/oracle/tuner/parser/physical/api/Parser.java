/*
 * Wraps the Oracle10 lexer and parser so that SQL text can be parsed into model nodes while every
 * token, hidden ones included, is recorded in a TokensFormatterImpl. init builds the lexer with
 * TokenEnhanced tokens and a starting offset. It puts a TokenStreamEnhanced between lexer and
 * parser, and it configures the time-out and guessing limits from the registry, with defaults as
 * fallback. Each parse method runs one grammar rule and pairs the result with the formatter in a
 * ParserResult. Any failure becomes a ParserException, with a separate message for time-outs.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.core.Oracle10Lexer;
import com.sydalia.oracle.tuner.parser.physical.core.Oracle10Parser;
import com.sydalia.oracle.tuner.parser.physical.core.Oracle10ParserTokenTypes;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.Statement;
import com.sydalia.oracle.tuner.parserServices.formatter.TimeOutParserException;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.oracle.tuner.parserServices.formatter.impl.TokensFormatterImpl;
import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.StringReader;

public class Parser {
	public static final int DEFAULT_TIME_OUT = 10;
	private static final int PARSER_MAX_GUESSING = 20;

	private Oracle10Parser m_parser;
	private TokensFormatter m_tokensFormatter;

	/**
	 * This form starts offsets at 1 and reads the time-out from the registry.
	 */
	public Parser(String sqlText) {
		init(sqlText, 1);
	}

	/**
	 * This form takes the starting offset from the caller and skips the registry lookup, so the
	 * parser time-out stays -1.
	 */
	public Parser(String sqlText, int startOffset) {
		init(sqlText, startOffset, false);
	}

	private void init(String sqlText, int startOffset) {
		init(sqlText, startOffset, true);
	}

	private void init(String sqlText, int startOffset, boolean useTimeOut) {

		Oracle10Lexer lexer = new Oracle10Lexer(new StringReader(sqlText));

		// Every token the lexer creates is a TokenEnhanced, which the static casts in
		// TokenEnhanced and the loops in TokenStreamEnhanced rely on.
		lexer.setTokenObjectClass(TokenEnhanced.class.getName());
		lexer.setOffset(startOffset);

		// One formatter per Parser, filled while the parser pulls tokens, so it holds only the
		// tokens read up to the last parse call.
		m_tokensFormatter = new TokensFormatterImpl();

		// token types kept out of the parser's stream
		TokenStreamEnhanced filter = new TokenStreamEnhanced(lexer, m_tokensFormatter);
		// These types are hidden from the grammar, but TokenStreamEnhanced still adds them to the
		// formatter, so comments and whitespace survive reformatting.
		filter.hide(Oracle10ParserTokenTypes.C_COMMENT);
		filter.hide(Oracle10ParserTokenTypes.SQL_COMMENT);
		filter.hide(Oracle10ParserTokenTypes.HINT_C_COMMENT);
		filter.hide(Oracle10ParserTokenTypes.HINT_SQL_COMMENT);
		filter.hide(Oracle10ParserTokenTypes.NEWLINE);
		filter.hide(Oracle10ParserTokenTypes.WS);
		filter.hide(Oracle10ParserTokenTypes.WS_LOOP);

		m_parser = new Oracle10Parser(filter);

		// The registry value is used as it comes. DEFAULT_TIME_OUT applies only when the read
		// throws TunerException or NumberFormatException.
		int parserTimeOut = -1;
		if (useTimeOut) {
			try {
				parserTimeOut = RegistryManager.getInstance().getParserTimeOut();
			} catch (TunerException e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Can not read 'ParserTimeOut' parameter from registry. Will using default value:" + DEFAULT_TIME_OUT);
				parserTimeOut = DEFAULT_TIME_OUT;
			} catch (NumberFormatException e) {
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "The parameter 'ParserTimeOut' did not declared in registry. Will using default value:" + DEFAULT_TIME_OUT);
				parserTimeOut = DEFAULT_TIME_OUT;
			}
		}
		m_parser.setTimeOut(parserTimeOut);

		// The guessing limit is read from the registry for both constructors, and
		// PARSER_MAX_GUESSING is the fallback on the same two exceptions.
		int guessingLimit = -1;
		try {
    		guessingLimit = RegistryManager.getInstance().getParserMaxGuessing();
		} catch (TunerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Can not read 'limit guessing mode' parameter from registry. Will using default value:" + PARSER_MAX_GUESSING);
			guessingLimit = PARSER_MAX_GUESSING;
		} catch (NumberFormatException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "The parameter 'limit guessing mode' did not declared in registry. Will using default value:" + PARSER_MAX_GUESSING);
			guessingLimit = PARSER_MAX_GUESSING;
		}

		m_parser.setMaxGussing(guessingLimit);
	}

	/**
	 * An inner (non-static) class with a private constructor, so only the parse methods of this
	 * Parser create it.
	 */
	public class ParserResult {
		private TokensFormatter m_formatter;
		private ParserObject m_parsed;

		private ParserResult(TokensFormatter fmt, ParserObject obj) {
			m_formatter = fmt;
			m_parsed = obj;
		}

		public TokensFormatter getFormatter() {
			return m_formatter;
		}

		public ParserObject getParsedObject() {
			return m_parsed;
		}

	}

	/**
	 * Any exception other than a time-out, including runtime ones, is wrapped with the generic
	 * message.
	 */
	public ParserResult parseStatement() throws ParserException {
		try {
			Statement statement = m_parser.statement_rule();
			return new ParserResult(m_tokensFormatter, statement);
		} catch (TimeOutParserException e) {
			throw new ParserException("Statement's text parse failed (Time-out)", e);
		} catch (Exception e) {
			throw new ParserException("Statement's text parse failed", e);
		}
	}

	public ParserResult parseExpression() throws ParserException {
		try {
			Expression mainExp = m_parser.condition_rule();
			return new ParserResult(m_tokensFormatter, mainExp);
		} catch (TimeOutParserException e) {
			throw new ParserException("Statement's text parse failed (Time-out)", e);
		} catch (Exception e) {
			throw new ParserException("Statement's text parse failed", e);
		}
	}

	/**
	 * The view and hint parses return the same formatter through getFormatData, so every
	 * ParserResult from one Parser shares it.
	 */
	public ParserResult parseView() throws ParserException {
		try {
			ParserObject obj = m_parser.sub_query_rule();
			return new ParserResult(getFormatData(), obj);
		} catch (TimeOutParserException e) {
			throw new ParserException("View Statement's text parse failed (Time-out)", e);
		} catch (Exception e) {
			throw new ParserException("View Statement's text parse failed", e);
		}
	}

	public ParserResult parseHints() throws ParserException {
		try {
			ParserObject obj = m_parser.hints_rule();
			return new ParserResult(getFormatData(), obj);
		} catch (TimeOutParserException e) {
			throw new ParserException("Hint Statement's text parse failed (Time-out)", e);
		} catch (Exception e) {
			throw new ParserException("Hint Statement's text parse failed", e);
		}
	}

	public TokensFormatter getFormatData() {
		return m_tokensFormatter;
	}
}
