package com.sydalia.oracle.tuner.parserServices.formatter.impl;

import static org.junit.Assert.*;

import com.sydalia.oracle.tuner.parser.physical.api.TokenEnhanced;
import com.sydalia.shared.util.logger.LogService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The token list behind the formatter: formatting up to a token gives the offset where its text
 * begins.
 */
public class TokensFormatterImplTest {

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	@Test
	public void formattingUpToTheLastTokenFromAFreshStartFindsIt() throws Exception {
		TokensFormatterImpl formatter = new TokensFormatterImpl();
		TokenEnhanced first = new TokenEnhanced();
		first.setText("select");
		TokenEnhanced last = new TokenEnhanced();
		last.setText("x");
		formatter.addLast(first);
		formatter.addLast(last);
		formatter.initFormat(0, 0);
		// the text of the last token begins right after "select"
		assertEquals(6, formatter.doFormat(last.getUSN()));
	}
}
