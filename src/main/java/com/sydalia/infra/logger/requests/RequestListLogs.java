/*
 * Lists, in sorted order, the names of all logger entries under the registry loggers path that
 * AnalyzerLoggerHighLevel reports as on. The result is returned as a name list built by
 * EnhancedList.
 */
package com.sydalia.infra.logger.requests;

import com.sydalia.infra.agents.core.analyzer.workers.AnalyzerLoggerHighLevel;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.StringListFieldGetter;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;

import org.jdom.Element;

public class RequestListLogs implements InterfaceRequestXml
{
  public static final String REQUEST_TYPE = "get-logs";
  public static final String NAME = "name";  
  
  
  @Override
  public InputStream getReturnedStream() throws Throwable
  {
    return null;
  }
  @Override
  public void doWork(Element request, Element response) throws Throwable
  {
    LinkedList<String> loggers = new LinkedList<>();
    
    Element xml = QuickRegistry.getTree("/registry/products/infrastructure/logger/settings/loggers/");
    // Each child element of the loggers tree is one logger, named by its element name. The
    // default-<type> templates that addDebugLogger copies live under the same path, so they appear
    // here only if isLoggerOn accepts them.
    for (Element loggerXml : XmlUtility.getChildren(xml))
    {
      if (!AnalyzerLoggerHighLevel.isLoggerOn(loggerXml))
      {
        continue;
      }
      String loggerName = loggerXml.getName();
      loggers.add(loggerName);
    }
    
    
    // This uses natural String ordering, so upper-case names sort before lower-case ones.
    Collections.sort(loggers);
    
    EnhancedList<String> enhancedList = new EnhancedList <String>(loggers, new StringListFieldGetter());
    Element result = enhancedList.getList(NAME, UiLanguage.DEFAULT, true, false);
    response.addContent(result);
  }
  
}
