/*
 * Handles thin-deployment by building a deployment package from the request parameters and
 * returning where it was written. It loads the proxy by id and reads the application, tier, dvd,
 * products and full values. It rebuilds the server object from its embedded XML, then runs
 * ThinDeployment.create and puts the returned path in a path element of the response.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.db.DatabaseObject;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.thin.core.server.ThinDeployment;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestThinDeployment implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "thin-deployment";
	public static final String SERVER = "server";
	public static final String PROXY = "proxy";
	public static final String APPLICATION = "application";
	public static final String TIER = "tier";
	public static final String DVD = "dvd";
	public static final String FULL = "full";
	public static final String PATH = "path";

	public static final String PRODUCTS = "products";
	
	@Override
	public InputStream getReturnedStream() throws Throwable 
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable 
	{
		// Set before the database loads that follow.
		MainThread.setMainThread(true);
		
		// proxy and full must be present. application, tier, dvd and products are read with
		// getChildText, so each is null when absent.
		int proxyId = XmlUtility.getChildTextMandatoryAsInt(request, PROXY);
		DbProxy dbProxy = DbProxy.loadById(proxyId, true);
		String application = request.getChildText(APPLICATION);
		String tier = request.getChildText(TIER);
		String dvd = request.getChildText(DVD);
		String products = request.getChildText(PRODUCTS);
		boolean full = XmlUtility.getChildTextMandatoryAsBoolean(request, FULL);
		
		Element serverXml = XmlUtility.getChildMandatory(request, SERVER);
		// The server element is parsed with a fixed version object rather than one read from the
		// request.
		DbServer server = (DbServer) DatabaseObject.fromXml(serverXml, new UpdateVersion("9.6.3.000"));
		
		// Products are echoed to standard output, not to the server logger.
		System.out.println("Request Thin Deployment : " + products);
		
		ThinDeployment deployment = new ThinDeployment(dbProxy, application, tier, server, dvd, full, products);
		String path = deployment.create();
		response.addContent(new Element(PATH).setText(path));
	}

}
