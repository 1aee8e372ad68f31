/*
 * Takes DDML XML text plus DBMS, version and action settings through bean setters, and on
 * setSubmit parses the XML with JDOM, checks it through Tables, and turns it into DDL or Java
 * source. Every result or error reaches callers only as a string through getMessages. Output and
 * diagnostics are gathered in an in-memory PrintStream and folded into that message. setVersion
 * can clear isValid, which makes the next setSubmit return at once and reset the flag, so the
 * version must be set before the submit it applies to.
 */
package com.sydalia.pw.bean;

import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.LoadClassesGenerator;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.string.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Represents the Ddml bean. Has ddml and version as properties.
 */
public class DdmlGui
{
    protected boolean isPartitioned;
    /**
     * Defaults to "INSTALL", the first entry of ACTIONS, so a submit without setAction generates
     * create DDL.
     */
    protected String action = ACTIONS[0];

    protected String xmlText;
    protected String filename;

    public final static String ACTION_DROP = "DROP";
    public final static String ACTION_CREATE = "CREATE";

	public final static String DBMS_NONE = "NONE";
	public final static String DBMS_VERSION_LATEST = "Latest";
	/**
	 * getVersions(i) returns row i as is; an index outside 0..4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[][] VERSIONS =
		new String[][] {
    		{"9.0", "10.0"},
    		{"9.2", "10.1", "10.2", "11.0"},
    		{"8.0", "9.0", "9.5"},
    		{DBMS_VERSION_LATEST},
    		{DBMS_VERSION_LATEST}
	    };

	public final static String[] DBMSES =
		new String[] {
			"mssql",
			"oracle",
			"udb",
			"asa"
		};

	public final static String[] GUI_DBMSES =
		new String[] {
			"MS SQL Server",
			"Oracle",
			"IBM UDB",
			"Sybase anywhere",
			"PostgreSQL"
		};

	public final static String[] ACTIONS =
		new String[] {
			"INSTALL",
			"UNINSTALL",
			"JAVA"
		};

	public final static String[] GUI_ACTIONS =
		new String[] {
			"Create (Install)",
			"Drop (Uninstall)",
			"Generate Java Source File"
		};

    protected String messages = null;

    protected boolean inScript = true;

    protected String dbms = null;
    protected String version = null;
    protected String delimiter = "\n";
    protected String indentation = "\t";

	/**
	 * Starts true in the constructor, is set false only by setVersion on a malformed version, and
	 * is read and reset by setSubmit.
	 */
	protected boolean isValid;

    protected final static String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

    protected SAXBuilder builder = null;

    public DdmlGui()
    {
        this.isPartitioned = true;
        this.filename = null;
        this.messages = null;
        this.inScript = true;
        this.dbms = null;
        this.version = null;
        this.delimiter = "\n";
        this.indentation = "\t";
        this.builder = null;

        this.isValid = true;
    }

    /**
     * @param	iSubmit ''true'' for validating and giving back the result of the ddml
     */
    public void setSubmit(String iSubmit)
    {
    	// After an invalid version the submit is skipped exactly once; messages still holds the
    	// format error from setVersion, and the following submit runs normally.
    	if (! isValid) {
    		isValid = true;
    		return;
    	}

		// Setup a dummy print stream, so that the error messages do not get into System.out
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(baos);

		// Parse the XML text as a JDOM document
		builder = new SAXBuilder(DEFAULT_SAX_DRIVER_CLASS);
		// Do not resolve external entities in the submitted XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Stays null only when build throws, and that path returns, so Tables below always gets a
		// parsed document.
		Document doc = null;

		try
		{
			doc = builder.build(new StringReader(getXmlText()));
		}
		catch (Exception e)
		{
			e.printStackTrace(ps);
    		setMessages("DDML is not a valid XML. Received the following JDOMException message:\n" + e.getMessage());
		    return;
		}

	    // Tables gets ps, so its validation errors land in baos; the invalid branch below reports
	    // that buffer.
	    Tables tables = new Tables(doc, ps, dbms, version);

		try
		{
		    // Check if we have a valid structure (reference and the such) to the ddml file
		    if (tables.isValid())
		    {
				// A null dbms, set by passing DBMS_NONE, means validate only: no DDL is generated
				// and only "DDML is valid." is reported.
				if (dbms != null)
				{
					String ddmlRes = "";
					if (action.equals("INSTALL"))
					{
						ddmlRes = tables.getDBMSSpecificDDL(dbms, version, isPartitioned, delimiter, indentation, inScript, null);
					}
					else if(action.equals("UNINSTALL"))
					{
						ddmlRes = tables.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, null);
					}
					else if(action.equals("JAVA"))
					{
						ddmlRes = LoadClassesGenerator.generate(dbms, tables);
					}
					else
						ps.println("Internal error: Encountered invalid action: \"" + action + "\".");


					// Java source skips the &quot; cleanup and PRES substitution and is printed
					// unchanged.
					if (!action.equals("JAVA"))
					{
						// Cleanup the output DDL from &quot;
						if (!ddmlRes.equals(""))
						{
							ddmlRes = StringUtil.findAndReplace(ddmlRes, "&quot;", "\"");

							// Perform substitution according to PRES voodoo
							SyntaxParser sp = new SyntaxParser();
							// Exception of type InvocationTargetException possible
							ps.println(sp.substitutePresCommands(ddmlRes, dbms, version));
						}

			    		// baos holds anything printed during validation plus the substituted DDL,
			    		// so both appear in one message; an empty result gives just the header.
			    		setMessages("-- Resulted DDL is:\n" + baos.toString());
					}
					else
					{
						if (!ddmlRes.equals(""))
							ps.println(ddmlRes);

			    		setMessages("-- Resulted Java classes are:\n" + baos.toString());
					}
				}
				else
				{
		    		setMessages("DDML is valid.");
				}
		    }
			else
	    		setMessages("Validity check resulted with the following errors:\n" + baos.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace(ps);
    		// Any exception from generation or substitution lands here, not only PRES errors; the
    		// stack trace goes to baos but only e.getMessage() is shown.
    		setMessages("Error in parsing DDML result in PRES, Exception message:\n" + e.getMessage());
		}
    }

    public String getSubmit()
    {
    	return "";
    }

    public void setXmlText(String iXmlText)
    {
		xmlText = iXmlText;

		// Escapes every '&' as "&amp;". The scan resumes one past the inserted '&', so "x&y" gives
		// "x&amp;y". A null argument throws NullPointerException.
		for (int ampIndex = 0; (ampIndex = xmlText.indexOf('&', ampIndex)) >= 0; ampIndex++)
			xmlText = xmlText.substring(0, ampIndex) + "&amp;" + xmlText.substring(ampIndex + 1);
    }

    public String getXmlText()
    {
    	return xmlText;
    }

    public void setDbms(String iDbms)
    {
	    // "NONE" maps to a null dbms, which setSubmit reads as validate only; a null argument
	    // throws NullPointerException.
	    if (iDbms.equals(DBMS_NONE))
	    	dbms = null;
	    else
	    	dbms = iDbms;
    }

    public String getDbms() { return dbms; }

    public void setAction(String iAction) { action = iAction; }

    public String getAction() { return action; }

    public void setIsPartitioned(boolean isPart) { isPartitioned = isPart; }

	public boolean getIsPartitioned() { return isPartitioned; }

    public void setVersion(String iVersion)
    {
	    // "Latest" in any letter case maps to null, passed on as the version to Tables and the
	    // PRES parser.
	    if (iVersion.equalsIgnoreCase(DBMS_VERSION_LATEST))
	    	version = null;
		else
		{
			// Make sure this valid - this call will throw an InvalidVersionException if not
			try
			{
				// Built only for its validation side effect; the object is discarded.
				MultiLevelVersion	mlv = new MultiLevelVersion(iVersion);
			}
			catch (InvalidVersionException e)
			{
	    		setMessages("Invalid version format. Should be nn.nn.nn... or the string \"" + DBMS_VERSION_LATEST + "\".");
	    		isValid = false;
			}
		    // The version is stored even when malformed; isValid being false is what keeps the
		    // next submit from using it.
		    version = iVersion;
		}
    }

    public String getVersion() { return version; }

    public String[] getVersions(int i) { return VERSIONS[i]; }

    public void setMessages(String iMessages) { messages = iMessages; }

    public String getMessages() { return messages; }

    public void setFilename(String iFilename) { filename = iFilename; }

    public String getFilename() { return filename; }
}
