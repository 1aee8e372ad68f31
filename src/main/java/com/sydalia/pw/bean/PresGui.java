package com.sydalia.pw.bean;

import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.string.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Represents the PresGui bean. Has SQL and an output window for errors after substitutions.
 */
public class PresGui
{
	private String sqlText;
	private String messages = null;
	
	public final static String DBMS_NONE = "NONE";
	public final static String DBMS_VERSION_LATEST = "Latest";
	public final static String[][] VERSIONS =
		new String[][] {
    		{"8.0", "9.0"},
    		{"8.0", "9.2", "10.1", "10.2", "11.0"},
    		{"8.0", "9.0"},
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
		
    private String dbms = null;
    private String version = null;
    
    /**
     * @param	iSubmit ''true'' for substituting the PRES commands in the SQL text
     */
    public void setSubmit(String iSubmit) throws Exception
    {
		// Setup a dummy print stream, so that the error messages do not get into System.out
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(baos);

    	SyntaxParser parser = new SyntaxParser();

		try
		{
			// Cleanup the SQL text from HTML entities

			sqlText = StringUtil.findAndReplace(sqlText, "&amp;", "&");
			sqlText = StringUtil.findAndReplace(sqlText, "&quot;", "\"");
			sqlText = StringUtil.findAndReplace(sqlText, "&lt;", "<");
			sqlText = StringUtil.findAndReplace(sqlText, "&gt;", ">");
			// The substituted SQL replaces the messages, so the window shows the result when
			// parsing succeeds.
			setMessages(parser.substitutePresCommands(sqlText, dbms, version));
		}
		catch (Exception e)
		{
			e.printStackTrace(ps);
			// Reflection failures wrap the real cause; its message is shown rather than the
			// wrapper's.
			if (e instanceof InvocationTargetException) {
    			setMessages("Received the following exception message:\n" + ((InvocationTargetException)e).getTargetException().getMessage());
			}
			else {
    			setMessages("Received the following exception message:\n" + e.getMessage());
			}
		}
    }

    public String getSubmit()
    {
    	return "";
    }

    /** 
     * @param	iSqlText The SQL text to check
     */
    public void setSqlText(String iSqlText) 
    { 
    	sqlText = iSqlText;

		// Each '&' becomes "&amp;" and the scan continues one past the inserted '&', so it ends. A
		// null argument throws NullPointerException.
		for (int ampIndex = 0; (ampIndex = sqlText.indexOf('&', ampIndex)) >= 0; ampIndex++)
			sqlText = sqlText.substring(0, ampIndex) + "&amp;" + sqlText.substring(ampIndex + 1);
    }

    public String getSqlText() { return sqlText; }

   /** 
    * @param	iDbms The DBMS to be bound to
    */ 
    public void setDbms(String iDbms) 
    { 
	    if (iDbms.equals(DBMS_NONE))
	    	dbms = null;
	    else
	    	dbms = iDbms;
    }
    
    public String getDbms() { return dbms; }

   /** 
    * @param	iVersion The DBMS version to be bound to
    */ 
    public void setVersion(String iVersion) 
    { 
	    if (iVersion.equalsIgnoreCase(DBMS_VERSION_LATEST))
	    	version = null;
		else
		{
			// Make sure this valid - this call will throw an InvalidVersionException if not
			try
			{
				MultiLevelVersion	mlv = new MultiLevelVersion(iVersion);
			}
			catch (InvalidVersionException e)
			{
	    		// Unlike DdmlGui, no validity flag is set here, so the next submit runs with the
	    		// unparsable version and overwrites this message.
	    		setMessages("Invalid version format. Should be nn.nn.nn... or the string \"" + DBMS_VERSION_LATEST + "\".");
			}
		    version = iVersion;
		}
    }
    
    public String[] getVersions(int i) { return VERSIONS[i]; }

    public String getVersion() { return version; }

    public void setMessages(String iMessages) { messages = iMessages; }

    public String getMessages() { return messages; }
}
