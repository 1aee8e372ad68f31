/*
 * Relays collection requests to a collector server. A GET or POST whose URI ends in
 * servlet.collector and carries a query string is reissued with that query string against
 * collectorUrl, which init builds from the collectorServer and collectorPort init parameters.
 * processRequest runs transferRequest (cookies, then the body for POST), then transferResponse
 * (status, selected headers and Set-Cookie copied back, body read and dropped). Finally
 * sendResponse writes a fixed HTML page whose onload calls parent.onIFrameLoad(). The collector
 * settings and the debug flag are static, so every instance in the JVM shares them.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ForwardServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    public static final String URI_SUFFIX = "servlet.collector";
    public static final String RESPONSE_OK = "<html><head></head><body onload='parent.onIFrameLoad()'></body></html>";
    public static final String SERVLET_NAME = "Precise I4Web Collector Servlet";

    public static final String COLLECOTR_URI_SUFFIX = "/servlet/com.sydalia.ifweb.Collection.ServerCollector.eBWServer";

    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;


    /**
     * These are the defaults used when init parameters are absent; collectorUrl stays null until
     * init runs.
     */
    public static String collectorServer = "localhost";
    public static String collectorPort = "6666";
    public static String collectorUrl = null;

    /**
     * On by default; when false, every log overload prints nothing.
     */
    public static boolean debug = true;


    private ServletConfig servletConfig;


    @Override
    public void init(ServletConfig config) throws ServletException {
        // Locks on the class because init writes shared static fields. Parameter names are matched
        // ignoring case, and a later init of another instance overwrites the values for all
        // instances.
        synchronized (ForwardServlet.class) {
            super.init(config);
            this.servletConfig = config;
            @SuppressWarnings("unchecked") Enumeration names = servletConfig.getInitParameterNames();
            while (names.hasMoreElements()) {
                String initParam = (String) names.nextElement();
                if ("collectorServer".equalsIgnoreCase(initParam)) {
                    collectorServer = servletConfig.getInitParameter(initParam);
                    log("read init param: collectorServer=" + collectorServer);
                } else if ("collectorPort".equalsIgnoreCase(initParam)) {
                    collectorPort = servletConfig.getInitParameter(initParam);
                    log("read init param: collectorPort=" + collectorPort);
                }
            }

            // Built from the values read above, falling back to the static defaults for any
            // parameter not given.
            collectorUrl = "http://" + collectorServer + ":" + collectorPort + COLLECOTR_URI_SUFFIX;
            log("Servlet init complete");
        }

    }

    @Override
    public void destroy() {
        synchronized (ForwardServlet.class) {
            log("Servlet destroy");

        }
    }


    public String getServletName() {
        return SERVLET_NAME;
    }


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
        processRequest(req, resp, METHOD_GET);
	}

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
        processRequest(req, resp, METHOD_POST);
	}

	
	protected void processRequest(HttpServletRequest req, HttpServletResponse resp, int httpMethod)
			throws ServletException, IOException {
        try {
			String uri = req.getRequestURI();
            String queryString = req.getQueryString();
            String completeUri = (queryString != null) ? uri + "?" + queryString : uri;
            log("---> Got the follwing request: '" + completeUri + "'");

            // Requests without a query string have nothing to forward and get 404, as does any URI
            // not ending in URI_SUFFIX. For example, .../servlet.collector?a=1 is forwarded as
            // collectorUrl?a=1.
            if (!uri.endsWith(URI_SUFFIX) || queryString == null) {
                log("Uri '" + completeUri + "' is not supported");
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }

            String urlToSend = collectorUrl + "?" + queryString;
            log("Sending the following url: '" + urlToSend + "'");
            URL url = new URL(urlToSend);

            // turn off global follow redirects
            HttpURLConnection.setFollowRedirects(false);

            // Because redirects are not followed, a 3xx from the collector reaches
            // transferResponse and its status is copied to the client.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Output is enabled up front but used only for POST; for GET no body stream is opened.
            connection.setDoOutput(true);


            transferRequest(req, connection, httpMethod);

            // The collector's status and headers are copied to resp and its body is read and
            // discarded; RESPONSE_OK is then written as the body of the response.
            transferResponse(resp, connection);

            connection.disconnect();

            // Reached even when forwarding the body or copying the response failed, since those
            // steps only log their exceptions. The client then gets the fixed page with whatever
            // status was set.
            sendResponse(resp, RESPONSE_OK);


        } catch (IOException e) {
            // IOExceptions and RuntimeExceptions are logged here and rethrown to the container.
            log("Servlet ended with exception", e);
            throw e;
        } catch (RuntimeException e) {
            log("Servlet ended with exception", e);
            throw e;
        }

    }

    /**
     * Copy the request data to collector request
     */
    private void transferRequest(HttpServletRequest req, HttpURLConnection connection, int httpMethod) throws ProtocolException {
        log("Transfering request...");
        // Cookies are set before POST opens the output stream, because that connects the request,
        // after which request properties can no longer be changed.
        TrasferCookiesToRequest(req, connection);
        if (httpMethod == METHOD_POST) {
            log("Processing request as POST");
            connection.setRequestMethod("POST");
            TransferRequestBody(req, connection);
        }
    }

    private void TransferRequestBody(HttpServletRequest req,
                                     HttpURLConnection connection) {
        try {
            OutputStream conOut = connection.getOutputStream();
            InputStream reqIn = req.getInputStream();
            copyStream(reqIn, conOut);
        } catch (Exception e) {
            // A failed body transfer is only logged; the request still goes on to
            // transferResponse.
            log("Unable to send request post body to collector", e);
        }
    }


    /**
     * Processes receiver response
     */
    private void transferResponse(HttpServletResponse resp, HttpURLConnection connection) {

        log("Transfering response...");


        try {

            // getInputStream sends the request if not yet sent and throws for error statuses such
            // as 404. In that case status and headers are not copied, and the exception is only
            // logged.
            InputStream conIn = connection.getInputStream();
            // The collector body is drained into this buffer, which is then discarded.
            OutputStream respOut = new ByteArrayOutputStream();
            TransferResonseHeaders(resp, connection);
            copyStream(conIn, respOut);

        } catch (Exception e) {
            log("Unable to copy collector response to servlet response", e);
        }

    }

    private void TransferResonseHeaders(HttpServletResponse resp, HttpURLConnection connection) throws IOException {
        // sendResponse later sets every one of these five headers itself, so the copied values are
        // replaced before the client sees them. The status code and Set-Cookie headers are what
        // remain.
        String[] HeadersToCopyToResponse = {"Content-Type", "Content-Length", "Cache-Control", "Pragma", "Expires"};
        int respCode = connection.getResponseCode();
        log("Collector Response code = " + respCode);
        resp.setStatus(respCode);
        for (int i = 0; i < HeadersToCopyToResponse.length; i++) {
            String headerVal = connection.getHeaderField(HeadersToCopyToResponse[i]);
            if (headerVal != null) {
                log("Transfering header: " + HeadersToCopyToResponse[i] + ": " + headerVal);
                resp.setHeader(HeadersToCopyToResponse[i], headerVal);
            }
        }
        transferCookiesToResponse(connection, resp);
    }

    private void TrasferCookiesToRequest(HttpServletRequest req, HttpURLConnection connection) {

        log("Transfering request cookies, if any...");

        Enumeration cookies = req.getHeaders("Cookie");
        if (null != cookies) {
            StringBuffer sb = new StringBuffer(512);
            while (cookies.hasMoreElements()) {
                String cookie = (String) cookies.nextElement();
                if (cookie != null) {
                    int sbLen = sb.length();
                    // Multiple Cookie headers are joined into one: "a=1" and "b=2" become "a=1;
                    // b=2". No separator is added after a value already ending in ';'.
                    if (sbLen != 0 && sb.charAt(sbLen - 1) != ';') sb.append("; ");
                    sb.append(cookie);
                    log("Adding cookie");
                }
            }

            if (0 != sb.length()) {
                String cookieFinal = sb.toString();
                log("Setting request cookie");
                connection.setRequestProperty("Cookie", cookieFinal);
            }
        }

    }

    private void transferCookiesToResponse(HttpURLConnection connection, HttpServletResponse resp) {
        log("Transfering cookies to response, if any...");
        String key;
        // Starts at index 1 because index 0 holds the status line, which has no key, and the loop
        // ends at the first index without a key. addHeader keeps every Set-Cookie rather than only
        // the last.
        for (int i = 1; (key = connection.getHeaderFieldKey(i)) != null; i++) {
            if ("Set-Cookie".equalsIgnoreCase(key)) {
                log("Found Set-Cookie");
                String cookie = connection.getHeaderField(i);
                if (cookie != null) {
                    log("Setting cookie");
                    resp.addHeader("Set-Cookie", cookie);
                }
            }
        }

    }


    /**
     * reads from in and writes to out, then closes both
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        try {

            int bufLen = 1024;
            byte[] buf = new byte[bufLen];
            int readBytes;
            log("Writing to request body...");
            do {
                // A zero-length read is skipped; the loop ends only at end of stream.
                readBytes = in.read(buf, 0, bufLen);
                if (readBytes > 0) {
                    out.write(buf, 0, readBytes);
                    // When debug is on, each chunk is also logged as text decoded with the
                    // platform default charset.
                    log(buf, 0, readBytes);
                }
            } while (readBytes != -1);

        } finally {
            // Both streams are closed even on failure, each close in its own try so a failing
            // input close still lets the output close. Closing the connection's output stream
            // completes the POST body.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    log("Unalbe to close request input stream", ex);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log("Unalbe to close collector connection output stream", ex);
                }
            }
        }
    }


    private void log(byte buf[], int off, int len) {
        if (debug) {
            log(new String(buf, off, len));
        }


    }

    @Override
    public void log(String msg) {
        if (debug) {
            log(msg, null);
        }

    }


    @Override
    public void log(String msg, Throwable t) {
        if (debug) {
            // Writes to standard output instead of the container log. The thread's hash code tags
            // the lines of concurrent requests, and stack traces go to standard error.
            System.out.println("[" + Thread.currentThread().hashCode() + "]" + " [" + FilterLogger.getTime() + "]" + " [" + SERVLET_NAME + "] " + msg);
            if (t != null) {
                t.printStackTrace();
            }
        }

    }


    private void sendResponse(HttpServletResponse res, String responseStr) {
        log("Sending servlet response");


        // Headers are set before the output stream is written, since they cannot change once the
        // response is committed.
        res.setHeader("Cache-Control", "no-store"); //HTTP 1.1 cache control
        res.setHeader("Pragma", "no-cache");
        res.setHeader("Expires", "-1");
        res.setContentType("text/html");
        res.setContentLength(responseStr.length());

        ServletOutputStream out = null;
        try {
            out = res.getOutputStream();
            log("Got output stream");
            out.println(responseStr);
            out.flush();
            log("Servlet Response sent");

        } catch (IOException ex) {
            log("Unable to get output stream.", ex);
            return;
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log("Unable to close output stream", ex);
                }
            }
        }


    }

}
