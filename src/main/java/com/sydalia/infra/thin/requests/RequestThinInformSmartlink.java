/*
 * Receives an XML notice about a proxy, works out which instances it concerns, and forwards their
 * ids to each SSL-enabled server of that proxy. The mode selects the instances:
 * ENVIRONMENT_SETTINGS names one instance, while ENVIRONMENT_UPDATE names an application whose
 * instances are all taken. After filtering through RegisteredProductJ2ee, the translated ids are
 * wrapped as proxy-instance-id children and sent as an informer-on-ssl request. The caller gets a
 * done report both when requests were sent and when nothing matched.
 */
package com.sydalia.infra.thin.requests;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestThinInformSmartlink implements ServerClassInterface
{
	public static final String SERVICE_ID = "in-thin-inform-smartlink";

	@Override
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		Element xml = new XmlBuilder(data.getInputStream()).getRoot();
		
		// Done is reported only after every server has been sent to; an exception here skips
		// reportDone and propagates.
		updateSslListeners(xml);
		ScriptOutputHandler.reportDone(data.getOutputStream());
	}


	private void updateSslListeners(Element xml ) throws PssInternalException
	{
		MainThread.setMainThread(true);
		// source-proxy-id, mode and free-parameters are all mandatory.
		int proxyId = XmlUtility.getChildTextMandatoryAsInt(xml, "source-proxy-id");

		DbProxy proxy = DbProxy.loadById(proxyId, true);
		DbInstances instances = getRelatedInstances(xml, proxy);

		instances = RegisteredProductJ2ee.filterInstances(instances, true);
		
		
		// When no instance survives the filter, no server is contacted.
		if ( instances.size() == 0 )
		{
			return;
		}
		
		// RequestThinInformOnSsl.doWork reads only the children. With no update-all child present,
		// it informs each listed id.
		Element root = new Element("dummy");
		for ( DbInstance instance : instances )
		{
			root.addContent(getInstanceElement(instance));
		}
		
		RequestThinInformSmartlink.updateSslListeners(proxy, root);
	}
    private Element getInstanceElement(DbInstance instance) throws PssInternalException
    {
        // The translated id is sent, the same kind of id the request used to load the instances.
        int translatedId = instance.getTranslatedId();
		Element result = new Element(RequestThinInformOnSsl.PROXY_INSTANCE_ID);
		result.setText(Integer.toString(translatedId));
        return result;
    }


    private DbInstances getRelatedInstances(Element xml, DbProxy proxy) throws PssInternalException
    {
        String mode = XmlUtility.getChildTextMandatory(xml, "mode");
        Element parameters = XmlUtility.getChildMandatory(xml, "free-parameters");
        
        if ( mode.equals("ENVIRONMENT_SETTINGS") )
        {
            return getRelatedInstancesForOneInstance(proxy, parameters);
        }
        
        if ( mode.equals("ENVIRONMENT_UPDATE") )
        {
            return getRelatedInstancesForApplication(proxy, parameters);
        }

        // Any other mode is rejected, including a different letter case, since equals is
        // case-sensitive.
        throw new InfraException(null, "unsupported infomer mode " + mode);
    }


    private DbInstances getRelatedInstancesForApplication(DbProxy proxy, Element parameters)
            throws PssInternalException
    {
        int applicationId = XmlUtility.getChildTextMandatoryAsInt(parameters, "id");
        
        DbEnvironment application = DbEnvironment.loadProxyAndTranslatedId(proxy, applicationId, true);

        return application.getInstances(false);
    }


    private DbInstances getRelatedInstancesForOneInstance(DbProxy proxy, Element parameters) throws PssInternalException
    {
        int instanceId = XmlUtility.getChildTextMandatoryAsInt(parameters, "instance-id");
        
        DbInstance instance = DbInstance.loadByProxyAndTranslatedId(proxy, instanceId, true);

        DbInstances instances = new DbInstances();
        instances.add(instance);
        
        return instances;
    }


    public static void updateSslListeners(DbProxy dbProxy, Element request ) throws PssInternalException
	{
		// Servers are loaded for the proxy and kept only when SSL is enabled. Each gets its own
		// request in turn, and a failure stops the remaining sends.
		for ( DbServer server : DbServers.loadByProxy(dbProxy, true, false).filterBySsl(true) )
		{
			sendRequest(server, request);
		}
	}

	private static void sendRequest(DbServer server, Element request) throws PssInternalException
	{
		// Sent through the in-thin-simple service under the informer-on-ssl request code.
		Requestor requestor = new Requestor( "in-thin-simple", server);
		requestor.addRequest(RequestThinInformOnSsl.REQUEST_CODE, request );
		requestor.sendRequests();
	}

}
