/*
 * Adds or removes a logger definition under the registry path
 * /registry/products/infrastructure/logger/settings/loggers and pushes the change to proxies.
 * Requests arrive through serverClassFunction, which dispatches on the action element to
 * addDebugLogger or removeDebugLogger. The request classes also call those two methods directly.
 * Both follow the same order: first the registry write or delete, then removal of the local
 * c-logger cache directory, then sync, which only propagates in the main JVM.
 */
package com.sydalia.infra.logger.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.logger.TraceFormatter;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jdom.Document;
import org.jdom.Element;

public class LogConfigUpdate implements ServerClassInterface
{
  public static final String SERVICE_ID = "in-update-logger-conf";
  public static final String LOGGER_NAME = "logger-name";
  public static final String LOGGER_TYPE = "logger-type";
  public static final String LOGGER_LEVEL = "logger-level";
  public static final String FILE_NAME = "file-name";
  public static final String FORMATTER = "formatter";
  
  /**
   * doWork compares these action values ignoring case, so CREATE or Delete are also accepted.
   */
  public static final String ACTION = "action";
  public static final String CREATE = "create";
  public static final String DELETE = "delete";


  @Override
  public void serverClassFunction(ServerClassDataInterface data) throws Exception
  {
    // Any exception from doWork propagates, so the OK reply is only put once the update has
    // completed.
    Document in = data.getXml();
    doWork(in);

    Document out = new Document(new Element("OK"));
    data.putXml(out);
  }
  //--------------------------------------------------------------------------------------------------------------------
  private void doWork(Document doc) throws PssInternalException
  {
    Element main = doc.getRootElement();
    String loggerName = main.getChildText(LOGGER_NAME);
    
    String action = main.getChildText(ACTION);
    if (action.equalsIgnoreCase(CREATE))
    {
      String loggerType = main.getChildText(LOGGER_TYPE);
      String loggerLevel = main.getChildText(LOGGER_LEVEL);
      String fileName = main.getChildText(FILE_NAME); 
      String formatter = main.getChildText(FORMATTER); 
      addDebugLogger(loggerName, loggerLevel, loggerType, fileName, formatter);
    }
    else if (action.equalsIgnoreCase(DELETE))
    {
      removeDebugLogger(loggerName);
    }
    else
    {
      // An action that is neither create nor delete fails the request instead of being ignored.
      throw new InfraException(null, "unknown logger action (" + action+ ")");
    }
  }
  //--------------------------------------------------------------------------------------------------------------------
  public static void addDebugLogger(String loggerName, String level, String loggerType, String fileName, String formatter) throws PssInternalException
  {
    // The new logger starts as a copy of the template tree default-<type>; for example, type c
    // reads .../loggers/default-c. Its root is then renamed to the logger name and its level child
    // is overwritten.
    String defaultPath = "/registry/products/infrastructure/logger/settings/loggers/default-" + loggerType;
    Element main = QuickRegistry.getTree(defaultPath);
    main.setName(loggerName);
    main.getChild("level").setText(level);
    
    // Without a formatter, the fully qualified TraceFormatter class name is used, except for type
    // c (in any case), which gets the bare name TraceFormatter.
    if (new EnhancedString(formatter).isEmptyOrNull())
    {
      formatter = TraceFormatter.class.getName(); 
      if (loggerType.equalsIgnoreCase("c"))
      {
        formatter = "TraceFormatter";
      }
    }
    
    
    boolean useSameFile = false;
    String file = null;
    // An empty or null name uses the logger name as the base file name, and same maps to the %l
    // placeholder and triggers the handler removal below. Anything else must pass
    // isRelativeFileName, or the call throws before the registry is touched.
    if (new EnhancedString(fileName).isEmptyOrNull())
    {
      file = loggerName;
    }
    else if (fileName.equalsIgnoreCase("same"))
    {
      file = "%l";
      useSameFile = true;
    }
    else
    {
      if (!isRelativeFileName(fileName))
      {
        throw new InfraException(null, "invalid logger file name (" + fileName + ")");
      }
      file = fileName;
    }
    
    Element handlers = main.getChild("handlers");

    // With the same-file option, the loop stops at the first file handler whose name contains .trc
    // and removes only that one, leaving any other file handlers in place.
    if (useSameFile)
    {
      Element toRemove = null;
      for (Element handler : XmlUtility.getChildren(handlers, "file"))
      {
        if (handler.getChildText("name").contains(".trc"))
        {
          toRemove = handler;
          break;
        }
      }
      handlers.removeContent(toRemove);  // when using same file , the internal logger file will be used
    }    

    
    Element add = new Element("file");
    add.addContent(new Element("name").setText("%r/logs/%q/" + file + ".trc"));
    add.addContent(new Element("level").setText(level));
    add.addContent(new Element("max-size").setText("10000000"));
    add.addContent(new Element("count").setText("0"));
    add.addContent(new Element("formatter").setText(formatter));
   
    handlers.addContent(add);
    
    String newPath = "/registry/products/infrastructure/logger/settings/loggers/" + loggerName;
    // The logger's own directory is created first, then the modified tree is written under the
    // loggers parent path. The cache clear and the sync come only after that write.
    QuickRegistry.createDir(newPath);
    QuickRegistry.setTree("/registry/products/infrastructure/logger/settings/loggers/", main);
    new LocalFilesUtility().deleteFileRecursive("./infra/logger/c-logger/cache", true);
    sync(loggerName, false);
  }
  //--------------------------------------------------------------------------------------------------------------------
  private static boolean isRelativeFileName(String fileName)
  {
    // Accepts only paths that stay below their base. Any colon rejects; backslashes become
    // slashes, then the normalized path must have no root, must not start with .. and must not be
    // empty. For example, sub/x passes, while /tmp/x, C:\x, a/../.. (normalized to ..) and .
    // (normalized to empty) fail.
    if (fileName.indexOf(':') >= 0)
    {
      return false;
    }
    Path path = Paths.get(fileName.replace('\\', '/')).normalize();
    return path.getRoot() == null && !path.startsWith("..") && !path.toString().isEmpty();
  }
  //--------------------------------------------------------------------------------------------------------------------  
  private static void sync(String loggerName, boolean isDelete) throws PssInternalException
  {
    // Outside the main JVM this does nothing. Otherwise it sets the main-thread flag and then
    // syncs the logger's registry path, passing isDelete through from the caller.
    if (MainThread.isMainJvm())
    {
      MainThread.setMainThread(true);
      String path = "/registry/products/infrastructure/logger/settings/loggers/" + loggerName;
      QuickRegistryFileSync.syncFileToAllProxies(path, isDelete, true);
    }
  }
  
  //--------------------------------------------------------------------------------------------------------------------
  public static void removeDebugLogger(String loggerName) throws PssInternalException
  {
    // Deleting the logger's registry directory is the whole removal; the cache clear and sync
    // mirror addDebugLogger, with isDelete true.
    String newPath = "/registry/products/infrastructure/logger/settings/loggers/" + loggerName;
    QuickRegistry.delete(newPath);
    new LocalFilesUtility().deleteFileRecursive("./infra/logger/c-logger/cache", true);
    sync(loggerName, true);
  }
}
