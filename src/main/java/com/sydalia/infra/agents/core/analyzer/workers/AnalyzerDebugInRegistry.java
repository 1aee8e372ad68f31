/*
 * Reads registry values whose paths come from the "path" setting, and adds a "debug is on" message
 * for each value that exists and differs from the "expected-value" setting. A per-instance agent
 * checks one path, with its server and instance name put in place of %server% and %instance%. Any
 * other agent checks one path per instance of its installation, using each instance's own server
 * name. checkDebugOn normalizes the path and reads it through the agent server's proxy.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.agents.core.agent.AgentPerInstance;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class AnalyzerDebugInRegistry extends AbstractLocalIvpAnalyzer {

  @Override
  protected void analyzeOnMain() throws PssInternalException {
    String expectedValue = getSettings().getSetting("expected-value", true );
    if ( getAgent() instanceof AgentPerInstance ) {
      String path = getSettings().getSetting("path", true );
      path = StringUtil.findAndReplace( path, "%server%", getAgent().getServer().getName() );
      AgentPerInstance agentPerInstance = (AgentPerInstance)getAgent();
      path = StringUtil.findAndReplace( path, "%instance%", agentPerInstance.getInstanceName() );
      checkDebugOn( path, expectedValue );
      return;
    }
    DbInstallation dbInstallation = getAgent().getInstallation();
    for ( DbInstance dbInstance : dbInstallation.getInstallationInstances(false).getInstances() ) {
      // The template is read again on each pass because path was overwritten by the previous
      // instance's substitutions.
      String path = getSettings().getSetting("path", true );
      path = StringUtil.findAndReplace(path, "%instance%", dbInstance.getName());
      path = StringUtil.findAndReplace(path, "%server%", dbInstance.getServer().getName());
      checkDebugOn( path, expectedValue );
    }
  }

  private void checkDebugOn(String path, String expectedValue) throws PssInternalException {
    // Backslashes become slashes and doubled slashes collapse, so "a\b" and "a//b" both become
    // "a/b".
    path = StringUtil.findAndReplace( path, "\\", "/" );
    path = StringUtil.findAndReplace( path, "//", "/" );
    Element result = QuickRegistry.getTree( path, getAgent().getServer().getProxy(), false );
    // A missing key adds no message. A present value is reported only when it differs from the
    // expected text in an exact, case-sensitive comparison.
    if ( result == null ) return;
    if ( result.getText().equals( expectedValue ) ) return;
    UiMessage message = new UiMessage(11774,"debug is on");
    message.setParameter( "path", path );
    addMessage( message );
  }
}
