/*
 * Serves an HTML error page whose text comes from a properties bundle chosen by the browser's
 * locale and category. doGet builds a path under the default XML folder from those two values, and
 * uses isWithin to confirm that the resolved file stays inside that folder before loading it. It
 * then writes a fixed page header and a boxed message area whose text is looked up by key,
 * including keys taken from the msgID and exception request parameters. A failure while writing
 * the message block is caught locally, so the surrounding tables still close. Any earlier failure
 * goes to the outer handler, which logs it and prints the trace into the response.
 */
package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.PropertyResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders a localized error page. The message shown is looked up in the
 * error resource bundle using the "msgID" request parameter.
 */
public class ErrorServlet extends BaseServlet {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Base name of the bundle file. For category c and language "en", doGet reads <default xml
	 * path>/c/en/ErrorResources.properties.
	 */
	public static final String RESOURCE_NAME = "ErrorResources";

	/**
	 * Constructor of ErrorServlet
	 */
	public ErrorServlet() {
		super();
	}

	/**
	 * Initialization of this servlet.
	 */
	public void init() throws ServletException {
		// Always call the base method
		super.init();
		
		// Add a status to the system
		addStatusDetail("ErrorServlet", 3000, "The Error Handler has initialized.", "green");	
	}

	/**
	 * The page is written in one pass to a single writer, so whatever was printed before an
	 * exception stays in the response ahead of the stack trace.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Wraps the response writer so that every later branch, including both catch blocks,
		// writes to the same stream. The writer takes the charset set before it is obtained.
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = new PrintWriter(response.getWriter());
		
		// Everything from path building to the last line of the page runs inside this try. A
		// missing file, an unreadable bundle or a missing title key therefore lands in the catch
		// at the end.
		try {
			// Define the encoding
			response.setContentType("text/html; charset=UTF-8");
			
			// Force HTML to remove the chance of cached pages
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache"); 
			// An Expires date of -1 ms lies before the epoch, so clients treat the page as already
			// expired.
			response.setDateHeader("Expires",-1); 
			
			// Which language to get
			Locale locale = getBrowserLocale(request);
			
			// Which category of resources to use
			String category = getBrowserCategory(request);
			
			// Build the file name to open
			String basePath = UITools.getDefaultXmlPath() + "/";
			// Category and language come from the request, so the joined path may contain segments
			// such as "..". Only the canonical check below decides whether the file is accepted.
			String filePath = basePath + category + "/" + 
								locale.getLanguage() + "/" + RESOURCE_NAME + ".properties";
			
			// The resource file has to lie within the resource folder
			if ( !isWithin( new File( basePath ), new File( filePath ) ) ) {
				// Sends control to the outer catch before any HTML is written, so the response
				// holds only the stack trace.
				throw new FileNotFoundException( filePath );
			}
			
			// Open the properties file for reading	
			FileInputStream propFile = new FileInputStream( filePath );

			// Load a PropertyResourceBundle
			PropertyResourceBundle bundle;
			try {
				// The bundle reads the whole stream in its constructor, so the stream can be
				// closed at once. The finally block closes it even when parsing throws.
				bundle = new PropertyResourceBundle( propFile );
			} finally {
				propFile.close();
			}

			// Build the HTML page
			out.println("<html>");
			
			// A missing "pageTitle" key throws from the title line below, outside the inner try,
			// so the page stops after the open head element and the outer catch prints the trace.
			out.println("<head>");
		
			// The title is read outside the inner try block
			out.println("<title>" + bundle.getString("pageTitle") + "</title>");		
			
			// Stylesheet and script URLs are relative, so they resolve against the servlet's own
			// URL.
			out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"indepth.css\">");							
					
			out.println("<script type=\"text/javascript\" src=\"script/indepth.js\"></script>");						
			out.println("<script type=\"text/javascript\" src=\"script/i3util.js\"></script>");						
			
			out.println("</head>");
			
			out.println("<body ");
			out.println("    leftmargin=\"0\"");
			out.println("    topmargin=\"0\"");
			out.println("    marginwidth=\"0\"");
			out.println("    marginheight=\"0\"");
			out.println("    bgcolor=\"#FFFFFF\">");
			out.println("");

			// Build the Page Header here using dynamic HTML
			out.println("<center>");
					
			// The gradient images use z-index -1 so they sit behind the header table instead of
			// pushing its cells aside.
			out.println("<img id=\"pageHeaderRightGradient\" style=\"position: relative; margin-top: 0px; margin-right: 0px; top: 0px; right: 114px; z-index: -1;\" border=\"0\" align=\"right\" src=\"images/main/gradientStripRight.gif\">");					
			out.println("<table id=\"pageHeaderTable\" cols=\"2\" border=\"0\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">");
			// The left header cell is fixed at 110 pixels wide and holds the logo image.
			out.println("<tr><td align=\"left\" valign=\"top\" width=\"110\" height=\"30\" nowrap=\"true\" onsubmit=\"\"><img src=\"images/main/JE.gif\" border=\"0\" alt=\"Precise for J2EE Home\"></td>");							
			out.println("<td align=\"right\" valign=\"middle\" height=\"30\" nowrap=\"true\">");
			out.println("<img style=\"position: absolute; left: 152px; top: 0px; margin-top: 0px; margin-left: 0px; z-index: -1;\" border=\"0\" src=\"images/main/gradientStrip.gif\">");
			
			out.println("<table width=\"100%\" style=\"margin-top: 0px;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			out.println("<tr><td align=\"left\" valign=\"middle\">");
	
			// Each of the four buttons swaps its className between BUTTONICON, BUTTONICON_H on
			// hover and BUTTONICON_D while pressed, and runs its click function on mouse up.
			out.println("<span id=\"dbIcon\" class=\"STATION BUTTONICON DBICON\">");
			out.println("<span onMouseup=\"clickDashboard();\" onMouseover=\"dbIcon.className='STATION BUTTONICON_H DBICON';\" onMouseout=\"dbIcon.className='STATION BUTTONICON DBICON';\" onMousedown=\"dbIcon.className='STATION BUTTONICON_D DBICON';\" text=\"Dashboard\">");
			out.println("<span style=\"position: relative; top: 1px; cursor: hand;\">Dashboard</span></span></span>");
			out.println("<span id=\"actIcon\" class=\"STATION BUTTONICON ACTICON\">");
			out.println("<span onMouseup=\"clickActivity();\" id=\"activityLink\" onMouseover=\"actIcon.className='STATION BUTTONICON_H ACTICON';\" onMouseout=\"actIcon.className='STATION BUTTONICON ACTICON';\" onMousedown=\"actIcon.className='STATION BUTTONICON_D ACTICON';\" text=\"Activity\">");
			out.println("<span style=\"position: relative; top: 1px; cursor: hand;\">Activity</span></span></span>");
			out.println("<span id=\"statIcon\" class=\"STATION BUTTONICON STATICON\">");
			out.println("<span onMouseup=\"clickStatistics();\" id=\"statisticsLink\" onMouseover=\"statIcon.className='STATION BUTTONICON_H STATICON';\" onMouseout=\"statIcon.className='STATION BUTTONICON STATICON';\" onMousedown=\"statIcon.className='STATION BUTTONICON_D STATICON';\" text=\"Statistics\">");
			out.println("<span style=\"position: relative; top: 1px; cursor: hand;\">Statistics</span></span></span>");
			out.println("<span id=\"smartuneIcon\" class=\"STATION BUTTONICON SMARTUNEICON\">");
			out.println("<span onMouseup=\"clickMemory();\" id=\"smartuneLink\" onMouseover=\"smartuneIcon.className='STATION BUTTONICON_H SMARTUNEICON';\" onMouseout=\"smartuneIcon.className='STATION BUTTONICON SMARTUNEICON';\" onMousedown=\"smartuneIcon.className='STATION BUTTONICON_D SMARTUNEICON';\" text=\"Memory\">");
			out.println("<span style=\"position: relative; top: 1px; cursor: hand;\">Memory</span></span></span>");
			
			out.println("</td>");
			
			out.println("<td align=\"right\" valign=\"top\">");
			out.println("<table width=\"100%\" style=\"margin-top: 14px;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			out.println("<tr>");
			out.println("<td align=\"right\" valign=\"middle\">");
			// Settings and Help sit in a nested table offset 14 pixels down, beside a 30-pixel
			// cell holding the idle animation image.
			out.println("<span class=\"GLOBALLINKS\"><a id=\"settingsId\" href=\"javascript: clickSettings();\">Settings</a>");
			out.println("	&nbsp;");			
			out.println("	<a id=\"helpId\" href=\"javascript:popupHelpWindow( 'help/en/' + 'i4j2ee_help.htm' );\">Help</a></span></td><td id=\"animId\" width=\"30\" align=\"right\" valign=\"middle\"><img border=\"0\" src=\"images/animOff.gif\"></td>");
			out.println("</tr>");
			out.println("</table>");
			out.println("</td>");

			// This script must come before the image map, whose area handlers call the three
			// functions it defines.
			out.println("<td width=\"116\" align=\"right\" valign=\"top\"><script type=\"text/javascript\">");
			out.println("");
			out.println("	function veritasLogo_onClick()");
			out.println("	{");
			out.println("	  openAboutBox();");
			out.println("	}");
			out.println("");
			out.println("function mapover(id, cursorVal) {");
			out.println("	var o = document.getElementById(id);");
			out.println("	if ( o ) {");
			out.println("		o.style.cursor = cursorVal;");
			out.println("	}");
			out.println("}");
			out.println("");
			out.println("function mapout(id) {");
			out.println("	var o = document.getElementById(id);");
			out.println("	if ( o ) {");
			out.println("		o.style.cursor = 'default';");
			out.println("	}");
			out.println("}");
			out.println("</script>");
			out.println("<div id=\"aboutmap\">");
			out.println("<map name=\"aboutimgmap\">");
			// The clickable rectangle spans x 57 to 115 and y 10 to 30 of the logo image. Hovering
			// sets the cursor of the aboutmap div, and leaving resets it to default.
			out.println("<area shape=\"rect\" coords=\"57,10,115,30\" alt=\"Precise Software Solutions\" onclick=\"veritasLogo_onClick();\" onmouseover=\"mapover('aboutmap','hand');\" onmouseout=\"mapout('aboutmap');\">");
			out.println("</map>");
			out.println("<img style=\"top: 0px; margin-top: 0px; margin-right: 0px; right: 0px;\" border=\"0\" src=\"images/main/logo_empty.gif\" usemap=\"#aboutimgmap\"></div>");							
			out.println("</td>");
			
			// These five lines close, in order, the header row, the inner table, the right cell,
			// the outer row and the header table.
			out.println("</tr>");
			out.println("</table>");
			out.println("</td>");
			out.println("</tr>");
			out.println("</table>");
			
			
			out.println("<!--");
			out.println("    The Page Content");
			out.println("-->");
			// The content box is a three-by-three table: corner images, tiled edges, and the
			// message table in the centre cell.
			out.println("<table");
			out.println("    border=\"0\"");
			out.println("    width=\"95%\"");
			out.println("    cellpadding=\"0\"");
			out.println("    cellspacing=\"0\"");
			out.println("    >");

			out.println("<tr>");
			// print rather than println keeps the cells free of whitespace between tags, so the
			// corner and edge images meet without gaps.
			out.print("    <td align=\"right\" valign=\"bottom\">");
			out.print("<img border=\"0\" src=\"images/box/topLeft.gif\"/>");
			out.print("</td>");

			out.print("<td align=\"center\" valign=\"bottom\" background=\"images/box/topTiled.gif\">");
			out.print("</td>");

			out.print("<td align=\"left\" valign=\"bottom\">");
			out.print("<img border=\"0\" src=\"images/box/topRight.gif\"/>");
			out.print("</td>");
			out.println("</tr>");

			out.println("<tr>");
			out.println("    <td");
			out.println("        align=\"right\"");
			out.println("        valign=\"top\"");
			out.println("        width=\"5\"");
			out.println("        background=\"images/box/leftTiled.gif\">");
			out.println("    </td>");
			out.println("    <td align=\"center\" valign=\"middle\" bgcolor=\"#ffffff\">");
			out.println("");		
			
			// This table holds the error message
			out.println("<table");
			out.println("    border=\"0\"");
			out.println("    width=\"100%\"");
			out.println("    cellpadding=\"10\"");
			out.println("    cellspacing=\"1\"");
			out.println("    >");
			out.println("<tr>");
			out.println("<td");
			out.println("    align=\"left\"");
			out.println("    valign=\"top\"");
			out.println("    bgcolor=\"#ffffff\">");
			out.println("");			
			
			// Every bundle lookup that uses request data is inside this try. A missing key, or a
			// null msgID that ResourceBundle.getString rejects, replaces the rest of the message
			// block with an encoded trace, while the page frame below still closes.
			try {
				out.println("<p>");
				out.println("<div class=\"DESCRIPTION\">");
				out.println( bundle.getString("pageTitle") );
				out.println("</div>");
				out.println("</p>");
				out.println("");
				
				// What problem caused us to end up here?
				out.println("<p>");
				out.println("<div class=\"CONTENT\">");
				out.println( bundle.getString("pageDescription") );
				out.println("</div>");
				out.println("</p>");
				out.println("");
				
				// The specific error message
				out.println("<p>");
				out.println("<div class=\"CONTENT\">");
				out.println("<font color=\"red\">");
				out.println("<pre>");
				// msgID names a bundle key rather than the text itself. The value goes inside pre
				// so its line breaks show as written.
				out.println( bundle.getString( request.getParameter("msgID") ) );
				out.println("</pre>");

				// Comparing from the constant makes an absent showStackTrace parameter count as
				// false.
				if ( "true".equalsIgnoreCase( request.getParameter("showStackTrace") ) ) {
					out.println("<pre>\nException Details:\n");
					// Like msgID, the exception parameter is a key into the same bundle.
					out.println( bundle.getString( request.getParameter("exception") ) );
					out.println("</pre>");
				}				
				out.println("</font>");
				out.println("</div>");
				out.println("</p>");
				out.println("");
				
				// What to do now?
				out.println("<p>");
				out.println("<div class=\"CONTENT\">");	
				out.println( bundle.getString( "pleaseCheck" ) );
				
				// Points the reader to the status screen, with the link text also coming from the
				// bundle.
				out.println("<a href=\"ui?screen=status\">" + bundle.getString( "systemStatus" ) + "</a> ");
				out.println( bundle.getString( "orContact" ) );
				out.println("</div>");
				out.println("</p>");					
			} catch (Exception e) {
				// The trace is gathered into a string first so it can be XML-encoded before being
				// placed in the HTML.
				StringWriter trace = new StringWriter();
				e.printStackTrace(new PrintWriter(trace));
				out.println( XMLEncoder.encode( trace.toString() ) );
			}
			// These closing tags run whether the message block finished or was cut short by the
			// inner catch, keeping the box table well formed.
			out.println("    </td>");
			out.println("</tr>");
			out.println("</table>");	
			out.println("    </td>");				
			out.println("    <td");
			out.println("        align=\"left\"");
			out.println("        valign=\"top\"");
			out.println("        width=\"5\"");
			out.println("        background=\"images/box/rightTiled.gif\">");
			out.println("    </td>");
			out.println("</tr>");
			
			out.println("<tr>");
			
			// The bottom row mirrors the top one, using bottom corner and edge images.
			out.print("<td align=\"right\" valign=\"top\">");
			out.print("<img border=\"0\" src=\"images/box/bottomLeft.gif\"/>");
			out.print("</td>");
			out.print("<td align=\"center\" valign=\"top\" background=\"images/box/bottomTiled.gif\">");
			out.print("</td>");
			out.print("<td align=\"left\" valign=\"top\">");
			out.print("<img border=\"0\" src=\"images/box/bottomRight.gif\"/>");
			out.print("</td>");
			
			out.println("</tr>");
			out.println("</table>");
			out.println("");
			
			out.println("</center>");
	
			out.println("");
			out.println("<br/>");
			out.println("<br/>");
			out.println("<br/>");
			out.println("");
		} catch (Exception e) {
			// Reached from any step before or outside the message block. The trace goes unencoded
			// to the same writer, after whatever HTML was already written.
			log( "Exception processing aother Exception!", e);	
			e.printStackTrace(out);
		}
	}

	/**
	 * Both paths are made canonical, which resolves "." and ".." and, where the file system
	 * allows, links, before the prefix test.
	 */
	private static boolean isWithin(File baseDir, File file) throws IOException {
		String base = baseDir.getCanonicalPath();
		// The trailing separator stops a sibling folder from matching. For example, base /x/xml
		// must not accept /x/xml2/f. It also means the base folder itself is never counted as
		// within.
		if ( !base.endsWith( File.separator ) ) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith( base );
	}
}
