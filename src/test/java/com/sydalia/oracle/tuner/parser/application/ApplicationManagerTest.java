package com.sydalia.oracle.tuner.parser.application;

import static org.junit.Assert.*;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.entities.SingleStatementInformation;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleTable;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.ParserManager;
import com.sydalia.oracle.tuner.parser.application.bindtab.BindTabBuilder;
import com.sydalia.oracle.tuner.parser.application.bindtab.BindTabLine;
import com.sydalia.oracle.tuner.parser.application.hintab.HinTabBuilder;
import com.sydalia.oracle.tuner.parser.application.hintab.HinTabLine;
import com.sydalia.oracle.tuner.parser.application.predtab.PredTabLine;
import com.sydalia.oracle.tuner.parser.application.predtab.regular.PredTabBuilder;
import com.sydalia.oracle.tuner.parser.application.predtab.regular.PredTabColumnLine;
import com.sydalia.oracle.tuner.parser.application.refertab.ReferTabBuilder;
import com.sydalia.oracle.tuner.parser.application.refertab.ReferTabColumnLine;
import com.sydalia.oracle.tuner.parser.application.refertab.ReferTabLine;
import com.sydalia.shared.util.logger.LogService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The PW tab lines (bind, hint, predicate and reference tables) that the tuner builds from a
 * parsed statement, through ApplicationManager's build step as ParserManager.parse uses it.
 */
public class ApplicationManagerTest {

	private static final String SQL = "select /*+ INDEX(e emp_idx) FULL(d) */ e.ename, d.dname from emp e, dept d "
			+ "where e.deptno = d.deptno(+) and e.sal > :b1 order by e.ename";

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	/** parses SQL over an in-memory dictionary; without a connection manager nothing is stored */
	private static ParserManager parsed(String sql) throws ParserException {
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
		ParserManager manager = new ParserManager(sql, holder, null);
		manager.parse();
		return manager;
	}

	@Test
	public void bindTabLinesNameTheBindAndTheColumnItMeets() throws Exception {
		ParserManager manager = parsed(SQL);
		Collection lines = ApplicationManager.buildApplicationInformation(BindTabBuilder.class, manager.getBindVars());
		assertNotNull("bind tab build failed", lines);
		assertEquals(1, lines.size());
		BindTabLine line = (BindTabLine) lines.iterator().next();
		assertEquals(":b1", line.getBindName());
		assertEquals(SQL.indexOf(":b1") + 1, line.getBindPosition());
		assertEquals(1, line.getBindSequence());
		assertEquals(3, line.getBindLength());
		assertEquals("SAL", line.getOtherName());
		assertEquals("SCOTT", line.getOtherSchemaName());
	}

	@Test
	public void hinTabLinesCarryHintTypeTableAndIndex() throws Exception {
		ParserManager manager = parsed(SQL);
		Collection lines = ApplicationManager.buildApplicationInformation(HinTabBuilder.class, manager.getHints());
		assertNotNull("hint tab build failed", lines);
		TreeMap<String, HinTabLine> byType = new TreeMap<String, HinTabLine>();
		for (Object o : lines) {
			byType.put(((HinTabLine) o).getHintType(), (HinTabLine) o);
		}
		assertEquals("[FT, IX]", byType.keySet().toString());
		HinTabLine index = byType.get("IX");
		assertEquals("SCOTT.EMP", index.getTableOwner() + "." + index.getTableName());
		assertEquals(1, index.getTableNumber());
		assertEquals("EMP_IDX", index.getIndexName());
		assertEquals(1, index.getIndexNumber());
		HinTabLine full = byType.get("FT");
		assertEquals("SCOTT.DEPT", full.getTableOwner() + "." + full.getTableName());
		assertEquals(2, full.getTableNumber());
		assertEquals(1, full.getSubqueryNumber());

		// PARALLEL's degree follows the table, with or without a comma; DEFAULT gives 0
		lines = ApplicationManager.buildApplicationInformation(HinTabBuilder.class, parsed(
				"select /*+ PARALLEL(e, 4) PARALLEL(d 8) PARALLEL(d DEFAULT) */ e.ename from emp e, dept d").getHints());
		assertNotNull("hint tab build failed", lines);
		TreeMap<Integer, String> degrees = new TreeMap<Integer, String>();
		for (Object o : lines) {
			HinTabLine line = (HinTabLine) o;
			degrees.put(line.getParallelDegree(), line.getTableName());
		}
		assertEquals("{0=DEPT, 4=EMP, 8=DEPT}", degrees.toString());
	}

	@Test
	public void predTabMarksTheOuterJoinSidesAndClauses() throws Exception {
		ParserManager manager = parsed(SQL);
		Vector<Set> sources = new Vector<Set>();
		sources.add(manager.getTables());
		sources.add(manager.getViews());
		sources.add(manager.getInlineViews());
		sources.add(manager.getWithRepresentors());
		Set<Vector<Set>> source = new HashSet<Vector<Set>>();
		source.add(sources);
		Collection lines = ApplicationManager.buildApplicationInformation(PredTabBuilder.class, source);
		assertNotNull("pred tab build failed", lines);

		TreeMap<String, String> columns = new TreeMap<String, String>();
		for (Object o : lines) {
			if (o instanceof PredTabColumnLine) {
				PredTabLine c = (PredTabLine) o;
				columns.put(c.getTableName() + "." + c.getColumnName() + "#" + c.getColumnInstance(),
						c.getOperator() + " " + c.getPredicateType() + " join " + c.getJoinSide() + c.getJoinNumber()
						+ " select " + c.getSelectClause() + " order " + c.getOrderClause() + " idx " + c.getIndexable());
			}
		}
		// e.deptno = d.deptno(+): a column join, EMP on the left, DEPT on the right
		assertEquals("1 cname join L1 select N order N idx Y", columns.get("EMP.DEPTNO#1"));
		assertEquals("1 cname join R1 select N order N idx Y", columns.get("DEPT.DEPTNO#1"));
		assertEquals("2 host join N0 select N order N idx Y", columns.get("EMP.SAL#1"));
		assertEquals("0 other join N0 select Y order N idx X", columns.get("EMP.ENAME#1"));
		assertEquals("0 other join N0 select N order Y idx X", columns.get("EMP.ENAME#2"));
		assertEquals("0 other join N0 select Y order N idx X", columns.get("DEPT.DNAME#1"));
		assertEquals(6, columns.size());
	}

	@Test
	public void referTabSumsUpEachColumnsUsage() throws Exception {
		ParserManager manager = parsed(SQL);
		Collection lines = ApplicationManager.buildApplicationInformation(ReferTabBuilder.class, manager.getTables());
		assertNotNull("refer tab build failed", lines);
		TreeMap<String, ReferTabLine> columns = new TreeMap<String, ReferTabLine>();
		int tableLines = 0;
		for (Object o : lines) {
			ReferTabLine line = (ReferTabLine) o;
			if (o instanceof ReferTabColumnLine) {
				columns.put(line.getTableName() + "." + line.getColumnName(), line);
			} else {
				tableLines++;
			}
		}
		assertEquals(2, tableLines);
		assertEquals("[DEPT.DEPTNO, DEPT.DNAME, EMP.DEPTNO, EMP.ENAME, EMP.SAL]", columns.keySet().toString());
		// ENAME is selected and ordered by (first ORDER BY position), never in a predicate
		ReferTabLine ename = columns.get("EMP.ENAME");
		assertEquals("10000010", ename.getUsages());
		assertEquals(1, ename.getOrderByPosition());
		assertEquals("X", ename.getIndexables());
		// SAL meets a bind with ">"
		assertEquals("01000000", columns.get("EMP.SAL").getUsages());
		assertEquals("0100000000", columns.get("EMP.SAL").getOperators());
		assertEquals("host", columns.get("EMP.SAL").getPredicates());
		assertEquals("cname", columns.get("DEPT.DEPTNO").getPredicates());
	}

	@Test
	public void referTabSummaryIsOtherOnceASecondOperatorMeetsTheColumn() throws Exception {
		ParserManager manager = parsed("select ename from emp where sal > 5 and sal < 10");
		Collection lines = ApplicationManager.buildApplicationInformation(ReferTabBuilder.class, manager.getTables());
		for (Object o : lines) {
			if (o instanceof ReferTabColumnLine && "SAL".equals(((ReferTabLine) o).getColumnName())) {
				assertEquals("0110000000", ((ReferTabLine) o).getOperators());
				assertEquals("other", ((ReferTabLine) o).getPredicates());
				return;
			}
		}
		fail("no line for SAL");
	}
}
