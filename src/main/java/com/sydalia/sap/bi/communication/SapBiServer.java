package com.sydalia.sap.bi.communication;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.sap.bi.requestHandlers.RequestHandlerAPI;
import com.sydalia.sap.bi.rfc.SAPInstanceParams;
import com.sydalia.sap.bi.services.AlertsLaunch;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import org.jdom.Element;

/**
 * The SAP focal point's "sp-bi-request" service, which the SAP BW screens send (ux.sapui). The
 * request's one child names what is asked and its children are the request's parameters by name,
 * e.g. {@code <request code="sp-bi-request" product="SP/FP"><ProcessChainGroupsHandler>
 * <INSTANCE_ID>601</INSTANCE_ID></ProcessChainGroupsHandler></request>}. "alerts-launch"
 * (requests/GetExecutionDetails.xml) is answered with AlertsLaunch's XML; any other name is a
 * handler class of sap.bi.requestHandlers, run with the logon of the SAP instance INSTANCE_ID, and
 * its data model is answered serialized (SapUiService reads it back with an ObjectInputStream).
 */
public class SapBiServer implements ServerClassInterface
{
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		Element asked = (Element) data.getXml().getRootElement().getChildren().get(0);

		if (asked.getName().equals("alerts-launch"))
		{
			String response = new AlertsLaunch().getParams(parameters(new Parameters(), asked));
			data.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
			return;
		}

		RequestHandlerAPI handler = Class.forName(RequestHandlerAPI.class.getPackage().getName() + "." + asked.getName())
				.asSubclass(RequestHandlerAPI.class).newInstance();
		Parameters params = new SAPInstanceParams(Integer.parseInt(asked.getChildTextTrim("INSTANCE_ID"))).getParams();
		IDataModel model = handler.handle(parameters(params, asked));
		ObjectOutputStream out = new ObjectOutputStream(data.getOutputStream());
		out.writeObject(model);
		out.flush();
	}

	private static Parameters parameters(Parameters params, Element asked)
	{
		for (Object child : asked.getChildren())
			params.setParameter(((Element) child).getName(), ((Element) child).getText());
		return params;
	}
}
