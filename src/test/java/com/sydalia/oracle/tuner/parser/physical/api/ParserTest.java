package com.sydalia.oracle.tuner.parser.physical.api;

import static org.junit.Assert.*;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.sqlmodel.Expression;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hint;
import com.sydalia.oracle.tuner.parser.sqlmodel.Hints;
import com.sydalia.oracle.tuner.parser.sqlmodel.Select;
import com.sydalia.oracle.tuner.parser.sqlmodel.Skip;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;

import com.sydalia.shared.util.logger.LogService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tuner's physical parse: Parser (no registry here, so its defaults apply) drives the Oracle
 * lexer/parser and hands back the sqlmodel tree and the formatter holding every token.
 */
public class ParserTest {

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	private static ParserObject statement(String sql) throws ParserException {
		return new Parser(sql).parseStatement().getParsedObject();
	}

	@Test
	public void parseStatementYieldsTheStatementModelAndItsTokens() throws Exception {
		Parser parser = new Parser("select /*+ FULL(e) */ e.ename from emp e where e.sal > :b1");
		Parser.ParserResult result = parser.parseStatement();
		assertTrue(result.getParsedObject() instanceof Select);
		assertNotNull(((Select) result.getParsedObject()).getSubQuery());
		assertSame(parser.getFormatData(), result.getFormatter());

		// a statement may open with a bracketed query and end with a semicolon
		assertTrue(statement("(select a from t1) union (select b from t2);") instanceof Select);
		// any other statement is kept as a skipped one, not refused
		assertTrue(statement("begin proc(:1); end;") instanceof Skip);
	}

	@Test
	public void hintsViewAndExpressionEntriesYieldTheirModels() throws Exception {
		// HintsFactory hands the text between "/*+" and "*/" to parseHints
		ParserObject hints = new Parser(" INDEX(e emp_idx) FULL(d) ", 10).parseHints().getParsedObject();
		assertTrue(hints instanceof Hints);
		assertEquals(2, ((Hints) hints).getHintsList().size());
		assertEquals("INDEX", ((Hint) ((Hints) hints).getHintsList().get(0)).getName().toUpperCase());

		// Expand parses a view's text as a query
		assertTrue(new Parser("select ename, sal from emp where deptno = 10").parseView().getParsedObject() instanceof SubQuery);

		// ParserManager.predicateParse parses a plan predicate as a condition
		assertTrue(new Parser("e.sal > 5 and e.ename like 'A%'").parseExpression().getParsedObject() instanceof Expression);
	}

	@Test
	public void everyEntryWrapsAParseFailureInParserException() {
		String[] messages = new String[4];
		String bad = "select from where";
		try { new Parser(bad).parseStatement(); } catch (ParserException e) { messages[0] = e.getMessage(); assertNotNull(e.getCause()); }
		try { new Parser("a = = b").parseExpression(); } catch (ParserException e) { messages[1] = e.getMessage(); assertNotNull(e.getCause()); }
		try { new Parser(bad).parseView(); } catch (ParserException e) { messages[2] = e.getMessage(); assertNotNull(e.getCause()); }
		try { new Parser("FULL(", 1).parseHints(); } catch (ParserException e) { messages[3] = e.getMessage(); assertNotNull(e.getCause()); }
		for (String m : messages) {
			assertNotNull("parse failure not reported", m);
			assertFalse(m, m.contains("Time-out"));
		}
		assertTrue(messages[2].contains("View Statement's text parse failed"));
		assertTrue(messages[3].contains("Hint Statement's text parse failed"));

		// trailing garbage after a complete statement is an error too, not silently dropped
		try {
			statement("select a from t where b = 1 garbage here");
			fail("text after the statement was accepted");
		} catch (ParserException expected) {
		}
	}
}
