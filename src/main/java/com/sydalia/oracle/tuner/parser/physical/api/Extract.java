/*
 * Pulls SQL statements out of a text stream by trying a full statement parse at each letter in the
 * text and keeping the text the parse covered. The constructor reads the whole stream, then
 * alternates between findDml, which finds where the next attempt starts, and parseText, which
 * returns the matched statement text or null. The results go into a HashSet, so repeated statement
 * texts are kept once and the set has no order.
 */
package com.sydalia.oracle.tuner.parser.physical.api;

import com.sydalia.oracle.tuner.parser.logic.scanners.extractScanners.ScannerGetLastOffset;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;

public class Extract {
	private HashSet m_statements = new HashSet();

	public static void main(String[] args) throws Exception {
		System.out.println("starting");

		String fileName = args[0];
		// The file name comes from the first command-line argument, and the whole extraction runs
		// inside the constructor before any statement is printed.
		Iterator statments = new Extract(new FileInputStream(fileName)).getStatements().iterator();
		while (statments.hasNext()) {
			String statement = (String) statments.next();
			System.out.println("\n================  sql found ================\n" + statement);
		}

		System.out.println("done");

	}

	public Extract(InputStream in) throws Exception {
		String text = new EnhancedInputStream(in).loadToString();
		int startPos = 0;

		while (true) {

			String current = text.substring(startPos);
			// When no letter is left, findDml returns text.length(), which ends the loop and the
			// constructor.
			int dmlPos = findDml(text, startPos);
			if (dmlPos >= text.length()) { return; }

			current = text.substring(dmlPos);
			String result = parseText(current);
			// A failed parse moves the search start on by one character. A successful one jumps
			// past the matched text, so the next search begins after that statement.
			if (result == null) {
				startPos++;
			} else {
				m_statements.add(result);
				startPos = dmlPos + result.length();
			}
		}
	}

	private static int findDml(String sql, int startPoint) {
		int dmlPos = startPoint;
		int maxPosition = sql.length();
		for (; dmlPos < maxPosition; dmlPos++) {
			char currentChar = sql.charAt(dmlPos);
			// Only letters can start an attempt, so whitespace, digits and punctuation are
			// skipped.
			if (dmlPos < maxPosition && Character.isLetter(currentChar)) {
				break;
			}
		}
		return dmlPos;
	}

	public HashSet getStatements() throws Exception {
		return m_statements;
	}

	private static String parseText(String sql) throws Exception {

		ScannerGetLastOffset getLast = null;
		TokensFormatter formatter;
		try {
			// Parser(String) numbers offsets from 1, and any parse or scan exception makes this
			// attempt return null.
			Parser parser = new Parser(sql);
			ParserObject statement = parser.parseStatement().getParsedObject();

			formatter = parser.getFormatData();

			ModelScan scan = new ModelScan();
			getLast = new ScannerGetLastOffset();
			scan.addStartScanner(getLast);
			scan.scan(statement);

		} catch (Exception e) {
			return null;
		}

		// having this last offset - _reformat_ from the zero offset up to this length
		int lastPos = getLast.getLast().getOffset() - 1;

		ModelScan scan = new ModelScan();
		// Text collection is switched on without offset recalculation. Scanning only the last node
		// then feeds that node's format actions into the formatter, and reformat(0, 0) turns them
		// into text. For example, a last node at offset 15 gives lastPos 14, and a reformatted
		// length of 5 makes the statement sql.substring(0, 19).
		scan.setTextOptions(formatter, true, false);
		scan.scan(getLast.getLast());

		// The end is the last node's offset plus the length of the reformatted text, which covers
		// the whole token list, so it is capped at the end of the text the statement was parsed to.
		lastPos += formatter.reformat(0, 0).length();

		return sql.substring(0, Math.min(lastPos, sql.length()));
	}

}
