package com.sydalia.pw.bean;

import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Represents the Ddml4UpgradeGui bean. Has ddml and version as properties.
 */
public class Ddml4UpgradeGui extends DdmlGui
{
	public final static String[] UPGRADE_ACTIONS =
		new String[] {
			"UPGRADE"
		};

	public final static String[] UPGRADE_GUI_ACTIONS =
		new String[] {
			"Upgrade"
		};

    protected String xmlTextOfOldVersion;
    protected String xmlTextOfNewVersion;

    /**
     * @param	iXmlText XMl representation of the database structure
     */
    public void setXmlTextOfOldVersion(String iXmlText)
    {
		xmlTextOfOldVersion = iXmlText;

		// Each '&' becomes "&amp;" and the scan resumes one past the inserted '&', so the new
		// "amp;" is never rescanned; "a&b" gives "a&amp;b". A null argument throws
		// NullPointerException here.
		for (int ampIndex = 0; (ampIndex = xmlTextOfOldVersion.indexOf('&', ampIndex)) >= 0; ampIndex++)
			xmlTextOfOldVersion = xmlTextOfOldVersion.substring(0, ampIndex) + "&amp;" + xmlTextOfOldVersion.substring(ampIndex + 1);
    }

    /**
     * XMl representation of the database structure
     */
    public String getXmlTextOfOldVersion()
    {
    	return xmlTextOfOldVersion;
    }

    public void setXmlTextOfNewVersion(String iXmlText)
    {
		xmlTextOfNewVersion = iXmlText;

		for (int ampIndex = 0; (ampIndex = xmlTextOfNewVersion.indexOf('&', ampIndex)) >= 0; ampIndex++)
			xmlTextOfNewVersion = xmlTextOfNewVersion.substring(0, ampIndex) + "&amp;" + xmlTextOfNewVersion.substring(ampIndex + 1);
    }

    public String getXmlTextOfNewVersion()
    {
    	return xmlTextOfNewVersion;
    }

    /**
     * @param	iSubmit ''true'' for validating and giving back the result of the ddml
     */
    public void setSubmit(String iSubmit)
    {
    	// A version rejected by setVersion sets isValid false; this submit is skipped and the flag
    	// is reset, so the invalid-version message stays shown and the next submit runs normally.
    	if (! isValid) {
    		isValid = true;
    		return;
    	}

		// Setup a dummy print stream, so that the error messages do not get into System.out
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(baos);

		// Parse the XML texts as JDOM documents
		builder = new SAXBuilder(DEFAULT_SAX_DRIVER_CLASS);
		// Do not resolve external entities in the submitted XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document oldDoc = null;
		Document newDoc = null;

		try
		{
			// Both documents are parsed before either is checked, so an error in either text gives
			// one "not a valid XML" message and nothing is generated.
			oldDoc = builder.build(new StringReader(getXmlTextOfOldVersion()));
			newDoc = builder.build(new StringReader(getXmlTextOfNewVersion()));
		}
		catch (Exception e)
		{
			e.printStackTrace(ps);
    		setMessages("DDML is not a valid XML. Received the following JDOMException message:\n" + e.getMessage());
		    return;
		}

	    // Both sets of tables write validity errors to the same buffer, so the message shows
	    // errors from the old and new versions together.
	    Tables oldTables = new Tables(oldDoc, ps, dbms, version);
	    Tables newTables = new Tables(newDoc, ps, dbms, version);

		try
		{
		    // Check if we have a valid structure (reference and the such) to the ddml file
		    if (oldTables.isValid() && newTables.isValid())
		    {
				if (dbms != null)
				{
					String ddmlRes = "";
					// Only UPGRADE_ACTIONS[0] is handled; any other action, including the
					// inherited default "INSTALL", prints an internal error and leaves ddmlRes
					// empty.
					if (action.equals(UPGRADE_ACTIONS[0]))
					{
						// The new tables build the DDL, with the old tables passed in as the base
						// to upgrade from.
						ddmlRes = newTables.getUpgradeDDL(dbms, version, isPartitioned, delimiter, indentation, inScript, null, oldTables);
					}
					else
						ps.println("Internal error: Encountered invalid action: \"" + action + "\".");

					// Cleanup the output DDL from &quot;
					if (!ddmlRes.equals(""))
					{
						// The "&quot;" entities are turned back into plain quotes before PRES
						// substitution, so the parser sees real SQL quoting.
						ddmlRes = StringUtil.findAndReplace(ddmlRes, "&quot;", "\"");

						// Perform substitution according to PRES voodoo
						SyntaxParser sp = new SyntaxParser();
						// Exception of type InvocationTargetException possible
						ps.println(sp.substitutePresCommands(ddmlRes, dbms, version));
					}

		    		// The buffer holds any earlier error lines as well as the substituted DDL,
		    		// because everything was printed to the same stream.
		    		setMessages("-- Resulted DDL is:\n" + baos.toString());
				}
				else
				{
		    		setMessages("DDML is valid.");
				}
		    }
			else
	    		setMessages("Validity check resulted with the following errors:\n" + baos.toString());
		}
		catch (Exception e) // Also catches InvocationTargetException
		{
			e.printStackTrace(ps);
    		setMessages("Error in parsing DDML result in PRES, Exception message:\n" + e.getMessage());
		}
    }

    /**
     * Used for unit test purposes
     */
	public static void main(String arguments[])
	{
		Ddml4UpgradeGui ddmlUp = new Ddml4UpgradeGui();
		ddmlUp.setDbms("mssql");
		ddmlUp.setAction("UPGRADE");
		ddmlUp.setVersion("9");

		EnhancedFile oldFile = new EnhancedFile("ps_isww_db_entities1.xml");
		EnhancedFile newFile = new EnhancedFile("ps_isww_db_entities2.xml");

		try {
			ddmlUp.setXmlTextOfOldVersion(oldFile.getAllData());
			ddmlUp.setXmlTextOfNewVersion(newFile.getAllData());
		} catch (PssInternalException e) {
			e.printStackTrace();
		}
		// The version is checked before the files are read; "9" must parse as a version, or this
		// submit only resets the invalid flag.
		ddmlUp.setSubmit("true");
	}
}
