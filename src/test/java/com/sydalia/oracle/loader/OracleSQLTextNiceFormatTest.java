package com.sydalia.oracle.loader;

import static org.junit.Assert.*;

import com.sydalia.shared.util.logger.LogService;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loader's "nice" SQL text formatter, which lays statement texts out through the tuner's
 * formatter before they are stored.
 */
public class OracleSQLTextNiceFormatTest {

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	@Test
	public void formatsCutsToTheSizeLimitAndDropsUnparsableTexts() {
		OracleSQLTextNiceFormat format = new OracleSQLTextNiceFormat();
		String sql = "select ename from emp where deptno = :1";
		String nice = "select ename \nfrom emp \nwhere deptno = :1";
		assertEquals(nice, format.format(sql, 0, "UTF-8"));
		assertEquals(nice.substring(0, 12), format.format(sql, 12, "UTF-8"));
		assertEquals(nice, format.format(sql, nice.length(), "UTF-8"));
		assertNull(format.format("select from where", 0, "UTF-8"));
	}
}
