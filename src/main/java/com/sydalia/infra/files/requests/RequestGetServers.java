/*
 * Handles the get-servers XML request by building a list of servers to choose from. Each server
 * becomes an option whose value is its id and whose display text combines its name, proxy alias
 * and installation folder. The main installed server is set as the default choice, and the whole
 * list is converted to collection XML and added to the response.
 */
package com.sydalia.infra.files.requests;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

//============================================================
public class RequestGetServers implements InterfaceRequestXml
//============================================================
{
	public static final String REQUEST_TYPE = "get-servers";

	/**
	 * Element name for the chosen server id; RequestFilesList reads the id back under this same
	 * name.
	 */
	public static final String SERVER = "server";

	//======================================
	@Override
	public InputStream getReturnedStream() throws Throwable
	//======================================
	{
		return(null);
	}

	//======================================
	@Override
	public void doWork(Element request, Element response) throws Throwable
	//======================================
	{
		response.addContent(getServers());
	}

	//==================================
	private Element getServers() throws PssInternalException
	//==================================
	{
		MainThread.setMainThread(true);
		
		// Proxies are loaded once here and reused for every server's description lookup.
		DbProxies proxies = DbProxies.loadAll(false);
	
		ComplexParameter parameter = new ComplexParameter(SERVER, "");

		// The first code carries the server id and the second its display text; the same pair is
		// used for every option and for the default values.
		String[] optionCodes = new String[] {SERVER, SERVER+"-display"};

		for (DbServer server : DbServers.loadAll(true, false))
		{
			String description = getServerDescription(server, proxies);

			parameter.addSubParameter(optionCodes, Integer.toString(server.getId()), description);
		}

		Parameters defaultValues = new Parameters();
		DbServer setupServer = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer();
		defaultValues.setParameter(SERVER, setupServer.getId());
		defaultValues.setParameter(SERVER+"-display", getServerDescription(setupServer, proxies));

		Element result = parameter.toCollectionXmlFormat(defaultValues, false, optionCodes, true);

		return(result);
	}
	
	//=========================================================================
	private String getServerDescription(DbServer server, DbProxies proxies) throws PssInternalException
	//=========================================================================
	{
		DbProxy proxy = proxies.getById(server.getProxy().getId());
		
		// A server named a with proxy alias p and folder /x gives "a (p)       /x", keeping the
		// wide gap as written.
		String description = server.getName() + " (" + proxy.getAlias() + ")       " + server.getInstallationFolder();
		
		return(description);
	}
}
