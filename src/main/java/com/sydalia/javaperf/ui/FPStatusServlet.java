package com.sydalia.javaperf.ui;

import com.sydalia.javaperf.db.DatabaseManager;
import com.sydalia.javaperf.util.Monitorable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reports the status of the archive agent, communication agent and database as XML.
 */
public class FPStatusServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		int statusCount = 0;
		boolean diagnostic = "true".equalsIgnoreCase( request.getParameter("diagnostic") );
		StringBuffer result = new StringBuffer("<focalPointStatus>");

		try {
			// Look up the JNDI environment context
			Context ctx = new InitialContext();
			// All three checks share this environment context; a failed lookup skips every check.
			Context envCtx = (Context) ctx.lookup("java:/comp/env");

			// Get the Archive Agent Status
			if (getArchiveAgentStatus(envCtx, result, diagnostic))
				statusCount++;

			// Get the Communication Agent Status
			if (getCommAgentStatus(envCtx, result, diagnostic))
				statusCount++;
			
			// Check for DB status
			if (getDBStatus(envCtx, result, diagnostic))
				statusCount++;

			// Three healthy parts give GREEN, none give RED, and any mix gives YELLOW.
			if (statusCount == 3)
				setStatus(result, "GREEN", null);
			else if (statusCount == 0)
				setStatus(result, "RED", null);
			else
				setStatus(result, "YELLOW", null);
		}
		catch (NamingException ne) {
			// When the environment context itself cannot be found, the overall RED status is
			// written with no per-part elements.
			setStatus(result, "RED", ne.toString());
		}
		result.append("</focalPointStatus>");
		response.setContentType("text/xml");
		response.getWriter().write(result.toString());
	}

	
	protected boolean getArchiveAgentStatus(Context ctx, StringBuffer result, boolean diagnostic) {
		boolean statusResult = false;

		result.append("<archiveAgent>");
		try {
			// Get information about the Archive Agent
			Monitorable archiver = (Monitorable) ctx.lookup("i4j2ee/ArchiveAgent");

			// Only a non-null lookup result counts as healthy; a null result yields an empty
			// element with no status.
			if (archiver != null) {
				// Build the map for the XML format
				if ( diagnostic )
					createMapXML(result, archiver.getDiagnosticInfo());
				else
					createMapXML(result, archiver.getStatusInfo());

				// Since we received a object back from the lookup, declare us GREEN.
				setStatus(result, "GREEN", null);
				statusResult = true;
			}
		} catch (NamingException ne) {
			// A lookup failure still closes the element, so the XML stays well formed and the part
			// counts as not healthy.
			setStatus(result, "RED", ne.toString());
		}
		result.append("</archiveAgent>");

		return statusResult;
	}

	
	protected boolean getCommAgentStatus(Context ctx, StringBuffer result, boolean diagnostic) {
		boolean statusResult = false;

		result.append("<commAgent>");
		try {
			// Get information about the Communication Agent
			Monitorable ca = (Monitorable) ctx.lookup("i4j2ee/CommunicationAgent");

			if (ca != null) {
				// Build the map for the XML format
				if ( diagnostic )
					createMapXML(result, ca.getDiagnosticInfo());
				else
					createMapXML(result, ca.getStatusInfo());

				// Since we received a object back from the lookup, declare us GREEN.
				setStatus(result, "GREEN", null);
				statusResult = true;
			}
		} catch (NamingException ne) {
			setStatus(result, "RED", ne.toString());
		}
		result.append("</commAgent>");

		return statusResult;
	}


	protected boolean getDBStatus(Context ctx, StringBuffer result, boolean diagnostic) {
		boolean statusResult = false;

		result.append("<database>");
		
		Map databaseMap;
		
		if ( diagnostic ) {
			databaseMap = DatabaseManager.getDiagnosticInfo();
			createMapXML(result, databaseMap);
		}
		else {
			databaseMap = DatabaseManager.getStatusInfo();
			createMapXML(result, databaseMap);
		}
		
		// The database counts as healthy only when its map holds the exact string "GREEN" under
		// "status"; its map is written as is, with no separate status element.
		if ( "GREEN".equals( databaseMap.get( "status" ) ) )
			statusResult = true;

		result.append("</database>");

		return statusResult;
	}
	
	
	/**
	 * Writes each map entry as an XML element. A key of the form
	 * "node:name" becomes &lt;node name="name"&gt;.
	 */
	protected void createMapXML(StringBuffer result, Map map) {
		
		Iterator keyIterator = map.keySet().iterator();
		
		while ( keyIterator.hasNext() ) {
			String nodeName = null;
			String key   = (String) keyIterator.next();
			Object value = map.get(key);
			// Only the first colon splits the key, so "a:b:c" becomes element "a" with name "b:c".
			int colonIndex = key.indexOf(':');
			
			if ( colonIndex > -1 ) {
				nodeName = key.substring(0, colonIndex);
				key = key.substring(colonIndex + 1, key.length());
			}
			
			// Add the keyname as the starting node
			if( nodeName != null )
				result.append("<").append(nodeName).append(" name=\"").append(key).append("\">");
			else
				result.append("<").append(key).append(">");
			
			// Values of any other type produce an empty element.
			if ( value instanceof String )
				result.append(value);
			else if ( value instanceof List ) {				
				Iterator it = ((List) value).iterator();
				while ( it.hasNext() ) {					
					// Each list item becomes an empty element named by its text, e.g. "x" becomes
					// <x/>.
					String s = it.next().toString();					
					result.append("<").append(s).append("/>");
				}
			}
			else if ( value instanceof Map ) {				
				Iterator it = ((Map) value).keySet().iterator();
				while ( it.hasNext() ) {					
					String key1 = it.next().toString();					
					// A null inner value throws here, so inner maps must hold no nulls.
					String value1 = ((Map) value).get(key1).toString();
					result.append("<").append(key1).append(">");
					result.append(value1);
					result.append("</").append(key1).append(">");
				}
			}
			
			// Now add the closing tag
			if( nodeName != null )
				result.append("</").append(nodeName).append(">");
			else
				result.append("</").append(key).append(">");
		}
	}

	
	protected void setStatus(StringBuffer result, String status, String descr) {
		result.append("<status");
		if (descr != null) {
			// The description is added to the attribute unescaped.
			result.append(" description=\"").append(descr).append("\"");
		}
		result.append(">").append(status).append("</status>");
	}
}
