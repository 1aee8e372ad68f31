package com.sydalia.infra.setup.requests.pmdb;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Service "in-switch-to-pmdb-manual-schema": once the schema of a manual-schema installation was
 * created by hand, switches this JVM to the PMDB (the framework setup skipped that switch) and
 * answers whether the PMDB is ready.
 */
public class RequestSwitchToPmdbOnManualSchema implements ServerClassInterface
{
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{
		// the request body carries nothing
		new EnhancedInputStream(myData.getInputStream()).copyToNull();

		PmdbManager pmdbManager = PmdbManager.getInstance();
		pmdbManager.switchToDbLocalJvm(true);

		Element root = new Element("root");
		root.addContent(new Element("ready").setText(Boolean.toString(pmdbManager.isReady())));
		myData.putXml(new Document(root));
	}
}
