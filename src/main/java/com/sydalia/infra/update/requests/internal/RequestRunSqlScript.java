/*
 * Handles the "run-sql-script" request by running the script file named in the sql-script element
 * against the database pool named in the pool element. Both elements are mandatory. Any exception
 * from the run is wrapped in an InfraException that carries the script path, so the caller sees
 * which script failed.
 */
package com.sydalia.infra.update.requests.internal;

import com.sydalia.shared.dbms.utils.SQLScriptHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestRunSqlScript implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "run-sql-script";
	public static final String ELEMENT_SCRIPT = "sql-script";
	public static final String ELEMENT_POOL = "pool";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element a_request, Element a_response) throws Throwable
	{
		String poolName = XmlUtility.getChildTextMandatory(a_request, ELEMENT_POOL);
		String scriptPath = XmlUtility.getChildTextMandatory(a_request, ELEMENT_SCRIPT);
		SQLScriptHandler sqlScriptHandler = new SQLScriptHandler();
		try {
			sqlScriptHandler.run(poolName, scriptPath, "Dummy", false, false);
		} catch (Exception e) {
			throw new InfraException(e, "sql script " + scriptPath + " failed");
		}
	}
}
