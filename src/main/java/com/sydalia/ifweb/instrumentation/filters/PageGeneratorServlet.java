/*
 * Test servlet that answers GET requests with deliberately shaped responses, chosen by the "mode"
 * request parameter, so that whatever sits between server and browser can be observed. doGet
 * compares the mode case-insensitively and hands off to one handler; a missing or unknown mode
 * gets a usage page from printPage. The file modes read a file, check that it lies in the folder
 * of m_file, and send it whole, in fixed steps, in two parts or in listed lengths, flushing the
 * response between pieces. Forward and include mode dispatch back to this servlet. The re-entered
 * call reads the request attribute PageGeneratorServlet_NESTED to see that it is the nested call.
 * servletConfig, stored by init, must be set before those two modes run.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no per-request state in fields; servletConfig is written once by init and m_file is a
 * fixed static path, so concurrent requests share only these two values.
 */
public class PageGeneratorServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
     * Levels for returning an error page.
     */
    private static final String[] levelStrings = { "INFO", "ERROR"};
    /**
     * Index into levelStrings; printPage uses level directly as the array index, so only 0 and 1
     * are valid levels.
     */
    private static final int LEVEL_INFO  = 0;
    private static final int LEVEL_ERROR = 1;
    
    /**
     * Opens the document and writes a complete HEAD; printPage prints BODY after it and closes
     * with FOOTER.
     */
    private static final String HEADER = "<HTML>" + Constants.NEW_LINE_STR + "<HEAD>" 
                                       + Constants.NEW_LINE_STR 
                                       + "<TITLE>Page generator servlet</TITLE>"  
                                       + Constants.NEW_LINE_STR + "</HEAD>";

    private static final String FOOTER = "</HTML>";
    
    private static final String MODE                 = "mode";
    
    /**
     * Request parameter names; "step" is the piece size for stepped writing, and "split" is the
     * offset at which the second of two writes begins.
     */
    private static final String BYTE_INTERVAL        = "step";
    private static final String PRAT2_START_INDEX    = "split";
    private static final String CHAR_ENC             = "charenc";
    private static final String FILE_NAME            = "filename";
    private static final String USE_CL               = "useCl";
    private static final String CONTENT_ENC          = "ce";
    /**
     * Read only by doLoadFile, which treats each semicolon-separated number as the length of the
     * next piece, not as an absolute index.
     */
    private static final String SPLITS               = "splits";     // split in several parts,
    /**
     * Only takes effect together with step=1, where each element is written by a single-element
     * write call instead of a one-length range write.
     */
    private static final String SINGLE_BYTE          = "singleByte";
    /**
     * Only checked by doLoadFileAsStr, and only when charenc is UTF-16.
     */
    private static final String CREATE_UTF_16_BOM_FILES = "createUtf16BomFiles";
    
    /**
     * Read only by doLoadFile; when absent the content type defaults to text/html.
     */
    private static final String CONTENT_TYPE        = "ct"; // For modes where it is required to change the content type
    /**
     * Read by the nested branch of doForward2 and by doCheckTimes, which set the given value as
     * the content type and add a no-cache header.
     */
    private static final String CHANGE_CONTENT_TYPE = "changeCT";
    
    /**
     * Relative path, so it resolves against the process working directory; its parent folder is
     * the only folder the file modes accept, and the gzip modes read this file itself as their
     * content.
     */
    private static File m_file = new File("myhtmlfile.html");
    
    /**
     * Defines pausecomp, which spins in a loop until the given number of milliseconds has passed;
     * doCheckTimes later emits a call to it to hold up rendering in the browser.
     */
    private static final String BUSY_SCRIPT 
        = "<script language=\"javascript\">\n" 
        + "            function pausecomp(millis) \n" 
        + "            {\n" 
        + "              date = new Date();\n"
        + "              var curDate = null;\n"
        + "              do { \n" 
        + "                var curDate = new Date();\n" 
        + "                     } \n" 
        + "              while(curDate-date < millis);\n" 
        + "            } \n" 
        + "            </script> \n";
    
    /*
     * Response headers
     */
    public static final String HEADER_NAME        = "header";   // Header name, response header
    /**
     * doResponseHeaders appends a digit 0 through 9 to this name and to HEADER_NAME, pairing size3
     * with header3, for example.
     */
    private static final String HEADER_SIZE       = "size";     // size of header to create
    /**
     * Every generated header value is made only of this character, so a header's length equals the
     * requested size.
     */
    private static final char   HEADER_VALUE_CHAR = 'X';
    
    private static final String MODE_RESPONSE_HEADERS = "responseHeaders";
    /*
     * Does the correctness test
     */
    private static final String MODE_CHECK_TIMES = "checkTimes";
    /**
     * Loads the specified file using bytes
     */
    private static final String MODE_LOAD_FILE   = "loadfile";
    /**
     * Loads the specified file using strings
     */
    private static final String MODE_LOAD_FILE_AS_STR = "loadFileAsStr";
    
    private static final String MODE_SEND_ERROR = "sendError";
    
    private static final String MODE_TEST_STRICT_API = "testStrictApi";
    
    private static final String MODE_HEADERS = "getHeaders";
    
    private static final String MODE_FORWARD = "forward";
    
    private static final String MODE_INCLUDE = "include";
    
    /**
     * Set in init and used by doInclude and doForward2 to reach the servlet context's request
     * dispatcher.
     */
    private ServletConfig servletConfig;

    /**
     * Stores the config for later dispatching; nothing else is set up here.
     */
    @Override
    public void init(ServletConfig config_) throws ServletException {
        servletConfig = config_;
    }
    
    /**
     * The mode string is matched with equalsIgnoreCase, so "LOADFILE" works too; a null mode
     * matches nothing and falls through to the usage page.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

        try {
            String mode = request.getParameter(MODE);
        	if ("gzipAllChunks".equalsIgnoreCase(mode)) {
        	    doGzipAllChunks(request, response);
        	} else if ("gzipEachChunk".equalsIgnoreCase(mode)) {
        	    doGzipEachChunk(request, response);
        	} else if (MODE_RESPONSE_HEADERS.equalsIgnoreCase(mode)) {
        	    doResponseHeaders(request, response);
        	} else if (MODE_CHECK_TIMES.equalsIgnoreCase(mode)) {
        	    doCheckTimes(request, response);
        	} else if (MODE_LOAD_FILE.equalsIgnoreCase(mode)) {
        	    doLoadFile(request, response);
        	} else if (MODE_LOAD_FILE_AS_STR.equalsIgnoreCase(mode)) {
        	    doLoadFileAsStr(request, response);
        	} else if (MODE_SEND_ERROR.equalsIgnoreCase(mode)) {
        	    doSendError(request, response);
        	} else if (MODE_TEST_STRICT_API.equalsIgnoreCase(mode)) {
        	    doTestStrictApi(request, response);
        	} else if (MODE_HEADERS.equalsIgnoreCase(mode)) {
        	    doGetHeaders(request, response);
        	} else if (MODE_FORWARD.equalsIgnoreCase(mode)) {
        	    doForward2(request, response);
        	} else if (MODE_INCLUDE.equalsIgnoreCase(mode)) {
        	    doInclude(request, response);
        	} else {
        	    // Rebuilds the URL the client sent, adding the query string only when one exists,
        	    // so the usage page can echo it back.
        	    String uri = request.getRequestURI();
        	    String queryString = request.getQueryString();
        	    String strRequestURL = queryString == null ? uri : uri + "?" + queryString;
        	    
        	    // The echoed URL goes through escapeHtml because it is request data placed inside
        	    // HTML markup; the rest of the page is fixed text.
        	    String usageStr = 
        	        "<h2>Uasge:</h2><br>" 
        	    	+ MODE + "=[" + MODE_LOAD_FILE + " | " + MODE_LOAD_FILE_AS_STR + "]&" + FILE_NAME + "=FILE_NAME[&" + USE_CL + "=1][&" + CONTENT_ENC + "=(gzip | deflate)]"
        	        + "[&" + BYTE_INTERVAL + "=NUMBER][&" + PRAT2_START_INDEX + "=NUMBER][&" + SPLITS + "=NUMBER;NUMBER\u2026]"
        	    			+ "[&" + CHAR_ENC + "=ENCODING]<br>"
        	    	+ "or<br>" + MODE + "=[" + MODE_CHECK_TIMES + "]&serverTime=NUMBER&renderTime=NUMBER"
        	    	+ "<br>or" + "<br>" + MODE + "=[" + MODE_RESPONSE_HEADERS + "]&header1..10=STRING&size1..10=NUMBER"
        	    	
        	    	+ "<br>" + "<br>Example:" 
        	    	+ "<br>http://testhost.example:7001/clasys/PageGeneratorServlet?mode=loadFile&filename=test2.html&step=100&useCl=1&ce=gzip"
        	    	+ "<br>http://testhost.example:7001/clasys/PageGeneratorServlet?mode=loadFileAsStr&filename=test2.html&step=100&useCl=1&charenc=UTF-16"
        	    	+ "<br>" + "<br>" + "You entered the following uri: '" + escapeHtml(strRequestURL) + "'"
        	        + "<br><br><h3>Must specify a mode, available modes:</h3><br>"
        	        + "<h4>mode=" + MODE_CHECK_TIMES + "</h4> for correctness test, Must specify <b>'" + "serverTime" + "'</b> & <b>'" + "renderTime" + "'</b> in milliseconds<br><br><br>"
        	        + "<h4>mode=" + MODE_LOAD_FILE + "</h4> read the file specified by <b>'" + FILE_NAME + "'</b>, will load it in bytes and display as is.<br>"
        	        + "<br>can also use the following parameters:"
        	        + "<br><b>'" + CHAR_ENC + "'</b> to change the char encoding response header,"
        	        + "<br><b>'" +BYTE_INTERVAL + "'</b> for step size"
        	        + "<br><b>'" + USE_CL + "'</b> for chunked or not"
        	        + "<br><b>'" + PRAT2_START_INDEX + "'</b> for split index"
        	        + "<br><b>'" + SPLITS + "'</b> for split indexes seperated by ';'"
        	        + "<br><b>'" + CONTENT_ENC + "=gzip'</b> for loading the file as a gzip file (will save the gzip file as 'orig filename'.gzip<br><br><br>"
        	        + "<h4>mode=" + MODE_LOAD_FILE_AS_STR + "</h4> read the file specified by <b>'" + FILE_NAME + "'</b>, loads the file as string " +
        	        		"& displays it in the char enc specified by the <b>'" + CHAR_ENC + "'</b> param."
        	       + "can also use the following parameters:"
                   + "<br><b>'" + CREATE_UTF_16_BOM_FILES + "=1'</b> to create utf-16 bom files,"
                   + "<br><b>'" +BYTE_INTERVAL + "'</b> for step size"
                   + "<br><b>'" + USE_CL + "'</b> for chunked or not"
                   + "<br><b>'" + PRAT2_START_INDEX + "'</b> for split index"
                   + "<br><b>'" + SPLITS + "'</b> for split indexes seperated by ';'"
                   + "<br><br><br>"
                   + "<h4>mode=" + MODE_TEST_STRICT_API + "</h4> Tests the strict api limitaion by using writer & outputstream in the same time. "
        	       + "<br><br><br>"
                   + "<h4>mode=" + MODE_SEND_ERROR + "</h4> Sends an error using the method \"sendError()\". "
                   + "<br><br><br>"
        	       + "<h4>mode=" + MODE_RESPONSE_HEADERS + "</h4> generats response headers. " + "Use with parameters:"
        	       + "<br><b>'" + HEADER_NAME + "1..10'</b> for header name"
        	       + "<br><b>'" + HEADER_SIZE + "1..10'</b> for header size"
        	       + "<br><br><br>"
        	       + "<h4>mode=" + MODE_HEADERS + "</h4> prints request headers. "
        	       + "<br><br><br>"
        	       + "<h4>mode=gzipAllChunks</h4>"
        	       + "<h4>mode=gzipEachChunk</h4>"
        	       + "<br>";
        	        
        	    // Uses LEVEL_ERROR, so the usage page is also logged to standard error.
        	    printPage(LEVEL_ERROR, usageStr, response);
        	}          
        } catch (Throwable t_) {
            throw t_;
        }
    }
    
    /**
     * Escapes HTML special characters so request data can be echoed safely.
     */
    private static String escapeHtml(String text) {
        // Null input returns null rather than throwing, which callers such as doGetHeaders pass
        // straight through into string concatenation.
        if (text == null) {
            return null;
        }
        // Capacity starts at the input length and grows as needed, since each replaced character
        // becomes an entity of four to six characters, e.g. "a<b&c" becomes "a&lt;b&amp;c".
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Handles mode=include in two passes over the same request object: the outer pass marks the
     * request and includes this servlet again, and the included pass, still seeing mode=include,
     * finds the mark and prints its own page.
     */
    private void doInclude(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // A non-null attribute means this call is the one running inside the include.
        String attrVal = (String)request.getAttribute("PageGeneratorServlet_NESTED");
        if (attrVal != null) {
            // nested request
            printPage(LEVEL_INFO, "Request was included & caught. nested=" + attrVal, response);
            return;
        }
        // The mark has to be set before dispatching; without it the included call would take this
        // branch again and include itself once more.
        request.setAttribute("PageGeneratorServlet_NESTED", "true");
        System.out.println("Including request...");
        // The path maps back to this servlet, and the request keeps its parameters, so the
        // included call re-enters doGet with the same mode.
        servletConfig.getServletContext().getRequestDispatcher("/PageGeneratorServlet").include(request, response);
        // Runs after the included call returns, so the response carries whatever the included page
        // wrote followed by this page.
        printPage(LEVEL_INFO, "Request was included", response);
    }
    
    /**
     * Handles mode=forward in two passes, like doInclude: the outer pass marks the request and
     * forwards, and the forwarded pass finds the mark and writes the response itself.
     */
    private void doForward2(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        String attrVal = (String)request.getAttribute("PageGeneratorServlet_NESTED");
        if (attrVal != null) {
            // nested request - overwrite content that was forwarded
            response.setContentType("text/html");
            // Buffer size and content-type header are set before any body bytes are written, while
            // the response is still uncommitted.
            response.setBufferSize(8192);
            response.setHeader("Content-Type", "text/html; charset=UTF-8");
            System.out.println("PageGeneratorServlet: Calling getOutputStream...");
            // The output stream is taken first here; the writer is requested further down on the
            // same response, a combination the Servlet API permits only one of.
            OutputStream os = response.getOutputStream();
            
            // Writes twelve space bytes in five separate calls (2+2+2+2+4), so the output stream
            // receives several small writes before the message.
            os.write("  ".getBytes(), 0, 2);
            os.write("  ".getBytes(), 0, 2);
            os.write("  ".getBytes(), 0, 2);
            os.write("  ".getBytes(), 0, 2);
            os.write("    ".getBytes(), 0, 4);
            
            // The optional content type is applied after the stream was obtained and after bytes
            // were written, so it only reaches the client if the response has not yet been
            // committed.
            String newCT = request.getParameter(CHANGE_CONTENT_TYPE);
            if (newCT != null && (!"".equals(newCT))) {
                response.setContentType(newCT);
                response.setHeader("Cache-Control", "no-cache");
            }
            String msg = "Request was forwarded & caught. nested=" + attrVal;
            
            // pw starts as null so the finally block closes a writer only if getWriter actually
            // returned one.
            PrintWriter pw = null;
            try {
                System.out.println("PageGeneratorServlet: Calling getWriter...");
                pw = response.getWriter();
                pw.write(msg);
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
            
            return;
        }
        // The mark must be set before forwarding so the forwarded call takes the nested branch
        // instead of forwarding again.
        request.setAttribute("PageGeneratorServlet_NESTED", "true");
        response.setContentType("text/html");
        String msg = "Forwarding request... ";
        System.out.println(msg);
        // Forwarding hands the whole response to the nested call; this method writes nothing after
        // it returns.
        servletConfig.getServletContext().getRequestDispatcher("/PageGeneratorServlet").forward(request, response);
    }

    /**
     * Collects request headers and cookies through Utils and shows them as one HTML page.
     */
    private void doGetHeaders(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String reqCookies = Utils.getRequestCookies(request);
        String reqHeaders = Utils.getRequestHeaders(request);
        // Only the request data is escaped; newLineToBR is applied afterwards to the whole string,
        // so the line breaks become markup that escaping cannot touch, and the fixed tags stay
        // unescaped.
        String responseStr = Utils.newLineToBR("<b>Request Headers:</b>"
                                               + Constants.NEW_LINE_STR
                                               + escapeHtml(reqHeaders)
                                               + Constants.NEW_LINE_STR
                                               + Constants.NEW_LINE_STR
                                               + "</p>" 
                                               + "<b>Request Cookies:</b>"
                                               + Constants.NEW_LINE_STR
                                               + escapeHtml(reqCookies)
                                               + Constants.NEW_LINE_STR);
       
       printPage(LEVEL_INFO, responseStr, response);
    }

    /**
     * Test limitaions of the API when trying to use the outputstream & writer on the same time.
     * Should fail with:<br>
     * java.lang.IllegalStateException: PrintWriter already acquired<br>
     * 
     * Or:<br>
     * java.lang.IllegalStateException: ServletOutputStream already acquired<br>
     * 
     * Depending on which one is used first
     * 
     * @throws IOException
     */
    private void doTestStrictApi(HttpServletRequest request_, HttpServletResponse response_) throws IOException {
        // The writer is obtained and flushed first, so getOutputStream below is the call expected
        // to be refused; everything after it runs only if the container hands out both.
        PrintWriter pw = response_.getWriter();
        pw.write("This String was formed using PrintWriter 1.");
        pw.flush();
        
        ServletOutputStream os = response_.getOutputStream();
        os.write("This String was formed using ServletOutputStream 1.".getBytes());
        
        pw.write("This String was formed using PrintWriter 2.");
        pw.flush();
        
        os.write("This String was formed using ServletOutputStream 2.".getBytes());
        
        pw.write("End by PrintWriter");
        pw.flush();
        
        os.write("End by ServletOutputStream".getBytes());
        pw.close();
        os.close();
    }
    
    /**
     * Sends a 404 error and resets the response
     */
    private void doSendError(HttpServletRequest request_, HttpServletResponse response_) throws IOException {
        // Nothing is written after sendError, so the container produces the error page for status
        // 404 with this message.
        response_.sendError(HttpServletResponse.SC_NOT_FOUND, "just testing...");
    }
    
    /**
     * Try to create response headers<br>
     * Uses parameters 'header0..9' for header names, & 'size0..9' to specify the header's size
     */
    private void doResponseHeaders(HttpServletRequest request_, HttpServletResponse response_) throws IOException {
    	// Collects one summary line per header that was set, printed once after all headers are in
    	// place.
    	StringBuffer sb = new StringBuffer(1024);
    	// Checks indexes 0 through 9; a header is set only when both header<i> and size<i> are
    	// present, e.g. header3=X-Test&size3=5 sets "X-Test: XXXXX".
    	for (int i = 0; i < 10; ++i) {
    	    String headerName = request_.getParameter(HEADER_NAME + i);
    	    if (headerName != null) {
    	        String headerSizeStr = request_.getParameter(HEADER_SIZE + i);
    	        if (headerSizeStr != null) {
    	            // A size that is not a number throws NumberFormatException, and a negative
    	            // size makes the array allocation throw, so either ends the request.
    	            int headerSize = Integer.parseInt(headerSizeStr);
    	            char[] headerValue = new char[headerSize];
    	            for (int j = 0; j < headerSize; ++j) {
    	                headerValue[j] = HEADER_VALUE_CHAR;
    	            }
    	            sb.append("Setting header '" + escapeHtml(headerName) + "' in length " + headerSize + "<br>" + Constants.NEW_LINE_STR);
    	            // setHeader replaces any earlier value, so if two indexes give the same name,
    	            // the higher index wins.
    	            response_.setHeader(headerName, new String(headerValue));
    	        }
    	    }
    	}
    	// Printed after the loop because headers have to be set before the page body commits the
    	// response.
    	printPage(LEVEL_ERROR, sb.toString(), response_);
    }
    
    /**
     * Sends a file as text through the writer: it validates the name, reads the file into a
     * string, optionally writes UTF-16 variants to disk, sets the content length, then writes
     * stepped, split or whole.
     */
    private void doLoadFileAsStr(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String filename = request.getParameter(FILE_NAME);
        if (filename == null) {
            printPage(LEVEL_ERROR, "Must specify '" + FILE_NAME + "'<br>can specify:<br>'" + CHAR_ENC + "'<br>" + BYTE_INTERVAL + "<br>" + PRAT2_START_INDEX + "<br>", response);
            return;
        }
        // Rejects any name whose canonical path lies outside the folder of m_file, before the file
        // is read.
        if (!isInTestFolder(new File(filename))) {
            printPage(LEVEL_ERROR, "'" + FILE_NAME + "' must name a file in the folder of " + m_file.getName(), response);
            return;
        }
        String fileContent = Utils.readFileToString(filename);
        
        String charEnc = request.getParameter(CHAR_ENC);
        
        // BOM files are written only when charenc is UTF-16 (any case) and createUtf16BomFiles is
        // 1 or true.
        if ("UTF-16".equalsIgnoreCase(charEnc)) {
            String createBomFiles = request.getParameter(CREATE_UTF_16_BOM_FILES);
            if ("1".equals(createBomFiles) || "true".equalsIgnoreCase(createBomFiles)) {
                createUtf16BomFiles(filename, fileContent);
            }
        }
        
        int strLen = fileContent.length();
        // With an encoding, the length is the byte count in that encoding; Java's "UTF-16" encoder
        // adds a two-byte byte order mark, so 10 chars give 22. An unknown encoding name makes
        // getBytes throw.
        if (charEnc != null && (!"".equals(charEnc))) {
            response.setContentType("text/html; charset=" + charEnc);
            updateContentLength(fileContent.getBytes(charEnc).length, request, response);
        } else {
            response.setContentType("text/html");
            // Without an encoding the length is the character count, which equals the byte count
            // only when every character encodes as one byte.
            updateContentLength(strLen, request, response);
        }
        
        // The writer is requested after the content type is set, so the charset given there is the
        // one it encodes with.
        PrintWriter pw = response.getWriter();
        
        String byteIntStr = request.getParameter(BYTE_INTERVAL);
        // A missing step becomes -1, which turns stepping off; the same holds for split below.
        int byteint = byteIntStr != null ? Integer.parseInt(byteIntStr) : -1;
        
        String part2IndexStr = request.getParameter(PRAT2_START_INDEX);
        int part2Index = part2IndexStr != null ? Integer.parseInt(part2IndexStr) : -1;
        
        String singleByteStr = request.getParameter(SINGLE_BYTE);
        boolean singleByte = "1".equals(singleByteStr) || "true".equals(singleByteStr);
        
        // Stepped writing takes precedence over split; e.g. 250 chars with step=100 go out as 100,
        // 100 and 50, each flushed through the writer and the response so they leave as separate
        // pieces.
        if (byteint > 0) {
            for (int i = 0; i < strLen; i += byteint) {
                // With step=1 and singleByte the char is written alone through write(int) rather
                // than as a one-length range.
                if (byteint == 1 && singleByte) {
                    pw.write(fileContent.charAt(i));
                } else {
                    pw.write(fileContent, i, Math.min(byteint, strLen - i));
                }
                pw.flush();
                response.flushBuffer();
            }
        } else if (part2Index > 0 && part2Index < strLen) {
            pw.write(fileContent, 0, part2Index);
            pw.flush();
            response.flushBuffer();
            
            pw.write(fileContent, part2Index, strLen - part2Index);
            
            pw.flush();
            response.flushBuffer();
        } else {
            // write anyways for flushing it
            pw.write(fileContent);
        }
        pw.flush();
        pw.close();
    }

    /**
     * Will create utf-16 files with bom, those files are not part of test, just for producing files with
     * bom
     * 
     * @param filename base name of the files to create
     * @param text content to encode
     */
    private void createUtf16BomFiles(String filename, String text) throws IOException {
        // One buffer is reused; reset before each file keeps the previous file's bytes from
        // leaking into the next.
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        
        byte[] leBytes = text.getBytes("UTF-16LE");
        byte[] beBytes = text.getBytes("UTF-16BE");
        
        // deliberately invalid BOM
        ba.write(new byte[] {(byte)0xEE, (byte)0xEE});
        ba.write(leBytes);
        Utils.saveToFile(ba.toByteArray(), filename + ".UTF16ERRORBOM");
        
        // BE
        ba.reset();
        ba.write(CharEncByteSet.BE_BOM);
        ba.write(beBytes);
        Utils.saveToFile(ba.toByteArray(), filename + ".UTF16BEBOM");
        
        // LE-------------------------------------------
        ba.reset();
        
        ba.write(CharEncByteSet.LE_BOM);
        ba.write(leBytes);
        Utils.saveToFile(ba.toByteArray(), filename + ".UTF16LEBOM");
        
        // Without bom, LE
        ba.reset();
        ba.write(leBytes);
        Utils.saveToFile(ba.toByteArray(), filename + ".UTF16LE");
     
        // Without bom, BE-------------------------------------------
        ba.reset();
        ba.write(beBytes);
        Utils.saveToFile(ba.toByteArray(), filename + ".UTF16BE");
    }
    
    /**
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void doLoadFile(HttpServletRequest request_, HttpServletResponse response_) throws FileNotFoundException, IOException {
        String filename = request_.getParameter(FILE_NAME);
        String charEnc = request_.getParameter(CHAR_ENC);
        String ce = request_.getParameter(CONTENT_ENC);
        String ct = request_.getParameter(CONTENT_TYPE);
        String ctStr = null;
        if (filename == null) {
            printPage(LEVEL_ERROR, "Must specify '" + FILE_NAME + "'<br>Can also specify '" + CHAR_ENC + "'", response_);
            return;
        }
        // When ce is given the file actually read, and possibly created, is filename.ce, so that
        // path is checked against the folder as well as the plain name.
        if (!isInTestFolder(new File(filename)) || (ce != null && !isInTestFolder(new File(filename + "." + ce)))) {
            printPage(LEVEL_ERROR, "'" + FILE_NAME + "' must name a file in the folder of " + m_file.getName(), response_);
            return;
        }
        
        // The content type is either ct or text/html, with charenc appended if present; e.g. no ct
        // and charenc=UTF-8 give "text/html; charset=UTF-8".
        if (ct != null) {
            ctStr = ct;
        } else {
            ctStr = "text/html";
        }
        if (charEnc != null) {
            ctStr += "; charset=" + charEnc;
        }
        response_.setContentType(ctStr);
        
        /*
         * load as a compressed file
         */
        File f = null;
        // An existing filename.ce is reused as is; only when it is missing is it produced by
        // createCompressedFile, which accepts only gzip and deflate.
        if (ce != null) {
            f = new File(filename + "." + ce);
            if (!f.exists()) {
                f = createCompressedFile(filename, ce);
            }
            // The Content-Encoding header carries the ce parameter verbatim.
            response_.setHeader("Content-Encoding", ce);
        } else {
            f = new File(filename);
        }
        
        // The whole file is held in memory; with ce the size below is the compressed size, which
        // is what the content length and the slicing work with.
        byte[] fileBuf = Utils.readFile(f);
        int fileSize = fileBuf.length;
        
        ServletOutputStream out = response_.getOutputStream();
        
        updateContentLength(fileSize, request_, response_);
        
        String byteIntStr = request_.getParameter(BYTE_INTERVAL);
        int byteint = byteIntStr != null ? Integer.parseInt(byteIntStr) : -1;
        
        String part2IndexStr = request_.getParameter(PRAT2_START_INDEX);
        int part2Index = part2IndexStr != null ? Integer.parseInt(part2IndexStr) : -1;
        
        String singleByteStr = request_.getParameter(SINGLE_BYTE);
        boolean singleByte = "1".equals(singleByteStr) || "true".equals(singleByteStr);
        
        String splits = request_.getParameter(SPLITS);
        
        // Step takes precedence over split, and split over splits; e.g. 250 bytes with step=100 go
        // out as 100, 100 and 50, each followed by flushBuffer.
        if (byteint > 0) {
            for (int i = 0; i < fileSize; i += byteint) {
                if (byteint == 1 && singleByte) {
                    out.write(fileBuf[i]);   
                } else {
                    out.write(fileBuf, i, Math.min(byteint, fileSize - i));
                }
                response_.flushBuffer();
            }
        } else if (part2Index > 0 && part2Index < fileSize) {
            out.write(fileBuf, 0, part2Index);
            response_.flushBuffer();
            out.write(fileBuf, part2Index, fileSize - part2Index);
        } else if (splits != null) {
            int index = 0;
            StringTokenizer st = new StringTokenizer(splits, ";");
            while(st.hasMoreElements()) {
                int len = Integer.parseInt((String)st.nextElement());
                out.write(fileBuf, index, len);
                response_.flushBuffer();
                index += len;
            }
            // write anyways in case we didn't finish writing it
            if (index < fileSize) {
                out.write(fileBuf, index, fileSize - index);
            }
        } else {
            // write anyways for flushing it
            out.write(fileBuf);
        }
        out.flush();
        out.close();
    }

    /**
     * True when the file lies in the folder of the test page m_file, the folder that relative file
     * names are read from.
     */
    private static boolean isInTestFolder(File f) throws IOException {
        String folderPath = m_file.getAbsoluteFile().getParentFile().getCanonicalPath();
        // The trailing separator keeps a sibling folder that shares the prefix from matching, e.g.
        // "/srv/app2/x" does not start with "/srv/app/".
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return f.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Will save the compressed file as 'oldFileName.ce'
     * @param oldFileName file to compress
     * @param ce content encoding, gzip or deflate
     * @return the compressed file
     * @throws IOException
     */
    private File createCompressedFile(String oldFileName, String ce) throws IOException {
        if (ce.equalsIgnoreCase("gzip")) {
            byte[] fileBuf = Utils.readFile(oldFileName);
            byte[] zippedData = Utils.zipData(fileBuf);
            
            String newFileName = oldFileName + "." + ce;
            Utils.saveToFile(zippedData, newFileName);
            return new File(newFileName);
        } else if (ce.equalsIgnoreCase("deflate")) {
            byte[] fileBuf = Utils.readFile(oldFileName);
            byte[] zippedData = Utils.deflateData(fileBuf);
            
            String newFileName = oldFileName + "." + ce;
            Utils.saveToFile(zippedData, newFileName);
            return new File(newFileName);
        }
        // Any other encoding writes no file and fails the request with an IOException.
        throw new IOException("Unrecognized content encoding: " + ce);
    }
    
    /**
     * Will add wrong content length intentionaly
     * @param newCL
     * @param req
     * @param res
     */
    private void updateContentLength(int newCL, HttpServletRequest req, HttpServletResponse res) {
        String useCLStr = req.getParameter(USE_CL);
        
        // Each call replaces the previous value, so only the last one stands; e.g. newCL=1000
        // passes through 1300, 1400, 1500, 1000, 1300, 1400, 1300 and 700 and ends at 1000.
        if (useCLStr != null && (useCLStr.equals("1") || useCLStr.equals("true"))) {
            // Will add wrong content length
            res.setHeader("Content-Length", newCL + 300 + "");
            res.setHeader("Content-Length", newCL + 400 + "");
            res.setHeader("Content-Length", newCL + 500 + "");
            res.setIntHeader("Content-Length", newCL);
            res.setIntHeader("Content-Length", newCL + 300);
            res.setIntHeader("Content-Length", newCL + 400);
            res.setContentLength(newCL + 300);
            // Math.max keeps the intermediate value from going negative, e.g. newCL=100 gives 0
            // instead of -200.
            res.setContentLength(Math.max(0, newCL - 300));
            res.setContentLength(newCL);
        }
    }
    
    /**
     * Sleeps 'serverTime' milliseconds on the server before answering, then sends a page
     * that busy-waits 'renderTime' milliseconds in the browser while rendering.
     */
    private void doCheckTimes(HttpServletRequest request_, HttpServletResponse response_) throws IOException {
        String serverTimeStr = request_.getParameter("serverTime");
        String renderTimeStr = request_.getParameter("renderTime");
        
        if (serverTimeStr == null || renderTimeStr == null) {
            printPage(LEVEL_ERROR, "Must specify '" + "serverTime" +"' & '" + "renderTime" + "' in milliseconds", response_);
            return;
        }
        System.out.println("serverTimeStr=" + serverTimeStr + ". renderTimeStr=" + renderTimeStr);
        int serverTime = Integer.parseInt(serverTimeStr);
        int renderTime = Integer.parseInt(renderTimeStr);
        
        System.out.println("serverTime=" + serverTime + ". renderTime=" + renderTime);
        
        String newCT = request_.getParameter(CHANGE_CONTENT_TYPE);
        if (newCT != null && (!"".equals(newCT))) {
            response_.setContentType(newCT);
            response_.setHeader("Cache-Control", "no-cache");
        }
        
        // The sleep happens before anything is written, so the client waits at least serverTime
        // milliseconds for the first byte; an interrupt is logged and the page is still sent.
        if (serverTime > 0) {
            try {
                System.out.println((new Date()).toString() + " Sleeping for " + serverTime + " ms...");
                Thread.sleep(serverTime);
                System.out.println((new Date()).toString() + " Finished sleep");
            } catch (InterruptedException ex_) {
                System.out.println("Sleep failed");
                ex_.printStackTrace();
            }
        }
        response_.setContentType("text/html");
        PrintWriter pw = response_.getWriter();
        // Writes the head and a body holding BUSY_SCRIPT only when renderTime is positive, so
        // pausecomp is defined only in that case.
        writeHead(pw);
        
        if (renderTime > 0) {
            writeBody(BUSY_SCRIPT, pw);
        } else {
            writeBody(null, pw);
        }
        
        
        pw.println("<p> First Byte in browser. Server time was at least: " + serverTime + " milliseconds");
        
        pw.println("<p> Before rendering delay ");
        // Flushing here pushes the first lines to the browser before the busy-wait call, so they
        // show before the render delay starts.
        pw.flush();
        response_.flushBuffer();
        // Calls pausecomp with renderTime, making the browser spin for that many milliseconds
        // before reading the final paragraph.
        pw.println("<script language='javascript'> pausecomp(" + renderTime+ "); </script>");
        pw.println("<p> End of rendering with dealy of: " + renderTime + " milliseconds");
        pw.flush();
        pw.close();
    }
        
    /**
     * Prints a page with <head> & <body>
     * @param text
     * @param response
     * @throws IOException
     */
    private void printPage(int level, String text, HttpServletResponse response) throws IOException {
        printPage(level, text, response, null);
    }
        
    /**
     * If <code>ex</code> is given, will print its stack trace
     * @param text
     * @param response
     * @param ex
     * @throws IOException
     */
    private void printPage(int level, String text, HttpServletResponse response, Exception ex) throws IOException {
        response.setContentType("text/html");
        
        PrintWriter pw = null;
        // If getWriter throws, for example because the output stream was already taken, the page
        // is written through a PrintWriter wrapped around that stream instead.
        try {
            pw = response.getWriter();
        } catch (Exception writerException) {
           // fall back to the output stream when no writer can be obtained
           writerException.printStackTrace();
           System.out.println("Servlet unable to get writer - trying to get outputStream...");
           pw = new PrintWriter(response.getOutputStream());
        }
        
        pw.println(HEADER);
        pw.println("<BODY>");
        // A null text gives an empty body and logs nothing; otherwise the message, tagged with the
        // level name, goes to standard error for LEVEL_ERROR and to standard output for
        // LEVEL_INFO.
        if (text != null) {
            String msg = "PageGeneratorServlet[" + levelStrings[level] + "]: " + text;
            if (level == LEVEL_ERROR) {
                System.err.println(msg);
            } else {
                System.out.println(msg);
            }
            pw.println(text);
        }
        // The stack trace goes both to standard error and into the page body.
        if (ex != null) {
            ex.printStackTrace(System.err);
            ex.printStackTrace(pw);
        }
        pw.println("</BODY>");
        pw.println(FOOTER);
        
        pw.flush();
        pw.close();
    }
    
    /**
     * Writes a BODY element around the text, or an empty BODY when the text is null.
     */
    private void writeBody(String text, PrintWriter pw) {
        pw.println("<BODY>");
        if (text != null) {
            pw.println(text);
        }
        pw.println("</BODY>");
    }
    
    /**
     * Writes the same head as HEADER, but line by line through the given writer.
     */
    private void writeHead(PrintWriter pw) {
        pw.println("<HTML>");
        pw.println("<HEAD>");
        pw.println("<TITLE>Page generator servlet</TITLE>");
        pw.println("</HEAD>");    
    }
    
    /**
     * Goes like this: zip all data -> write half data -> pause -> write zipped data second half.
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    private void doGzipAllChunks(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.addHeader("Transfer-Encoding", "gzip");
        // Discarding the buffer and flushing sends the status and headers, including the added
        // Transfer-Encoding, before any body byte.
        response.resetBuffer();
        response.flushBuffer();
        
        ServletOutputStream out = response.getOutputStream();
        // read the file, zip it & write it to response
        String str = Utils.readFileToString(m_file.getAbsolutePath());
        // The text is turned back into bytes in the platform default charset before compression.
        byte[] bytes = str.getBytes();
        bytes = Utils.zipData(bytes);
        
        // write half data
        int index = bytes.length / 2;
        out.write(bytes, 0, index);
        response.flushBuffer();
        
        // wait, simulate a server doing something in between
        try {
            // An interrupted sleep is ignored and the second half is sent anyway.
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            // ignore
        }
        
        // write the second half
        out.write(bytes, index, bytes.length - index);
        response.flushBuffer();
    }
    
    /**
     * Zips each chunk read from the file and flushes it.
     * 
     * @param request
     * @param response
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void doGzipEachChunk(HttpServletRequest request, HttpServletResponse response) throws FileNotFoundException, IOException {
        Reader reader = null;
      
        try {
            response.addHeader("Transfer-Encoding", "gzip");
            // Clears anything buffered so the first compressed unit is the first body content.
            response.resetBuffer();
            
            ServletOutputStream out = response.getOutputStream();
            reader = new FileReader(m_file);
            
            // number of chars read and zipped per chunk
            int chunkSize = 2048;
            char[] buffer = new char[chunkSize];
            // read returns -1 at end of file, which ends the loop; the last piece may be shorter
            // than 2048, and only charsRead characters are compressed.
            int charsRead = reader.read(buffer, 0, chunkSize);
            while(charsRead > -1) {
                byte[] zipData = Utils.zipData((new String(buffer, 0, charsRead)).getBytes());
                out.write(zipData);
                response.flushBuffer();
                
                // continue reading...
                charsRead = reader.read(buffer, 0, chunkSize);
            }
        } finally {
            // Closing in finally releases the file even when a write or the compression throws
            // partway through.
            if (reader != null) {
                reader.close();
            }
        }
    }
}
