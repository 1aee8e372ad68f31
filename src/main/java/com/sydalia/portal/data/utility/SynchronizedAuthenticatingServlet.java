/*
 * Runs every GET through one synchronized method, so a servlet instance handles these requests one
 * at a time. It checks the user and password request parameters against the i3v9 web service
 * before calling the subclass's doWork; a failed check writes "failed" instead. The login body
 * comes from a template file whose placeholders are replaced by the escaped credentials.
 */
package com.sydalia.portal.data.utility;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.wsinterface.WSResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;

/** An abstract superclass for servlets that authenticate the requesting user
 *  and then do their work synchronized.
 */
public abstract class SynchronizedAuthenticatingServlet extends HttpServlet {
	protected static final Logger m_logger = Logger.getLogger(SynchronizedAuthenticatingServlet.class.getName());

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		executeSynchronizedDoGet(req, resp);
	}

	protected synchronized void executeSynchronizedDoGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/html");
		PrintWriter out = resp.getWriter();
		if(!authenticateUser(req,out)) {
			out.print("failed");			
		}
		else {
			doWork(out);		
		}
		if (out!=null) {
			out.flush();
			out.close();
		}		
	}


	protected abstract void doWork(PrintWriter out);

	protected boolean authenticateUser(HttpServletRequest req,PrintWriter out) {

		String user = req.getParameter("user");
		String password = req.getParameter("password");
		

		m_logger.info("Try validate user:" + user);
		
		// The adapters file is read again on every request, so edits to the address or data-source
		// parameters apply to the next login check.
		AdaptersUtil adaptersUtilCurrent = new AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
		String wsAdress = adaptersUtilCurrent.getAdapterDefaultAddress(AdaptersConst.I3V9);
		
		try {
		
		    Map<String, String[]> map = new HashMap<String, String[]>();
			map.put("_wsName", new String[] {AdaptersConst.I3V9});
			map.put("_wsAddress", new String[] {wsAdress});
		
			// TODO: Need to parameterize the dataSource. .
			Map<String, String[]> dataSourceParams = adaptersUtilCurrent.getDataSourceParameters(AdaptersConst.I3V9, AdaptersConst.I3V9_DATA_SOURCE_NAME);
			map.putAll(dataSourceParams);

		WSResponse ans = Util.getDataFromWS(AdaptersConst.I3V9, wsAdress, map,
				Util.getStringFromElement(getLoginRequest(user,password)));
		String result = ans.getResponse();
			
			if(result == null){
				m_logger.error(ans.getErrorCode());
				return false;
			}
			
			// Keeps the text between the first <USER_ID> and the next </USER_ID>. A response
			// containing <USER_ID>42</USER_ID> gives "42" and passes, and empty tags give "" and
			// fail. A response without the opening tag raises an exception that the catch turns
			// into false.
			result = result.split("<USER_ID>")[1];
			result = result.split("</USER_ID>")[0];
			if((result == null) || ("".equals(result))) {
				return false;
			}		

		m_logger.info("user:" + user + " is valid");		
		
		} catch(Exception e){
			m_logger.error(e);
			return false;	
		}

		return true;		
	}

	protected org.jdom.Element getLoginRequest(String userName, String password){
		String req = Util.getStringFromElement(
			Util.getXmlElementFromFile(Utils.ABS_SERVER_PATH + "/webapps/import-utility/resources/login.xml"));
		// replaceAll gives $ and backslash special meaning in the replacement, and
		// quoteReplacement makes them literal in a credential. A missing parameter reaches
		// quoteReplacement as null and throws inside authenticateUser's try, so the check returns
		// false.
		req = req.replaceAll("!~userName!~", Matcher.quoteReplacement(escapeXml(userName)));
		req = req.replaceAll("!~password!~", Matcher.quoteReplacement(escapeXml(password)));
		
		return Util.getElementFromString(req);
	}

	// escapes XML markup characters so the values stay plain text in the login request
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so the ampersands of entities added afterwards are not
		// escaped again; for example a<b&c becomes a&lt;b&amp;c.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
