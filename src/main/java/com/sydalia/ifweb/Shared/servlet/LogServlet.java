/*
 * Serves a log file to the browser as an HTML page, showing a byte range that defaults to the
 * file's last 200000 bytes. A request reaches sendLogResponse either through doGet or through the
 * overload that first stores a default log path in the logFile field. The log is read line by
 * line; each line is HTML-escaped and written followed by a break, or by a newline inside a text
 * area for .xml and .html files. Errors and refusals are written as short pages through
 * respondWithCode. The logFile field lives on the servlet object, so once set it also applies to
 * later calls on the same instance.
 */
package com.sydalia.ifweb.Shared.servlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A single shared object is reachable through getInstance; the container may also create its own
 * instance to call doGet.
 */
public class LogServlet extends HttpServlet {
	private static final byte BR_BYTES[] = "<br/>".getBytes();
    private static final byte CR_BYTES[] = "\n".getBytes();
	
    private static final String FONT_TERMINATOR = "</font>";
    
    // by default, only the last 200000 bytes of the log are printed
    private static final long BYTES_TO_DISPLAY = 200000L;
    
    /**
     * Created lazily by getInstance; the logFile default is kept on whichever instance handles the
     * call.
     */
    static LogServlet m_instance = null;

    /**
     * Check if this is a log request command
     * @param i4webCmd
     */
    public static boolean isLogRequest(String i4webCmd, String sQueryStr) {
        // Only the command is examined: "logview" and "x?action=log" both return true, while
        // "view" returns false.
        if( !i4webCmd.startsWith("log") ) {
            if( i4webCmd.indexOf("action=log") == -1 ) {
                return false;
	        }
        }
        return true;
    }

    public static LogServlet getInstance()
    {
        if(m_instance == null)
            m_instance = new LogServlet();

        return m_instance;
    }

    public LogServlet()
    {
    }
    
	public void sendLogResponse(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
	{
        // Starts as an empty string so the catch blocks can always name the file in their
        // messages.
        String logFileName = "";
		try
		{
            logFileName = req.getParameter("logFile");

            // Without a logFile parameter the stored default path is used; only a name taken from
            // the request goes through isInLogFolder.
            if(logFileName == null)
            {
                if(logFile != null && logFile.length() > 0)
                    logFileName = logFile;
                else
                {
                    respondWithGetFileName(req, resp);
                    return;
                }
            }
            else if(!isInLogFolder(new File(logFileName)))
            {
                respondWithPermissionDenied(req, resp, logFileName);
                return;
            }

    	    resp.setHeader("Pragma", "no-cache");

            String fileTypeStr = "log";

            // Initiate file to be read.
	        File f = new File(logFileName);
	        // A missing file passes this check; opening it later throws FileNotFoundException,
	        // which the first catch reports.
	        if (f.exists() && !f.canRead()) {
	            respondWithPermissionDenied(req, resp, logFileName);
	            return;
	        }

    		// Obtain size of log file (bytes)
	        long fileLength = f.length();

            // Get range specified as 'fromByte' to 'toByte', else default to the last BYTES_TO_DISPLAY bytes
	        String fromByteStr = req.getParameter("fromByte");
	        String toByteStr = req.getParameter("toByte");
            // Trace with a 500000-byte file and no parameters: toByte is 500000 and fromByte is
            // 300000. A toByte of 900000 is capped at 500000, and an unparsable value is ignored.
            long toByte = fileLength;
        		if( toByteStr != null ) {
        			try{ toByte = Math.min( fileLength, Long.parseLong(toByteStr) ); } catch (Exception e){}
        		}
            // With toByte 100000 the window would start below zero, so it is clamped to 0.
            long fromByte = Math.max( 0, toByte - BYTES_TO_DISPLAY);
        		if( fromByteStr!= null ) {
        			try{
				fromByte = Long.parseLong(fromByteStr); 
				// Example: fromByte 600000 with toByte 500000 falls back to the default start of
				// 300000.
				if(fromByte >= toByte) {
					// If fromByte >= toByte, use default
					fromByte = Math.max(0, toByte - BYTES_TO_DISPLAY);
				}
            } catch (Exception e){} }

    		// Fill display buffer with bytes (if it fails, the exception message is sent back to the browser).
	        FileInputStream fis = new FileInputStream(f);
	        // The reader below wraps this same stream, so the skip further down also moves where
	        // reading starts.
	        InputStream inputStream = new BufferedInputStream(fis, 255);
  	        OutputStream outStream = new BufferedOutputStream(resp.getOutputStream());
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader breader = new BufferedReader(reader);

            outStream.write("<HTML>".getBytes());
            outStream.write("   <HEAD>".getBytes());
            // The file name can come from the request, so it is escaped before it is put into the
            // title.
            outStream.write( ("      <TITLE>Precise Log viewer: " + escapeHtml(logFileName) + "</TITLE>").getBytes() );
            outStream.write("   </HEAD>".getBytes());
            outStream.write("   <BODY><H2>".getBytes());
            outStream.write("   </H2>".getBytes());

            // Start reading at byte for the 'fromByte' parameter 
            if( fromByte > 0 ) {
                // The skip can land in the middle of a line, so the first line shown may be
                // partial.
                inputStream.skip(fromByte);
            }

            boolean addedTextArea = false;
            outStream.write("<a name=\"topLabel\" href=\"#end\">goto end</a><br>".getBytes());
	        if(fileTypeStr.equals("html") || fileTypeStr.equals("xml"))
	        {
                outStream.write("<TEXTAREA width='100%' height='500' rows='50' cols='100'>".getBytes());
                addedTextArea = true;
	        }
			else if(logFileName.endsWith(".xml") || logFileName.endsWith(".html"))
	        {
				outStream.write("<TEXTAREA width='100%' height='500' rows='50' cols='100'>".getBytes());
				addedTextArea = true;
	        }

			String line = null;
			line=breader.readLine();
			boolean insideFontTag = false;
			while(line!=null)
			{
                // Escaping happens before bolding so that the <b> tags added below stay markup;
                // this is also why the marker is searched for in its escaped form.
                line = escapeHtml(line);
                // bold the processed url in log entries
                if((!addedTextArea) && (line.startsWith("[")))
                {
                    int ind = -1;

                    if((ind = line.indexOf("---&gt; Processing url ")) != -1)
                    {
                        // 23 is the length of "---&gt; Processing url ", so the bold text starts
                        // at the URL itself.
                        ind += 23;
                        line = (new StringBuffer(line.substring(0, ind))).append("<b>").append(line.substring(ind)).append("</b>").toString();
                    }
                }

                outStream.write(line.getBytes());
                if(insideFontTag)
                {
                    outStream.write(LogServlet.FONT_TERMINATOR.getBytes());
                    insideFontTag = false;
                }

                // line terminator: newline inside a text area, html break otherwise
                if(addedTextArea) 
                    outStream.write(CR_BYTES);
                else 
                    outStream.write(BR_BYTES);
                
                line=breader.readLine();
			} // end while reading lines

	        if(addedTextArea)
            outStream.write("</TEXTAREA>".getBytes());
                    
            outStream.write("<a name=\"end\" href=\"#topLabel\">goto top</a>".getBytes());        
    	    // When the page loads, the script clicks the topLabel link, whose href is #end, so the
    	    // view jumps to the newest lines.
    	    outStream.write("<script language=\"JavaScript\">\n <!-- \ntopLabel.click(); \n//-->\n </script>".getBytes());
	        outStream.write("</BODY>".getBytes());
            outStream.write("</HTML>".getBytes());
		        
			outStream.flush();
			outStream.close();

			} // end try
	    	catch (FileNotFoundException fe)
	    	{
    	    	try {
    		    	// A missing file is reported with status 200 and a readable page rather than
    		    	// an error code.
    		    	respondWithCode(HttpServletResponse.SC_OK, "File not found: " + escapeHtml(logFileName), resp );
	    		}
    	    	catch (java.io.IOException ioe) {}
	    	}
	    	catch (Exception e)
	    	{
    	    	try {
	    		    // Any other failure, including an IOException from the canonical path lookup
	    		    // in isInLogFolder, is reported as status 500.
	    		    respondWithCode(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Dump Inquire Log Servlet experienced an exception: " + e.getMessage(), resp );
	    		}
    	    	catch (java.io.IOException ioe) {}
	    	}
    	
    } 

    private void respondWithPermissionDenied(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp, String logFileName)
    {
		try {
    		respondWithCode(HttpServletResponse.SC_OK, "File cannot be read: " + escapeHtml(logFileName), resp );
		} catch (java.io.IOException ioe) {}
	}

    // a requested file must lie in the folder of the log this viewer was given, else in the logs folder
    private boolean isInLogFolder(File f) throws IOException
    {
        // The allowed folder is the parent of the stored default log, or a relative "logs" folder
        // when no default is set.
        File folder = (logFile != null && logFile.length() > 0) ? new File(logFile).getAbsoluteFile().getParentFile() : new File("logs");
        String folderPath = folder.getCanonicalPath();
        // The trailing separator stops a sibling folder such as "logs2" from matching the prefix
        // "logs".
        if(!folderPath.endsWith(File.separator))
            folderPath = folderPath + File.separator;
        // Canonical paths resolve ".." segments and links, so a name like "logs/../x" is compared
        // by where it really points.
        return f.getCanonicalPath().startsWith(folderPath);
    }

    private void respondWithGetFileName(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp)
    {
		try {
    		respondWithCode(HttpServletResponse.SC_OK, "no log file specified.", resp );
		} catch (java.io.IOException ioe) {}
	}

	/**
	 * A non-empty path replaces the stored default for this and later requests; a null or empty
	 * path keeps the previous one.
	 */
	public void sendLogResponse(javax.servlet.http.HttpServletRequest httpReq, javax.servlet.http.HttpServletResponse httpRes, String logFile)
	{
		if( logFile != null && logFile.length() > 0 )
			this.logFile = logFile;
			
		sendLogResponse(httpReq, httpRes);
    }

	/**
	 * Direct GET requests have no default path supplied, so they rely on a logFile parameter or on
	 * a default stored earlier.
	 */
	protected void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws javax.servlet.ServletException, java.io.IOException
    {
		sendLogResponse(req, resp);
	}

    public static void respondWithCode(int statusCode, String reply, javax.servlet.http.HttpServletResponse response) throws java.io.IOException
    {
        // Status 400 is left to the container's error page; every other code gets the small HTML
        // page built below.
        if(statusCode == HttpServletResponse.SC_BAD_REQUEST)
        {
            response.sendError(statusCode, reply);
            return;
        }

        response.setStatus(statusCode);
        response.setContentType("text/html");
	    response.setHeader("Pragma", "no-cache");

	    // The reply is inserted as given, so callers escape any request values in it before
	    // passing it here.
	    StringBuffer sb = new StringBuffer(500);
        sb.append("<HTML>\n");
        sb.append("   <HEAD>\n");
        sb.append("     <TITLE>Precise Log Viewer</TITLE>\n");
        sb.append("   </HEAD>\n");
        sb.append("   <BODY>\n");
        sb.append(reply);
        sb.append("\n   </BODY>\n");
        sb.append("</HTML>\n");
		
		response.getOutputStream().write(sb.toString().getBytes());
        response.getOutputStream().flush();
    }

    // escapes html special characters of a request supplied value before it is written into a page
    private static String escapeHtml(String text)
    {
        // Null is passed through unchanged; string concatenation with the result then yields the
        // text "null".
        if(text == null)
            return null;
        StringBuffer sb = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            switch(ch)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
        
    // full qualified file name to be displayed
    private String logFile = null;

}
