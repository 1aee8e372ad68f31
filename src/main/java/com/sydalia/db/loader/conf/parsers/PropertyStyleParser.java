/*
 * Reads one record per parse call from name=value lines, ending at a line equal to the configured
 * delimiter, and puts each pair into the caller's map. Lines starting with the comment prefix are
 * ignored, and the literal NULL_VALUE stores a null. Names listed as many-line-value keep
 * collecting the following lines until their own delimiter line. After a bad line the reader is
 * moved past the next record delimiter, so the next call starts on a fresh record.
 */
package com.sydalia.db.loader.conf.parsers;

import com.sydalia.db.loader.LoaderConstants;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PropertyStyleParser implements Parser {

	private final static String FAIL_PARSE_RECORD_MSG = "5500518";
	private final static String NULL_VALUE = "NULL_VALUE";

	String comment = null;
	String recordDelimeter = null;
	/**
	 * Maps each many-line parameter name to its index in multiLineParamDelimeters. Both stay null
	 * when none are configured.
	 */
	Map multiLineParamNames = null;
	String[] multiLineParamDelimeters = null;

	public PropertyStyleParser(Element params) throws IllegalAccessException {
		recordDelimeter = XMLUtils.getChildText(params, "delimiter", false, true);
		comment = XMLUtils.getChildText(params, "comment", false, false);

		List multiLineParams = params.getChildren("many-line-value");
		if (multiLineParams.size() > 0) {
			multiLineParamNames = new HashMap();
			multiLineParamDelimeters = new String[multiLineParams.size()];
			for (int i = 0; i < multiLineParams.size(); i++) {
				Element mlDef = (Element) multiLineParams.get(i);
				multiLineParamNames.put(XMLUtils.getAttribute(mlDef,
						"name", false, true), new Integer(i));
				multiLineParamDelimeters[i] = XMLUtils.getAttribute(mlDef,
						"delimiter", false, true);
			}
		}
	}

	public int parse(BufferedReader inReader, Map parsedRecord, Logger log)
			throws IOException {
		boolean inRecord = false;
		int eqInx;
		String multiLineDelimeter = null;
		String name = null;
		String value = null;

		String line = inReader.readLine();
		while (line != null) {
			// Inside a many-line value every line, even the record delimiter, is content until the
			// value's own delimiter line. For example, sql=select *, then from t, then that
			// delimiter gives select * + END_OF_LINE + from t.
			if (multiLineDelimeter != null) {
				if (line.equals(multiLineDelimeter)) {
					try {
						parsedRecord.put(name, value);
						multiLineDelimeter = null;
					} catch (Exception e) {
						log.config(FAIL_PARSE_RECORD_MSG, null,
								new Object[] { e.getMessage() }, e);
						return (skipToEndOfRecord(inReader)) ? Parser.INCORRECT_FORMAT
								: Parser.INCORRECT_FORMAT_EOF;
					}
				} else
					value += LoaderConstants.END_OF_LINE + line;
			} else {
				// A delimiter line ends the record; one seen before any pair still yields SUCCESS
				// with nothing added.
				if (line.equals(recordDelimeter))
					return Parser.SUCCESS;

				if ((comment == null) || (!line.startsWith(comment))) {
					inRecord = true;
					eqInx = line.indexOf('=');
					if (eqInx == -1) {
						log.config(FAIL_PARSE_RECORD_MSG, null,
								new Object[] { "incorrect format" });
						return (skipToEndOfRecord(inReader)) ? Parser.INCORRECT_FORMAT
								: Parser.INCORRECT_FORMAT_EOF;
					}

					name = line.substring(0, eqInx);
					value = line.substring(eqInx + 1);
					if (value.equals(NULL_VALUE))
						value = null;

					// A many-line pair is stored only when its delimiter arrives, so a value cut
					// short by end of input is never put.
					if ((multiLineParamNames != null)
							&& (multiLineParamNames.containsKey(name)))
						multiLineDelimeter = multiLineParamDelimeters[((Integer) multiLineParamNames
								.get(name)).intValue()];
					else {
						try {
							parsedRecord.put(name, value);
						} catch (Exception e) {
							log.config(FAIL_PARSE_RECORD_MSG, null,
									new Object[] { e.getMessage() }, e);
							return (skipToEndOfRecord(inReader)) ? Parser.INCORRECT_FORMAT
									: Parser.INCORRECT_FORMAT_EOF;
						}
					}
				}
			}
			line = inReader.readLine();
		}
		// At end of input the result is EOF when only comment lines or nothing were read, and
		// INCORRECT_FORMAT_EOF when a record was left unterminated.
		return (inRecord) ? Parser.INCORRECT_FORMAT_EOF : Parser.EOF;
	}

	/**
	 * Discards lines up to and including the next record delimiter. It returns false when input
	 * ends first, which callers turn into INCORRECT_FORMAT_EOF.
	 */
	private boolean skipToEndOfRecord(BufferedReader inReader) throws IOException {
		String line = inReader.readLine();
		while (line != null) {
			if (line.equals(recordDelimeter))
				return true;
			line = inReader.readLine();
		}
		return false;
	}

	public static void main(String args[]) {
		try {
			FileInputStream xmlFile = new FileInputStream("test.xml");
			Element root = new SAXBuilder().build(xmlFile).getRootElement();

			Map record = new HashMap();

			FileNameParser fp = new FileNameParser(root);
			fp.parse(new BufferedReader(new StringReader(
					"pw_perf_2006_02_26_12_00_00_1575745.prepared_ok")),
					record, null);

			System.exit(0);

			PropertyStyleParser parser = new PropertyStyleParser(root);

			FileInputStream fis = new FileInputStream("test.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					fis));

			int rc = 0;
			// SUCCESS and INCORRECT_FORMAT both leave more input to read, so only the two
			// end-of-input codes stop the loop.
			while ((rc != Parser.EOF) && (rc != Parser.INCORRECT_FORMAT_EOF)) {
				rc = parser.parse(reader, record, null);
				System.out.println("rc = " + rc);
			}

		} catch (java.lang.Exception oe) {
			oe.printStackTrace();

		}
	}
}
