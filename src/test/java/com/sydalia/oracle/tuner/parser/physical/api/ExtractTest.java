package com.sydalia.oracle.tuner.parser.physical.api;

import static org.junit.Assert.*;

import com.sydalia.shared.util.logger.LogService;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Extract splits a text into the SQL statements it holds.
 */
public class ExtractTest {

	@BeforeClass
	public static void quietLoggers() {
		LogService.loggerMode = LogService.JUNIT_MODE;
	}

	@Test
	public void aStatementEndingAtTheEndOfTheTextIsExtracted() throws Exception {
		Extract extract = new Extract(new ByteArrayInputStream("select ename from emp".getBytes()));
		assertEquals(Collections.singleton("select ename from emp"), extract.getStatements());
	}
}
