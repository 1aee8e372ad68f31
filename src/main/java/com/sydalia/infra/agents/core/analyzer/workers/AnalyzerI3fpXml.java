/*
 * Adds an "i3fp corrupt" message when the local name in the server's site configuration differs
 * from the server's recorded name. The names are compared exactly, case included.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.communication.core.client.SiteConfiguration;
import com.sydalia.infra.db.DbServer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerI3fpXml extends AbstractLocalIvpAnalyzer{

  @Override
  protected void analyzeOnMain() throws PssInternalException {

    DbServer dbServer = getAgent().getServer();
    SiteConfiguration configuration = SiteConfiguration.getServerSiteConfiguration(dbServer, false);
    if (configuration.getLocalName().equals(dbServer.getName()) ) return;

    UiMessage message = new UiMessage(11287, "i3fp corrupt");
    addMessage(message);
  }
}
