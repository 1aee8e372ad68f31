/*
 * Runs ServerCheck's installation check from a proxy's side instead of locally.
 * isOkForInstallation sends a "check-server" request holding server, port and before-ba-installed
 * parameters to "/proxy/" plus the proxy id, and checkOnProxyJvm serves such a request by
 * rebuilding a ServerCheck from those parameters, running isOkForInstallation and writing result,
 * is-down and an optional last-error element into the response. The caller reads those elements
 * back into m_lastError and m_serverDown, so getLastError and isDetectedDown reflect the most
 * recent call. The shared name constants keep both sides agreeing on element names.
 */
package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class ServerCheckOnProxy
{
	private static final String SERVER = "server";
	private static final String PORT = "port";
	private static final String BEFORE_BA_INSTALLED = "before-ba-installed";
	private static final String RESULT = "result";
	private static final String LAST_ERROR = "last-error";
	private static final String IS_DOWN = "is-down";

	private DbProxy m_proxy;
	private String m_serverFullName;
	private int m_port;
	private UiMessage m_lastError;
	private boolean m_serverDown;
	
    public ServerCheckOnProxy (DbProxy dbProxy,String serverFullName, int port)
    throws PssInternalException
    {
    	m_proxy = dbProxy;
		m_serverFullName = serverFullName;
		m_port = port;
    }
    public boolean isOkForInstallation (boolean isBeforeBaInstalled)
	throws PssInternalException
	{
		Requestor requestor = new Requestor ("in-setup-simple","/proxy/" + m_proxy.getId ());
		Parameters parameters = new Parameters ();
		parameters.setParameter (SERVER,m_serverFullName);
		parameters.setParameter (PORT,m_port);
		parameters.setParameter (BEFORE_BA_INSTALLED,isBeforeBaInstalled);
		requestor.addRequest ("check-server",ParametersXml.toXml (parameters));
		requestor.sendRequests ();
		Element result = requestor.getFirstResponse ();
		// A missing last-error element resets the stored error to null, so a previous failure is
		// not reported after a successful check.
		Element lastError = result.getChild (LAST_ERROR);
		if (lastError != null)
			m_lastError = UiMessageXml.getUiMessage (lastError,true,LAST_ERROR);
		else m_lastError = null;
		// Both is-down and result are mandatory in the response, matching the two elements
		// checkOnProxyJvm always writes.
		m_serverDown = XmlUtility.getChildTextMandatoryAsBoolean (result, IS_DOWN);
		return (XmlUtility.getChildTextMandatoryAsBoolean (result,RESULT));
	}
    public UiMessage getLastError ()
    {
    	return (m_lastError);
    }
	public static void checkOnProxyJvm (Element request, Element response)
	throws PssInternalException
	{
		// All three parameters are read as mandatory, mirroring what isOkForInstallation always
		// sends.
		Parameters parameters = ParametersXml.produce (request);
		ServerCheck check = new ServerCheck
			(
				parameters.getParameterValue (SERVER,true),
				parameters.getParameterValueAsInteger (PORT,true)
			);
		boolean result = check.isOkForInstallation (parameters.getParameterValueAsBoolean (BEFORE_BA_INSTALLED,true));
		response.addContent (new Element (RESULT).setText (Boolean.toString (result)));
		response.addContent (new Element (IS_DOWN).setText (Boolean.toString(check.isDetectedDown())));
		// last-error is written only when the check stored one, which the reading side treats as
		// no error.
		if (check.getLastError () != null)
			response.addContent (UiMessageXml.toXml (check.getLastError (),LAST_ERROR));
	}
	public boolean isDetectedDown() {
		return m_serverDown;
	}
}
