/*
 * Produces Java source text for loader classes from table definitions parsed out of DDML XML
 * files: one class per STS table whose source is null or empty, and one per dimension table. The
 * static entry points, main and both generate methods, obtain a Tables set. They then pass each
 * table to an StsTablesLoadClassesGenerator or DimensionTablesLoadClassesGenerator through
 * generateJavaClass, either with writeFile true or collecting the returned text with it false. The
 * protected helpers assemble source by appending to the per-instance javaSrcText or to a given
 * StringBuffer. The static m_outputRootDir is shared by all generators and is set by main and the
 * file-based generate before any class is produced.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public abstract class LoadClassesGenerator {
	protected static final String NEW_LINE = "\n";
	protected static final String TAB = "\t";
	/**
	 * Relative directory path built with the platform separator, so it starts and ends with a
	 * separator on every platform.
	 */
	protected static final String JAVA_PACKAGE = File.separator + "com" + File.separator + "precise" + File.separator
			+ "shared" + File.separator + "dbms" + File.separator + "nrt" + File.separator + "loader" + File.separator;
	/**
	 * Static, so one value is shared by every generator. main and the file-based generate
	 * overwrite it before generating.
	 */
	protected static String m_outputRootDir = "output";
	/**
	 * Holds the source of the class being generated. Every write helper appends to it by string
	 * concatenation.
	 */
	protected String javaSrcText = "";
	protected String tableConcatenationStr; // The string used to generate the hash value

	protected abstract void writeClassDataMembers(Table stsTab);
	protected abstract void writeImports();

	/**
	 * The file-based entry points pass writeFile true, while generate(String, Tables) passes false
	 * and collects the returned string instead.
	 */
	protected abstract String generateJavaClass(Table stsTab, String dbmsType, boolean writeFile)
	throws PssInternalException;

	/**
	 * Generate java classes
	 * @return 0: Success; <>0: Failure (i.e -1)
	 */	
	public static int generate(String dbType, String dbVersion, String inFileName, String outputRootDir) {
		// Returns -1 on any exception, including when no input file name matches, because
		// generateTablesFromDdmlFiles then returns null and tabs.getStsTables fails.
		String dbmsType = dbType;
		String version = dbVersion;
		String inputFiles = inFileName;
		m_outputRootDir = outputRootDir;

		try {
			// Generate all tables for the specified DBMS
			Tables tabs = generateTablesFromDdmlFiles(dbmsType, version, inputFiles);
			// Generate java classes for STS tables without a source
			ArrayList<StsTable> stsTables = tabs.getStsTables();
			StsTablesLoadClassesGenerator stsGenerator = new StsTablesLoadClassesGenerator(tabs);
			for (Table stsTab : stsTables) {
				// STS tables with a non-empty source are skipped, so only those without a source
				// get a loader class.
				if (stsTab.getSource() == null || stsTab.getSource().equals("")) {
					stsGenerator.generateJavaClass(stsTab, dbmsType, true);
				}
			}
			// Generate java classes for dimension tables
			ArrayList<Table> dimTables = tabs.getDimensionTables();
			DimensionTablesLoadClassesGenerator dimGenerator = new DimensionTablesLoadClassesGenerator();
			for (Table dimTab : dimTables) {
				dimGenerator.generateJavaClass(dimTab, dbmsType, true);
			}
		} catch (Exception e) {
			System.out.println("Error...");
			e.printStackTrace();
			return -1;
		}

		return 0;
	}


	/**
	 * Generate java classes and return the java source code
	 * @return String -- the java source code.
	 */	
	public static String generate(String dbType, Tables tabs) {
		// Works on an already built Tables set and never touches m_outputRootDir. Each generated
		// class is wrapped in start and end banner comments naming its table.
		String dbmsType = dbType;
		StringBuffer outputStr = new StringBuffer();

		try {
			// Generate java classes for STS tables without a source
			ArrayList<StsTable> stsTables = tabs.getStsTables();
			StsTablesLoadClassesGenerator stsGenerator = new StsTablesLoadClassesGenerator(tabs);
			for (Table stsTab : stsTables) {
				if (stsTab.getSource() == null || stsTab.getSource().equals("")) {
					outputStr.append("\n/******\n* Start of auto-generated java source file for table: " + stsTab.getName() + "\n******/\n");
					outputStr.append(stsGenerator.generateJavaClass(stsTab, dbmsType, false));
					outputStr.append("\n/******\n* End of auto-generated java source file. \n*******\n");
				}
			}
			// Generate java classes for dimension tables
			ArrayList<Table> dimTables = tabs.getDimensionTables();
			DimensionTablesLoadClassesGenerator dimGenerator = new DimensionTablesLoadClassesGenerator();
			for (Table dimTab : dimTables) {
				outputStr.append("\n/******\n* Start of auto-generated java source file for table: " + dimTab.getName() + "\n******/\n");
				outputStr.append(dimGenerator.generateJavaClass(dimTab, dbmsType, false));
				outputStr.append("\n/******\n* End of auto-generated java source file. \n*******\n");
			}
		} catch (Exception e) {
			// On failure the text gathered so far is still returned, so callers receive partial
			// output rather than an error.
			System.out.println("Error...");
			e.printStackTrace();
		}

		return outputStr.toString();
	}




	protected void writeClassClosure() {
		writeLine();
		writeLine("}");
		writeLine();
	}

	/**
	 * Writes methods in a fixed order: private, then protected, then public. Each step is an empty
	 * hook unless a subclass overrides it.
	 */
	protected void writeClassMethods(ArrayList<Column> sortedColumns, Table stsTab) {
		writeClassPrivateMethods(stsTab);
		writeClassProtectedMethods();
		writeClassPublicMethods(sortedColumns, stsTab);
	}

	protected void writeClassPublicMethods(ArrayList<Column> sortedColumns, Table stsTab) {}

	protected void writeClassProtectedMethods() {}

	protected void writeClassPrivateMethods(Table stsTab) {}

	protected void writePackage(String productCode) {
		writeLine("package com.sydalia.shared.dbms.nrt.loader." + productCode + ";");
		writeLine();
	}

	/**
	 * The class name joins the table name and hash, so table "EVENTS" with hash "123" gives
	 * "public class EVENTS_123 implements LoadClassInterface".
	 */
	protected void writeClassSignature(String tableName, String tableHashValueStr) {
		// Currently all temp load classes implement the same interface.
		// Thus we assume tempLoadInterfaceName is as "LoadClassInterface"
		writeLine("public class " + tableName + "_" + tableHashValueStr + " implements LoadClassInterface");
		writeLine("{");
		writeLine();
	}

	protected void writeComment() {
		//write comment
		writeLine("/**");
		writeLine("* <p>This class is an auto-generated class.</p>");
		writeLine("* <p>Class Hash value based on this string:");
		// tableConcatenationStr should be set first; if it is still null, the literal text "null"
		// is written.
		writeLine("* " + tableConcatenationStr + "</p>");
		writeLine("*");
		writeLine("* <p>Copyright (c) 2010</p>");
		writeLine("* <p>Company: Acme Widgets LLC</p>");
		writeLine("* */");
		writeLine();
	}

	protected void write(String text) {
		javaSrcText = javaSrcText + text;
	}

	protected void writeLine(String text) {
		javaSrcText = javaSrcText + text + NEW_LINE;
	}

	/**
	 * Removes only the last comma in javaSrcText and puts replaceStr in its place, keeping what
	 * follows, so "(a,b," plus a newline with ")" becomes "(a,b)" plus the newline. With no comma,
	 * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	protected void replaceLastCommaWith(String replaceStr) {
		String firstPart = javaSrcText.substring(0, javaSrcText.lastIndexOf(","));
		String secondPart = javaSrcText.substring(javaSrcText.lastIndexOf(",") + 1, javaSrcText.length());

		javaSrcText =  firstPart + replaceStr + secondPart;
	}

	/**
	 * Performs the same splice on a buffer, but leaves the passed buffer unchanged. The result is
	 * a new StringBuffer the caller must keep.
	 */
	protected StringBuffer replaceLastCommaWith(String replaceStr, StringBuffer sqlInsertTextBuf) {
		String firstPart = sqlInsertTextBuf.substring(0, sqlInsertTextBuf.lastIndexOf(","));
		String secondPart = sqlInsertTextBuf.substring(sqlInsertTextBuf.lastIndexOf(",") + 1, sqlInsertTextBuf.length());

		return new StringBuffer(firstPart + replaceStr + secondPart);
	}

	protected void removeLastComma() {
		replaceLastCommaWith("");
	}

	protected void writeLine() {
		javaSrcText = javaSrcText + NEW_LINE;
	}

	protected void write2Buffer(StringBuffer buffer, String text) {
		buffer.append(text);
	}

	protected void writeLine2Buffer(StringBuffer buffer, String text) {
		writeLine2Buffer(buffer, 0, text);
	}

	/**
	 * Writes tabs tab characters first; zero or a negative count adds none.
	 */
	protected void writeLine2Buffer(StringBuffer buffer, int tabs, String text) {
		for (int i = 0; i < tabs; i ++) {
			buffer.append(TAB);
		}
		buffer.append(text + NEW_LINE);
	}

	/**
	 * Emits a quoted string literal followed by " +", so consecutive lines chain into one
	 * concatenation in the generated source. Prefix "WHERE" with value "id = 1" gives the line
	 * "WHERE id = 1 " +. A null value writes nothing, which lets optional parts drop out.
	 */
	protected void condWwriteLine2Buffer(StringBuffer buffer, int tabs, String prefix, String value) {
		if (value == null) return;
		for (int i = 0; i < tabs; i ++) {
			buffer.append(TAB);
		}
		buffer.append("\"");
		buffer.append(prefix);
		buffer.append(" ");
		buffer.append(value);
		buffer.append(" \" +");
		buffer.append(NEW_LINE);
	}

	protected void writeLine2Buffer(StringBuffer buffer) {
		buffer.append(NEW_LINE);
	}

	/**
	 * Splits inputFileNames on "@" and keeps control files whose lower-cased name ends with
	 * "ddmls.xml" and contains dbType + "_ddmls.xml". dbType is not lower-cased, so it must
	 * already be lower case: "oracle" matches "conf/Oracle_DDMLS.xml".
	 */
	private static Tables generateTablesFromDdmlFiles(String dbType, String dbVersion,
			String inputFileNames) throws Exception {
		Tables tabs = null;
		StringTokenizer st = new StringTokenizer(inputFileNames, "@");
		String containingFolder = null;

		while (st.hasMoreTokens()){
			String origFileName = st.nextToken();
			String fileName = EnhancedString.lower(origFileName);
			if (fileName.endsWith("ddmls.xml") && fileName.indexOf(dbType + "_ddmls.xml") != -1) {
				File controlFile = new File (origFileName);				
				// Names listed in the control file are resolved against the folder holding it,
				// with a trailing separator added here.
				containingFolder = controlFile.getAbsoluteFile().getParent() + File.separator;
				Document doc = null;
				Element root = new XmlBuilder(controlFile).getRoot();			
				List<Element> pwFiles = XmlUtility.getChildren(root, "pw-ddml-file");
				List<Element> psFiles = XmlUtility.getChildren(root, "ps-ddml-file");

				// Every pw-ddml-file is read before any ps-ddml-file of the same control file. The
				// first parsed file creates tabs, and later ones, across all matching control
				// files, are appended to it.
				if (pwFiles != null && pwFiles.size() > 0){
					for(Element element: pwFiles) {
						String pwFileName = containingFolder + element.getAttributeValue("name");
						doc = new XmlBuilder(pwFileName).getDocument();
						if (tabs == null) {
							tabs = new Tables(doc, System.out, dbType, dbVersion);
						} else {
							tabs.append(new Tables(doc, System.out, dbType, dbVersion));
						}
					}
				}

				if (psFiles != null && psFiles.size() > 0){
					for(Element element: psFiles) {
						String psFileName = containingFolder + element.getAttributeValue("name");
						doc = new XmlBuilder(psFileName).getDocument();
						if (tabs == null) {
							tabs = new Tables(doc, System.out, dbType, dbVersion);
						} else {
							tabs.append(new Tables(doc, System.out, dbType, dbVersion));
						}
					}
				}
			}
		}
		// Null when no control file matched or none of them listed a DDML file.
		return tabs;
	}


	public static void main(String[] args) {
		// The first arg is for DBMS type and the 2nd for DBMS version
		// The 3rd arg is for DDML file names, the 4th for the output root directory
		if (args.length < 4) {
			// Too few arguments ends main normally, without calling System.exit.
			System.out.println("Error...");
			System.out.println("Not enough input parameters.");
			return;
		}
		String dbmsType = args[0];
		String version= args[1];
		String inputFiles = args[2];
		m_outputRootDir = args[3];
		System.out.println("dbms: " + dbmsType);
		System.out.println("version: " + version);
		System.out.println("input files: " + inputFiles);
		System.out.println("outputRootDir: " + m_outputRootDir);

		try {
			// Generate all tables for the specified DBMS
			Tables tabs = generateTablesFromDdmlFiles(args[0], args[1], args[2]);

			// Generate java classes for STS tables without a source
			ArrayList<StsTable> stsTables = tabs.getStsTables();			
			StsTablesLoadClassesGenerator generator = new StsTablesLoadClassesGenerator(tabs);
			for (Table stsTab : stsTables) {
				if (stsTab.getSource() == null || stsTab.getSource().equals("")) {
					generator.generateJavaClass(stsTab, dbmsType, true);
				}
			}

			// Generate java classes for dimension tables
			ArrayList<Table> dimTables = tabs.getDimensionTables();
			DimensionTablesLoadClassesGenerator dimGenerator = new DimensionTablesLoadClassesGenerator();
			for (Table dimTab : dimTables) {
				dimGenerator.generateJavaClass(dimTab, dbmsType, true);
			}
		} catch (Exception e) {
			System.out.println("Error...");
			e.printStackTrace();
			// Status 1 reports any failure, including no matching input file, which leaves tabs
			// null.
			System.exit(1);
		}

		// Exits with status 0 on success; errors above exit with a non-zero status.
		System.exit(0);
	}

}
