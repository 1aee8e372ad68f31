/*
 * On a proxy where the main infrastructure is not installed, loads the proxy's sync file as XML.
 * It adds message 11334, with the file's absolute path, when the root element has no children. An
 * installed main infrastructure skips the check entirely.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;

import org.jdom.Element;

public class AnalyzerSyncProxy extends AbstractLocalIvpAnalyzer
{
	protected void analyzeOnMain() throws PssInternalException
	{
		DbProxy proxy = getAgent().getServer().getProxy();

		if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalled(proxy))
			return;

		String path = SyncProxy.getSyncFile(proxy.getId());
		Element root = new XmlBuilder(path).getRoot();

		// Only an empty root counts as invalid; any child at all passes.
		if (root.getChildren().size() > 0)
			return;

		UiMessage message = new UiMessage(11334, "invalid sync file");
		message.setParameter("file", new File(path).getAbsolutePath());

		addMessage(message);
	}
}
