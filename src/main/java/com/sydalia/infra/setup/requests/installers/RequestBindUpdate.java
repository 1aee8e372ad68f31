/*
 * Updates the bind listener address: the bind element's text is set on a new SetupFile, which is
 * then created at infra/setup.xml.
 */
package com.sydalia.infra.setup.requests.installers;

import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestBindUpdate implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "bind-update";
	public static final String BIND = "bind";

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		Element bindElement = XmlUtility.getChildMandatory(request, BIND);
		String bind = bindElement.getText();

		SetupFile file = new SetupFile();
		file.setBindListenerAddress(bind);
		// Only the bind address is set on this SetupFile before create is called; no other
		// settings are loaded here.
		file.create("infra/setup.xml");
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}
}
