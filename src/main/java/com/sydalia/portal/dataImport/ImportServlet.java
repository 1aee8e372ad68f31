/*
 * Starts the import over HTTP GET after checking a user and password against a login web service.
 * doGet attaches the import log appender, builds the login XML from a template holding the escaped
 * credentials, sends it through the adapter named i3v9 and takes the USER_ID element from the
 * reply. A non-empty id runs ImportASD22. The response body is plain text: success, the import's
 * error code, or the general code 7528. All requests share one static lock, so only one validation
 * and import runs at a time.
 */
package com.sydalia.portal.dataImport;

import com.sydalia.portal.data.utility.AdaptersUtil;
import com.sydalia.portal.data.utility.Utils;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.wsinterface.WSResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * 
 * This Servlet validates the user and starts the import process.
 */
@SuppressWarnings("serial")
public class ImportServlet extends HttpServlet 
{
	private static final Logger m_loggerimportServlet = Logger.getLogger(ImportServlet.class.getName());
	
	private static Object sync = new Object();
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		synchronized (sync) 
		{
			// add appender for import operation
			Utils.resetImportAppender();
			Logger.getRootLogger().addAppender(Utils.getAppender());
			
			res.setContentType("text/html");
			PrintWriter out = res.getWriter();
			
			String user = req.getParameter("user");
			String password = req.getParameter("password");
			
			m_loggerimportServlet.info("Try validate user:" + user);
			
			AdaptersUtil adaptersUtilCurrent = new AdaptersUtil(Utils.STR_ABS_ADTAPTER_DATA_FILE_PATH);
			String wsName = "i3v9";
			String wsAdress = adaptersUtilCurrent.getAdapterDefaultAddress(wsName);
			try 
			{
				Map<String,String[]> params = new HashMap<String, String[]>();
				
				params.put("_wsName",new String[]{wsName});
				params.put("_wsAddress",new String[]{wsAdress});
				Map<String,String[]> params1 = null;
				
				// The data source parameters are added after the service name and address, so a
				// key of the same name from them replaces those entries.
				params1 = adaptersUtilCurrent.getDataSourceParameters(wsName, "Precise v9");
				
				params.putAll(params1);
				
				WSResponse ans = Util.getDataFromWS(wsName, wsAdress, params, Util.getStringFromElement(getLoginRequest(user,password)));
				String result = ans.getResponse();
				if (result == null)
				{
					m_loggerimportServlet.error(ans.getErrorCode());
					out.print("7528");
					out.flush();
					out.close();
					return;
				}
				
				// Keeps the text between the first <USER_ID> and the next </USER_ID>; a reply
				// without the opening tag makes index 1 out of range, and the catch below turns
				// that into the 7528 response.
				result = result.split("<USER_ID>")[1].split("</USER_ID>")[0];
				
				// An empty id returns without writing a body, while the finally block still
				// detaches and closes the appender.
				if (result == null || "".equals(result))
				{
					return;
				}
				m_loggerimportServlet.info("user:" + user + " is valid");
				
				ImportASD22 importASD = new ImportASD22();
				
				if (importASD.executeAction())
				{
					out.print("success");
					out.flush();
					out.close();
				}
				else
				{
					m_loggerimportServlet.info("Failed finish import process");
					
					out.print(importASD.errorMessageResourceNumber);
					out.flush();
					out.close();
				}
			} 
			catch (Exception e) 
			{
				out.print("7528");
				out.flush();
				out.close();
				
				m_loggerimportServlet.error(e);
			}
			finally
			{
				// a successful import has removed and closed it already
				Logger.getRootLogger().removeAppender(Utils.getAppender());
				Utils.closeAppender();
			}
		}
	}

	private static final long serialVersionUID = 1L;
	
	private Element getLoginRequest(String userName,String password)
	{	
		// The template is read from the import-utility webapp's resources folder under the server
		// path and must contain the !~userName!~ and !~password!~ placeholders.
		String req = Util.getStringFromElement(Util.getXmlElementFromFile(Utils.ABS_SERVER_PATH+"/webapps/import-utility/resources/login.xml"));
	
		// literal replacement, so '$' or '\' in the credentials are not treated as group references
		req = req.replace("!~userName!~", escapeXml(userName));
		req = req.replace("!~password!~", escapeXml(password));
		
		Element el = Util.getElementFromString(req);
		
		return el;
	}
	
	/**
	 * Replaces the five XML special characters with entities so the credentials cannot change the
	 * login document's structure; for example, a<b&c becomes a&lt;b&amp;c, and null is returned
	 * unchanged.
	 */
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
