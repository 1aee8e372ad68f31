package com.sydalia.shared.ddml;

import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.files.EnhancedFile;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 
 * Parses the DDML script using SAX2
 * 
 */
public class DdmlFileReader
{
	// Fields
	/** SAX2 XML Reader class used to read the DDML file */
	public static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";
	private Tables tables;
	private boolean inScript;
	/**
	 * Static field, so every reader shares it, and each constructor overwrites the value used by
	 * earlier instances.
	 */
	public static String dbms;
	private boolean usePartition;
	private String version;
	private String delimiter;
	private String indentation;
	private Map<String, String> substitutions;
	private Set<String> keySet;
	/**
	 * Static field; each constructor overwrites it with its usePartitions argument for all
	 * readers.
	 */
	public static boolean partitionEnabled = true;// we enable all the partitioning by default
	public static boolean partitionViewEnabled = true;// we enable all the partitioning view by default
	private String m_installationType = null;// The DDML file installation type
	private String m_saxDriverClass;

	/**
	 * Constructor
	 */
	public DdmlFileReader(String saxDriverClass, String dbmsType, boolean usePartitions, String installationType,
			String dbmsVersion)
	{
		tables = null;
		inScript = true;
		dbms = dbmsType;
		version = dbmsVersion;
		usePartition = true;
		delimiter = "\n";
		indentation = "\t";
		m_saxDriverClass = saxDriverClass;
		substitutions = null;
		partitionEnabled = usePartitions;
		m_installationType = installationType;
	}

	/**
	 * @param inputSubstitutions
	 * @param saxDriverClass
	 */
	public DdmlFileReader(String saxDriverClass, Map<String, String> inputSubstitutions, String dbmsType,
			boolean usePartitions, String installationType, String dbmsVersion)
	{
		tables = null;
		inScript = true;
		dbms = dbmsType;
		version = dbmsVersion;
		usePartition = true;
		delimiter = "\n";
		indentation = "\t";
		m_saxDriverClass = saxDriverClass;
		substitutions = inputSubstitutions;
		// The substitution map must be non-null here, because keySet is read right away.
		keySet = substitutions.keySet();
		partitionEnabled = usePartitions;
		m_installationType = installationType;
	}

	/**
	 * Parses the DDML script using SAX2
	 * 
	 * @param filePath
	 *            the path to the file
	 * @param fileStream
	 *            InputStream to an encapsulated DDML file (instead of a real file).
	 * @param out
	 *            output stream to print any error information to (if parsing the file fails).
	 * @throws IOException
	 * @throws JDOMException
	 */
	public void read(String filePath, InputStream fileStream, PrintStream out) throws IOException, JDOMException
	{
		// Parse the DDML file
		if (fileStream == null)
		{
			// Only a stream this method opens from filePath is read from disk; filePath is still
			// needed in every case to name the origin file.
			fileStream = new FileInputStream(filePath);// if fileStream is not specified then read from disk
		}
		String fileName = new EnhancedFile(filePath).getFileWithoutFolder();
		// Without a substitution map the stream is parsed as is; with a map it is first rewritten
		// line by line.
		if (substitutions == null)
		{
			Document doc = new SAXBuilder(m_saxDriverClass).build(fileStream);
			tables = new Tables(doc, out, dbms, version);
		}
		else
		{
			// perform variable substitutions before parsing
			Document doc = new SAXBuilder(m_saxDriverClass).build(getSubstituted(fileStream));
			tables = new Tables(doc, out, substitutions, dbms, version);
		}
		tables.setOriginFilename(fileName);
	}

	/**
	 * Writes all the transact sql from the parser to the output.
	 */
	public void read(PrintStream out) throws IOException
	{
		if (tables.isValid())
		{
			// Without both a dbms and a version, only the validity of the file is reported and no
			// DDL is produced.
			if (dbms != null && version != null)
			{
				String statements = tables.getDBMSSpecificDDL(dbms, version, usePartition, delimiter, indentation,
						inScript, m_installationType);
				try
				{
					SyntaxParser parser = new SyntaxParser();
					statements = parser.substitutePresCommands(statements, dbms, version);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					throw new IOException(e.toString());
				}
				out.println(statements);
			}
			else
			{
				out.println("DDML file is valid.");
			}
		}
		else
		{
			out.println("DDML file is invalid.");
		}
	}

	/**
	 * Returns a Reader which provides the substituted contents of the DDML file.
	 * 
	 * @param in
	 *            InputStream for DDML file that may contain substitute strings
	 * @return Reader a new string reader that contains the file with substituted strings.
	 * @throws IOException
	 */
	private Reader getSubstituted(InputStream in) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		boolean useLine = true;
		boolean finishedSubst = false;
		String sub = null;
		// The platform default charset is used to decode the file.
		InputStreamReader reader = new InputStreamReader(in);
		BufferedReader buffered = new BufferedReader(reader);
		String line;
		while ((line = buffered.readLine()) != null)
		{
			finishedSubst = false;
			useLine = true;
			int index = 0;
			// After each replacement the key scan starts over on the changed line, so a value that
			// contains its own %%key%% never ends this loop.
			while (!finishedSubst)
			{
				finishedSubst = true;
				Iterator<String> keyIter = keySet.iterator();
				while (keyIter.hasNext())
				{
					String lookFor = keyIter.next();
					String lookForStr = "%%" + lookFor + "%%";
					// search for all occurrences of %%subststr%% within the string
					if ((index = line.indexOf(lookForStr)) != -1)
					{
						sub = substitutions.get(lookFor);
						// A null or empty value drops the whole line, not just the placeholder.
						if (sub != null && !sub.equals(""))
						{
							// replace this occurrence and go through the keys again
							finishedSubst = false;
							String replaceWith = substitutions.get(lookFor);
							line = line.substring(0, index) + replaceWith
									+ line.substring(index + lookForStr.length());
						}
						else
						{
							// no value for this key: drop the whole line
							useLine = false;
							finishedSubst = true;
						}
						break;
					}
				}
			}
			if (useLine)
			{
				sb.append(line + "\n");
			}
		}
		return new StringReader(sb.toString());
	}

	/**
	 * Command-line entry point.
	 */
	public static void main(String[] args)
	{
		PrintStream out = System.out;
		if (args.length < 1)
		{
			out.println("Usage: java com.sydalia.pw.xml.DdmlFileReader ddml-file [{script|noscript}] [{Oracle|UDB|MSSQL}] [ver=n.n...] [delim=ddd] [indent=iii]");
			return;
		}
		String filename = args[0];
		String saxDriverClass = DdmlFileReader.DEFAULT_SAX_DRIVER_CLASS;
		String dbmsType = null;
		DdmlFileReader reader = null;
		for (int argNumber = 1; argNumber < args.length; argNumber++)
		{
			// The first pass only picks the dbms given to the constructor; the last dbms argument
			// wins.
			if (args[argNumber].equalsIgnoreCase("oracle"))
				dbmsType = "oracle";
			else if (args[argNumber].equalsIgnoreCase("udb") || args[argNumber].equalsIgnoreCase("db2"))
				dbmsType = "udb";
			else if (args[argNumber].equalsIgnoreCase("mssql"))
				dbmsType = "mssql";
		}
		try
		{
			reader = new DdmlFileReader(saxDriverClass, dbmsType, true, null, null);

			for (int argNumber = 1; argNumber < args.length; argNumber++)
			{
				if (args[argNumber].equalsIgnoreCase("noscript"))
				{
					reader.inScript = false;
				}
				else if (args[argNumber].equalsIgnoreCase("script"))
				{
					reader.inScript = true;
				}
				else if (args[argNumber].equalsIgnoreCase("oracle"))
				{
					// These set the shared static dbms again, which has the same effect as the
					// first pass.
					dbms = "oracle";
				}
				else if (args[argNumber].equalsIgnoreCase("udb") || args[argNumber].equalsIgnoreCase("db2"))
				{
					dbms = "udb";
				}
				else if (args[argNumber].equalsIgnoreCase("mssql"))
				{
					dbms = "mssql";
				}
				else if (args[argNumber].startsWith("ver="))
				{
					// Without ver=, version stays null, so read(PrintStream) only reports
					// validity.
					reader.version = args[argNumber].substring(4);
				}
				else if (args[argNumber].startsWith("delim="))
				{
					reader.delimiter = args[argNumber].substring(6);
				}
				else if (args[argNumber].startsWith("indent="))
				{
					reader.indentation = args[argNumber].substring(7);
				}
				else
				{
					out.println("Invalid argument: " + args[argNumber]);
					out
							.println("Usage: java com.sydalia.pw.xml.DdmlFileReader ddml-file "
									+ "[{script|noscript}] [{Oracle|UDB|MSSQL}] [ver=n.n...] [delim=ddd] [indent=iii]");
					return;
				}
			}
			reader.read(filename, null, System.out);
			reader.read(System.out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the tables that have been parsed.
	 * 
	 * @return Tables the tables parsed from the DDML file.
	 */
	public Tables getTables()
	{
		return tables;
	}
}
