/*
 * Service handler that turns direct routing off or on through a marker file named
 * disable_direct_routing in the configuration folder. The request root's disable child decides
 * whether the file is created or deleted, and the reply is always an ok element.
 */
package com.sydalia.infra.communication.services;

import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class RequestDisableDirectRout implements ServerClassInterface{

	public final static String SERVICE_ID = "in-disable-direct-rout";
	public static final String DISABLE = "disable";

	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
		Document request = myData.getXml();
		Element root = request.getRootElement();
		// Parsing gives true only for the text true in any letter case, so a missing child yields
		// false and the file is deleted.
		boolean createIndication = new Boolean(root.getChildText(DISABLE));
		File file = new File(CommunicationConsts.PATH_CONFIG + File.separator + "disable_direct_routing");
		if(createIndication) file.createNewFile(); else file.delete();
		myData.putXml(new Document(new Element("ok")));
	}
	
	
}
