package com.sydalia.infra.cli.drivers.services;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.services.ServicesHandler;
import com.sydalia.infra.services.requests.RequestGetInstalledServices;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

/**
 * Lists the services installed on a server, each with the account it starts under.
 */
public class DriverServicesList extends ScriptDriver
{
	@Override
	protected void addValidArguments() throws PssInternalException
	{
		getArguments().addValidArgument("server");
		getArguments().addValidArgument("proxy-alias");
		super.addValidArguments();
	}

	@Override
	public void doWork() throws PssInternalException
	{
		DbServer dbServer = getArguments().getServerByArgumentUsingProxyIfRequired(true, false);

		Requestor requestor = new Requestor(ServicesHandler.SERVICE_ID, dbServer);
		requestor.addRequest(RequestGetInstalledServices.REQUEST_TYPE);
		requestor.sendRequests();

		Element services = XmlUtility.getChildMandatory(requestor.getFirstResponse(), "services");
		for (Element service : XmlUtility.getChildren(services, "service"))
		{
			CliLogger.infoToScreen(service.getChildText("name") + " (" + service.getChildText("start-name") + ")");
		}
	}
}
