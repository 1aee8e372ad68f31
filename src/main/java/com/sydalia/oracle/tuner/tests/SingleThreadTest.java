/*
 * Reads statements line by line from "sql_collected.txt" in UTF-8, optionally skipping leading
 * lines, and builds a StatementPhysical for each line. Each statement is then parsed or checked
 * according to the flags. Handled, failed and different counts are kept per instance and exposed
 * through getters, and each test() call opens its own reader. The parse and check setters keep
 * those flags from both being true, so the last enabling call wins.
 */
package com.sydalia.oracle.tuner.tests;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashSet;

public class SingleThreadTest implements Runnable
{
	private boolean m_printDifferentDetails = false;
	private boolean m_printDetails = false;
	private boolean m_parse        = false;
	private boolean m_check        = true;
	private int     m_skip         = 0;
	private int     m_amountLimit  = 0;
	private int     m_threadId     = 0;
	private boolean m_keepObjects  = false;

	/**
	 * Holds every StatementPhysical when keepObjects is set, keeping them reachable; created at
	 * the start of test().
	 */
	private HashSet m_hash      = null;
	private int     m_statements = 0;
	private int     m_failed     = 0;
	private int     m_different  = 0;

	
	/**
	 * The limit given here can be replaced by setLimit; 0 means no limit.
	 */
	public SingleThreadTest(int id, int numberOfStatementToParse) 
	{
		m_amountLimit = numberOfStatementToParse;
		m_threadId = id;
	}
	
	public int getStatements()
	{
		return m_statements;
	}

	public int getFailedStatements()
	{
		return m_failed;
	}

	public int getDifferentStatements()
	{
		return m_different;
	}

	public void setLimit(int limit) {
		m_amountLimit = limit;
	}

	public void setLinesToSkip(int skipLines) {
		m_skip = skipLines;
	}

	/**
	 * Turning check on turns parse off; turning it off leaves parse unchanged, so both can be
	 * false and each line is then only constructed.
	 */
	public void setCheckFlag(boolean check) {
		m_check = check;
		if (check) {
			m_parse = false;
		}
	}

	/**
	 * Parse mode also clears check and both detail flags, so a later setPrintDetailsFlag(true) is
	 * needed to see failing lines.
	 */
	public void setParseFlag(boolean parse) {
		m_parse = parse;
		if (parse) {
			m_check = false;
			m_printDetails = false;
			m_printDifferentDetails = false;
		}
	}

	public void setPrintDetailsFlag(boolean printDetails) {
		m_printDetails = printDetails;
	}

	public void setDifferentFlag(boolean printDifferentDetails) {
		m_printDifferentDetails = printDifferentDetails;
	}

	public void setKeepObjects(boolean keepObjects) {
		m_keepObjects = keepObjects;
	}

	public void test() throws Exception
	{
		FileInputStream in = new FileInputStream("sql_collected.txt");
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		LineNumberReader lineReader = new LineNumberReader( reader );

		String line;
		StatementPhysical statement;
		if (m_keepObjects) 
		{
			m_hash = new HashSet();
		}
		while ((line = lineReader.readLine()) != null) 
		{
			// Skipped lines are not counted and do not reach the limit; m_skip is consumed, so a
			// second test() on the same instance skips nothing.
			if (m_skip > 0) 
			{
				m_skip--;
				continue;
			}
			statement = new StatementPhysical(line);
			statement.setDetails(m_printDetails);
			statement.setDetailsDifferent(m_printDifferentDetails);
			try 
			{
				if (m_parse) 
				{
					statement.parse();
				}
				if (m_check) 
				{
					if (!statement.check())
						m_different++;
				}
			}
			catch (Exception e) 
			{
				// Counted whether parse or check threw; the line and trace are printed only with
				// details on.
				m_failed++;
				if (m_printDetails) 
				{
					System.out.println(line);
					e.printStackTrace();
				}
			}
			if (m_keepObjects)
							m_hash.add(statement);
			m_statements++;
			// Checked after counting, so a limit of 3 stops after exactly three handled lines.
			if ( (m_amountLimit != 0) && (m_statements >= m_amountLimit) ) break;
		}
	}
	

	/**
	 * Catches any Exception from test, so a missing input file ends the thread with a stack trace;
	 * the counters keep whatever they reached.
	 */
	@Override
	public void run() {
		System.out.println("Starting test No. " + m_threadId);
		try {
			this.test();
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Finished ID: " + m_threadId + '.');
	}

}
