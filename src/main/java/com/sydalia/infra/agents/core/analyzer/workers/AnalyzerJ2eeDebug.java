/*
 * Inspects j2ee trace configuration files on the local machine: the shared J2C trace file, and one
 * Trace.xml for each instance in the agent's display instance list. It adds a "debug is on"
 * message for each file whose settings enable debugging. Files that do not exist are skipped
 * silently.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;

import org.jdom.Element;

public class AnalyzerJ2eeDebug extends AbstractRemoteIvpAnalyzer {

  @Override
  public void analyzeOnLocalMachine() throws PssInternalException {
    checkTrace("products/j2ee/config/J2CTrace.xml"); // j2c trace shared by all instances
    String instances = getAgent().getDisplayInstanceName();
    // The display name is parsed as a list of instance names, and each name becomes a folder under
    // the config directory.
    for (String instance : EnhancedList.fromNiceString(instances).getRaw() ) {
      checkTrace("products/j2ee/config/" + instance + "/Trace.xml");
    }
  }

  private void checkTrace(String path) throws PssInternalException {
    if ( ! new File( path ).exists() ) return;
    XmlBuilder xmlBuilder = new XmlBuilder(path);
    Element root = xmlBuilder.getRoot();
    if ( ! isDebugOn( root ) ) return;
    UiMessage message = new UiMessage(11236, "debug is on");
    message.setParameter( "file", path );
    addMessage( message );
  }

  /**
   * Debug counts as on when the subsystem level is DEBUG or VERBOSE, ignoring case and surrounding
   * whitespace, or when any handler-ref is named J2CDebugLog. A file without subsystem-config
   * counts as off.
   */
  private boolean isDebugOn(Element root) throws PssInternalException {

    Element subSystem = root.getChild("subsystem-config");
    if(subSystem == null) return false;

    String level = subSystem.getChildText("level");
    if( level != null) {
      level= level.trim();
      if (level.equalsIgnoreCase("DEBUG"))   return true;
      if (level.equalsIgnoreCase("VERBOSE")) return true;
    }

    for(Element element : XmlUtility.getChildren(subSystem, "handler-ref")) {
      String name = element.getChildText("name");
      if (name == null) continue;
      name = name.trim();
      if (name.equalsIgnoreCase("J2CDebugLog")) return true;
    }

    return false;
  }
}
