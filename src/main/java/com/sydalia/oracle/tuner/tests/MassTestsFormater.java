/*
 * Runs the formatter over the statements of a fixed file, up to the limit from the XML test
 * configuration. For each statement it prints the original and formatted text, or a failure notice
 * when the formatter reports the last format failed. Every statement's formatter output is then
 * passed through Formatter.doUnformat and printed. One Formatter instance is reused, so
 * isLastFormatOk must be read right after each doFormat. Totals and a success percentage end the
 * output.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.parserServices.formatter.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class MassTestsFormater {
	/**
	 * Single line between sections of one statement's output; the doubled form separates
	 * statements.
	 */
	static final String seperator = "---------------------";
	static final String dSeperator = "=====================";

	public static void main(String[] args) throws Exception {
		String configFileName = "products\\oracle\\bin\\test_configuration.xml";
		boolean printToFile = false;
		String formatResultsFileName = "";
		int limitedNumOfStatement = 0;
		try {
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new File(configFileName));
			Element rootElement = doc.getRootElement();
			limitedNumOfStatement = Integer.parseInt(rootElement
					.getChildText("limited-num-of-statements"));
			if (rootElement.getChildText("print-to-file").equalsIgnoreCase("Y")) {
				printToFile = true;
			}
			formatResultsFileName = rootElement
					.getChildText("result-format-file-name");
		} catch (JDOMException exp) {
			System.out.println("'" + configFileName + "' is NOT well-formed.\n"
					+ exp.toString());
		} catch (Exception exp) {
			System.err.println(exp.toString());
		}

		System.out.println("Starting...");
		PrintStream out;
		if (printToFile) {
			out = new PrintStream(new FileOutputStream(formatResultsFileName));
		} else {
			out = System.out;
		}
		out.println("__________________________________________________");
		out.println();

		StatementsInputStream statementsFile = new StatementsInputStream(
				"C:\\A_Parser\\tools\\Examples\\parser_statements6.txt");

		statementsFile.setLimit(100000);
		statementsFile.setSkip(0);

		String line;
		int count = 0;
		int failed = 0;
		// Shared across iterations; its success flag reflects only the latest doFormat.
		Formatter statement = new Formatter();

		while ((line = statementsFile.getStatement()) != null) {
			if (count >= limitedNumOfStatement) {
				break;
			}

			String formatStatement = statement.doFormat(line);

			// Incremented before the success check, so failed statements count toward the total.
			count++;
			out.println("Statement no:" + count);
			out.println(seperator);
			if (statement.isLastFormatOk()) {
				out.println(line);

				out.println();
				out.println("Format text:");
				out.println(seperator);
				out.println(formatStatement);
				out.println();
			} else {
				failed++;
				out.println();
				out.println("Format failed for the statement:");
				out.println(seperator);
				out.println(line);
				out.println();
			}
			out.println("Unformat text:");
			out.println(seperator);
			// Unformatting runs even after a failed format, on whatever doFormat returned.
			String unformatStatement = Formatter.doUnformat(formatStatement);
			out.println(unformatStatement);
			out.println(dSeperator);
		}
		int success = count - failed;
		out.println("checked   " + count);
		out.println("failed    " + failed);
		out.println("success " + success);
		if (count > 0) {
			// For example 3 of 4 succeeded gives 300/4 = 75.
			out.println("success (%)" + (success * 100) / count);
		}
		System.out.println();
		out.println();
		if (printToFile) {
			out.close();
		}
		System.out.println("End !");
		System.out.println("__________________________________________________");
	}
}
