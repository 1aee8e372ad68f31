package com.sydalia.oracle.tuner.parser;

import static org.junit.Assert.*;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.entities.SingleStatementInformation;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleTable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultBindVariable;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ResultHint;
import com.sydalia.oracle.tuner.parser.logic.result.ResultTable;
import com.sydalia.oracle.tuner.parser.logic.structures.Constants;
import com.sydalia.shared.util.logger.LogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tuner's parse of one statement: ParserManager runs the physical parse and the logic phase
 * over an in-memory dictionary (SCOTT.EMP, SCOTT.DEPT). Without a connection manager the PW
 * writes fail and are only logged, so the collected results can be read back.
 */
public class ParserManagerTest {

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	private static DictionaryHolder scottDictionary() {
		PreParseInformation info = new PreParseInformation(null);
		OracleTable emp = new OracleTable(1, "EMP", "SCOTT");
		emp.addColumn("ENAME", 1, 10, 0, true, 1);
		emp.addColumn("DEPTNO", 2, 2, 0, true, 2);
		emp.addColumn("SAL", 2, 7, 2, true, 3);
		OracleTable dept = new OracleTable(2, "DEPT", "SCOTT");
		dept.addColumn("DEPTNO", 2, 2, 0, false, 1);
		dept.addColumn("DNAME", 1, 14, 0, true, 2);
		info.addObject(emp);
		info.addObject(dept);
		DictionaryHolder holder = new DictionaryHolder(new SingleStatementInformation("SCOTT", 1, 7, 1, 'S'), info);
		holder.avoidRefresh();
		return holder;
	}

	private static ParserManager parsed(String sql) throws ParserException {
		ParserManager manager = new ParserManager(sql, scottDictionary(), null);
		manager.parse();
		return manager;
	}

	/** owner.name of the FROM tables (hint tables left out), in text order */
	private static List<String> fromTables(ParserManager manager) {
		List<String> names = new ArrayList<String>();
		for (Object o : manager.getTables()) {
			ResultTable table = (ResultTable) o;
			if (!table.isHintTable()) {
				names.add(table.getTableOwner() + "." + table.getTableName() + "#" + table.getSequence());
			}
		}
		return names;
	}

	@Test
	public void parseCollectsTablesBindsHintsAndFormattedText() throws Exception {
		ParserManager manager = parsed(
				"select /*+ INDEX(e emp_idx) */ e.ename, d.dname from emp e, dept d where e.deptno = d.deptno and e.sal > :b1");

		assertEquals(Constants.STATEMENT_TYPE_SELECT, manager.getGeneralInformation().getStatementType());
		assertEquals("select /*+ INDEX(e emp_idx) */ e.ename,\n      d.dname \nfrom emp e,\n      dept d \n"
				+ "where e.deptno = d.deptno and\n      e.sal > :b1",
				manager.getGeneralInformation().getExpandedText());

		// unqualified tables take the parsing schema
		assertEquals("[SCOTT.EMP#1, SCOTT.DEPT#2]", fromTables(manager).toString());

		assertEquals(1, manager.getBindVars().size());
		ResultBindVariable bind = (ResultBindVariable) manager.getBindVars().iterator().next();
		assertEquals(":b1", bind.getName());
		assertEquals(1, bind.getBindSequence());
		assertEquals("SAL", bind.getOtherName());
		assertTrue(bind.isInPredicate());

		assertEquals(1, manager.getHints().size());
		ResultHint hint = (ResultHint) manager.getHints().first();
		assertEquals("INDEX", hint.getHintType());
		assertTrue(hint.hasTables());
		assertTrue(hint.hasIndexes());
	}

	@Test
	public void predicateParseReadsAPlanPredicate() throws Exception {
		ParserManager manager = new ParserManager("sal > 5 and deptno = :b and ename like 'A%'", scottDictionary(), null);
		Map<String, String> found = new HashMap<String, String>();
		for (ResultColumn column : manager.predicateParse()) {
			found.put(column.getName(), column.getOperator() + "/" + column.getOtherPredicatType());
		}
		assertEquals(Constants.OPERATOR_GT_VAL + "/" + Constants.PREDICATE_TYPE_CONST_VAL, found.get("SAL"));
		assertEquals(Constants.OPERATOR_EQ_VAL + "/" + Constants.PREDICATE_TYPE_HOST_VAL, found.get("DEPTNO"));
		assertEquals(Constants.OPERATOR_LK_VAL + "/" + Constants.PREDICATE_TYPE_CONST_VAL, found.get("ENAME"));
		assertEquals(3, found.size());
	}

	@Test
	public void statementKindsSubQueriesAndSetOperatorsReachTheResult() throws Exception {
		ParserManager manager = parsed("select e.ename from emp e where e.deptno in "
				+ "(select d.deptno from dept d where d.dname = :n) union all select ename from emp where sal > :1");
		// every query block of the set operation and of the sub-query gives its own table entry
		assertEquals("[SCOTT.EMP#1, SCOTT.DEPT#2, SCOTT.EMP#3]", fromTables(manager).toString());
		assertEquals(2, manager.getBindVars().size());
		assertTrue(manager.getGeneralInformation().getExpandedText().contains("\nunion all\n"));

		assertEquals(Constants.STATEMENT_TYPE_INSERT,
				parsed("insert into emp (ename, sal) values (:1, :2)").getGeneralInformation().getStatementType());
		assertEquals(Constants.STATEMENT_TYPE_UPDATE,
				parsed("update emp set sal = :s where ename = :n").getGeneralInformation().getStatementType());
		assertEquals(Constants.STATEMENT_TYPE_DELETE,
				parsed("delete from dept where deptno = 10").getGeneralInformation().getStatementType());
	}

	@Test
	public void onlyWellFormedHintCommentsBecomeHints() throws Exception {
		// a "--+" line comment carries hints as well; offsets count from 1
		ParserManager manager = parsed("select --+ FULL(e) INDEX(d dept_pk)\n e.ename from emp e, dept d\n where e.deptno = d.deptno");
		List<String> hints = new ArrayList<String>();
		for (Object o : manager.getHints()) {
			ResultHint hint = (ResultHint) o;
			hints.add(hint.getHintType() + "@" + hint.getOffset());
		}
		assertEquals("[FULL@12, INDEX@20]", hints.toString());

		// a plain comment is no hint, and a hint comment that does not parse is dropped while the
		// statement itself still parses
		assertEquals(0, parsed("select /* FULL(e) */ e.ename from emp e").getHints().size());
		manager = parsed("select /*+ bogus hint text ((( */ e.ename from emp e");
		assertEquals(0, manager.getHints().size());
		assertEquals("[SCOTT.EMP#1]", fromTables(manager).toString());
	}

	@Test
	public void aParseFailureReachesTheCallerAsParserException() {
		try {
			parsed("select ename from emp where");
			fail("bad statement accepted");
		} catch (ParserException expected) {
			assertTrue(expected.getMessage().contains("Statement's text parse failed"));
		}
		try {
			new ParserManager("sal > > 5", scottDictionary(), null).predicateParse();
			fail("bad predicate accepted");
		} catch (ParserException expected) {
		}
	}
}
