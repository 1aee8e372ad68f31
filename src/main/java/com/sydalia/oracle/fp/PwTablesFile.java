package com.sydalia.oracle.fp;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The PW tables definitions file: for each table that prepare files load, the prepare file prefix
 * it comes in and its PwTableDef. Loaded once, on the first getInstance call, from
 * products/oracle/bin/pw_tables_def.xml:
 * <pre>
 * &lt;pw-tables&gt;
 *   &lt;table name="..." file-prefix="pw_perf_" delete-instance="yes"&gt;
 *     &lt;generated-column name="INSTANCE_ID" tag="instance-id"/&gt;
 *     &lt;generated-column name="TIMESTAMP" tag="timestamp"/&gt;
 *     &lt;constant-column name="..." value="..."/&gt;
 *   &lt;/table&gt;
 * &lt;/pw-tables&gt;
 * </pre>
 */
final class PwTablesFile
{
	private static final String pathSep = System.getProperty("file.separator");

	/**
	 * Relative to the working directory, so the process must start from the install root.
	 */
	private static final String pwTablesDefFileName =
		"."+pathSep+
		"products"+pathSep+
		"oracle"+pathSep+
		"bin"+pathSep+
		"pw_tables_def.xml";

	private static PwTablesFile instance = null;

	/**
	 * Key is the table name, value its PwTableDef.
	 */
	private final Hashtable tableDefsTable = new Hashtable();
	/**
	 * Key is the prepare file prefix, value the list of its table names in file order.
	 */
	private final Hashtable prefixTablesTable = new Hashtable();

	private PwTablesFile()
	{
		loadFile();
	}

	/**
	 * A failure to read the file is thrown on every call, until a call finds it readable.
	 */
	public static synchronized PwTablesFile getInstance()
	{
		if (instance == null)
		{
			instance = new PwTablesFile();
		}
		return instance;
	}

	/**
	 * Never returns null; a prefix with no tables gives an empty list.
	 */
	public ArrayList getFilePrefixTables(String filePrefix)
	{
		ArrayList tables = (ArrayList) prefixTablesTable.get(filePrefix);
		if (tables == null)
		{
			return new ArrayList();
		}
		return tables;
	}

	/**
	 * Never returns null; a table missing from the definitions file throws.
	 */
	public PwTableDef getTableDef(String tableName)
	{
		PwTableDef tableDef = (PwTableDef) tableDefsTable.get(tableName);
		if (tableDef == null)
		{
			throw new PssInspectRunTimeException("PwTablesFile:getTableDef - Table " + tableName + " is not defined in " + pwTablesDefFileName);
		}
		return tableDef;
	}

	private void loadFile()
	{
		PssOracleFpLoggers.mainLogger.config("-1", "Loading PW Tables Definition File=" + pwTablesDefFileName, null);
		Document doc = null;
		try
		{
			doc = new SAXBuilder().build(new File(pwTablesDefFileName));
		}
		catch (Exception e)
		{
			throw new PssInspectRunTimeException("PwTablesFile:loadFile - Cannot read " + pwTablesDefFileName + " file.", e);
		}

		Iterator tableItr = doc.getRootElement().getChildren("table").iterator();
		while (tableItr.hasNext())
		{
			Element tableElement = (Element) tableItr.next();
			String tableName = tableElement.getAttributeValue("name");
			String filePrefix = tableElement.getAttributeValue("file-prefix");
			String deleteInstance = tableElement.getAttributeValue("delete-instance");

			PwTableDef tableDef = new PwTableDef(tableName,
				deleteInstance != null && deleteInstance.toLowerCase(Locale.ENGLISH).equals("yes"));

			Iterator genItr = tableElement.getChildren("generated-column").iterator();
			while (genItr.hasNext())
			{
				Element columnElement = (Element) genItr.next();
				tableDef.addGeneratedColumn(columnElement.getAttributeValue("name"), columnElement.getAttributeValue("tag"));
			}

			Iterator constItr = tableElement.getChildren("constant-column").iterator();
			while (constItr.hasNext())
			{
				Element columnElement = (Element) constItr.next();
				tableDef.addConstantColumn(columnElement.getAttributeValue("name"), columnElement.getAttributeValue("value"));
			}

			tableDefsTable.put(tableName, tableDef);

			ArrayList prefixTables = (ArrayList) prefixTablesTable.get(filePrefix);
			if (prefixTables == null)
			{
				prefixTables = new ArrayList();
				prefixTablesTable.put(filePrefix, prefixTables);
			}
			prefixTables.add(tableName);

			PssOracleFpLoggers.mainLogger.fine("-1", "Loaded table definition " + tableDef + " for prefix " + filePrefix, null);
		}
	}
}
