package com.sydalia.pulse.pulsefocal.action;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.shared.util.logger.wrapper.LogServices;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * <code>TableConsts</code> stores the tags and special chars that will be used while
 * building the table of a message, either as HTML or as plain text.
 */
public class TableConsts 
{
    // This will hold the simple default http stylesheet 
    public static String DEFAULT_EMAIL_STYLESHEET =
  		  "<STYLE type='text/css'>" +
  		  "table " +
  		  "{ " +
  		  "font-family: Arial, sans-serif; " +
  		  "font-size: 9pt;"+
  		  "border-collapse: collapse; " +
  		  "border: 1px solid rgb(194,211,227);" +
  		  " }" +
  		  "td\t\t\t{ border: 1px solid #C2D3E3; }" +
  		  "tr.header td { background-color: #E7F2F9; color: rgb(50,36,103) ; font-style: normal;border: 1px solid #C2D3E3;  }" +
  		  "tr.row1 td\t{ background-color: white ; color: #3C3C3D ; }" +
  		  "tr.row2 td\t{ background-color: #F3F3F3; color: #3C3C3D ; }" +
  		  "</STYLE>\n";
  		  
    /**
     * This will actually hold the style sheet to be used.
     * It will first try to read the file html_email_action.css.
     * If for some reason cannot access it, it will use the
     * default stylesheet above.
     */
    public static String s_emailStylesheet;

  	private static LogServices rLogger = FocalController.rLogger;

    /**
     * Runs once, when the class loads. If the file can be read, its content replaces the default
     * stylesheet.
     */
    static
    {
        //try read the stylesheet as a file
        BufferedReader in = null;
        try
        {
			String separator = System.getProperty("file.separator");
			String actionsFile = "." + separator + "products" + separator +
								"pulse" + separator + "pulsefocal" + separator +
								"etc" + separator + "html_email_action.css";

            in = new BufferedReader(new FileReader(actionsFile));
            //read content as is
            String dataRead = in.readLine();
            // readLine drops line breaks, so the lines are joined with nothing between them.
            s_emailStylesheet = "";
            
            while (dataRead != null)
            {
            	s_emailStylesheet += dataRead;
            	dataRead = in.readLine();
            }
        }
        catch (IOException e)
        {
            // This fallback happens only on an IOException. If the read fails partway, whatever
            // was read so far is discarded in favour of the default.
            s_emailStylesheet = DEFAULT_EMAIL_STYLESHEET; //fall to default
            rLogger.log(LogServices.CONFIG, "3570218", new Object[]{e.getMessage()}, e);
        }
        finally 
        {
            if (in != null)
            {
                try 
                { in.close(); } 
                catch (IOException ioe)
                { /* do nothing. */ }
            }
        }
    }
  		  
    //Will hold all the tags we use to build the table
    public String tblPrefix;
    public String tblHeaderPrefix;
    public String tblHeaderDelim;
    public String tblHeaderPostfix;
    public String tblUnderline;
    public String tblUnderlineDelim;
    public String tblUnderlinePostfix;
    public String tblRowPrefix;
    public String tblRowPrefix2;
    public String tblRowPrefixDisabled;
    public String tblRowPrefixDisabled2;
    public String tblRowDelim;
    public String tblRowPostfix;
    public String tblPostfix;
    
    public String whatToDoNext;
    public String launchPrefix;
    public String launchPostFix;
    public String lineLaunchPrefix;
    public String lineLaunchPostfix;
    public String lineBreak;
     
    boolean m_useHtml = false;
    
    /**
     * This c'tor will construct the table tags according to given type.
     * @param useHtml - True: HTML based strings and special chars;
     *                  False: plain text strings and special chars.
     */
    public TableConsts(boolean useHtml)
    {
        m_useHtml = useHtml;
        
        // Every table tag starts as empty, so a tag one mode never sets stays "" rather than null.
        tblPostfix            = "";
        tblRowPostfix         = "";
        tblRowDelim           = "";
        tblRowPrefixDisabled2 = "";
        tblRowPrefixDisabled  = "";
        tblRowPrefix2         = "";
        tblRowPrefix          = "";
        tblUnderlinePostfix   = "";
        tblUnderlineDelim     = "";
        tblUnderline          = "";
        tblHeaderPostfix      = "";
        tblHeaderDelim        = "";
        tblHeaderPrefix       = "";
        tblPrefix             = "";
            
        if (m_useHtml)
        {
            tblPrefix            = "<br /><table cellpadding='4' cellspacing='0'>";
            tblHeaderPrefix  	 = "<tr class='header'><td>";
            tblHeaderDelim  	 = "</td><td>";
            tblHeaderPostfix  	 = "</td></tr>";
            tblRowPrefix         = "<tr class='row1'><td>";
            tblRowPrefix2        = "<tr class='row2'><td>";
            // The disabled row tags keep the row1/row2 alternation and add a "disabled" class.
            tblRowPrefixDisabled = "<tr class='row1 disabled'><td>";
            tblRowPrefixDisabled2= "<tr class='row2 disabled'><td>";
            tblRowDelim          = "</td><td>";
            tblRowPostfix        = "</td></tr>";
            tblPostfix 			 = "</table>";
            
            whatToDoNext         = "<b>What to do next:</b>";
            lineLaunchPrefix     = "<li>";
            lineLaunchPostfix    = "</li>";
            lineBreak            = "<br /><br />";
        }
        else
        {
            // In plain text the disabled row tags stay empty. The launch prefix and postfix are
            // never set in either mode and so remain null.
            tblPrefix            = "";
            tblHeaderPrefix      = "";
            tblHeaderDelim       = " ";
            tblHeaderPostfix     = "\n";
            tblUnderlineDelim    = " ";
            // tblUnderline is set only here, so the HTML mode has no underline row.
            tblUnderline         = "---------------------------------------------------------------------------------------";
            tblUnderlinePostfix  = "\n";
            tblRowPrefix2        = "";
            tblRowPrefix         = "";
            tblRowDelim          = " ";
            tblRowPostfix        = "\n";
            tblPostfix           = "\n";
            
            whatToDoNext         = "";
            lineLaunchPrefix     = "";
            lineLaunchPostfix    = "";
            lineBreak            = "";
        }   	
    }
}
