package com.sydalia.oracle.tuner.parserServices.formatter;

import static org.junit.Assert.*;

import com.sydalia.shared.util.logger.LogService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SQL formatter used by the loader and PV: a DML text is parsed and laid out again, and its
 * input binds are counted. No registry is reachable here, so formatting stays on.
 */
public class FormatterTest {

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	@Test
	public void formatsAStatementAndCountsItsInputBinds() {
		Formatter formatter = new Formatter();
		String text = formatter.doFormat("select a, b from t where c = :1 and d = :x and e = :1");
		assertTrue(formatter.isLastFormatOk());
		assertEquals("select a,\n      b \nfrom t \nwhere c = :1 and\n      d = :x and\n      e = :1", text);
		// every occurrence counts, a repeated name included
		assertEquals(3, formatter.getBindCnt());
	}

	@Test
	public void bindCountRulesAndNonDmlTexts() {
		Formatter formatter = new Formatter();
		// the RETURNING ... INTO target is an output bind and is not counted
		String text = formatter.doFormat("update t set a=:1 where b = :2 returning c into :3");
		assertTrue(formatter.isLastFormatOk());
		assertEquals(2, formatter.getBindCnt());
		assertTrue(text, text.startsWith("update t \nset a=:1 \nwhere b = :2"));

		// a text that is not parsed (DDL) comes back as it was, its clear-text password hidden,
		// and the count of the previous statement does not stay behind
		assertEquals("create user u identified by ?", formatter.doFormat("create user u identified by secret"));
		assertTrue(formatter.isLastFormatOk());
		assertEquals(0, formatter.getBindCnt());
	}

	@Test
	public void aPasswordFarIntoTheTextIsHiddenToo() {
		StringBuilder text = new StringBuilder("create user u");
		for (int i = 0; i < 100; i++) {
			text.append(' ');
		}
		assertEquals("create user u identified by ?", new Formatter().doFormat(text + " identified by secret"));
	}

	@Test
	public void aTextThatDoesNotParseIsReturnedUnchanged() {
		Formatter formatter = new Formatter();
		formatter.doFormat("select a from t where b = :1");
		String bad = "select from where :1";
		assertEquals(bad, formatter.doFormat(bad));
		assertFalse(formatter.isLastFormatOk());
		assertEquals(0, formatter.getBindCnt());
	}
}
