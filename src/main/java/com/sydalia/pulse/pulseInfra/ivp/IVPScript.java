/*
 * Describes external check scripts loaded from an XML file and runs them to produce IVP messages.
 * loadIVPScriptsXmlFile parses the file into a static list shared by the whole process; on failure
 * it clears the list and keeps the exception. generateIVPScriptMessages then runs each script in
 * turn through execute, which starts the command, collects its stdout and turns the exit code into
 * an error or info message, and finally appends a message listing the loaded configuration.
 * Loading must happen first; otherwise only the listing message is produced.
 */
package com.sydalia.pulse.pulseInfra.ivp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class IVPScript
{
  /**
   * Key of the message that execute returns, so each script's result lands under its own key in a
   * pool or report.
   */
  private IVPMessageKey m_key;
  private String        m_ivpDescription;
  private String        m_command;
  /**
   * Full argv passed to the process: the command at index 0, then the arg elements. It stays null
   * when the XML entry had no command-line block for this platform.
   */
  private String[]      m_args;
  /**
   * When false, a failing script is reported as an info message marked as an internal error rather
   * than as an error message.
   */
  private boolean       m_isPublic;
  
  
  public IVPScript( IVPMessageKey key,
                    String        ivpDescription,
                    boolean       isPublic,
                    String        command,
                    String[]      args)
  {
    m_key            = key;
    m_ivpDescription = ivpDescription;
    m_command        = command;
    m_args           = args;
    m_isPublic       = isPublic;
  }
  
  public String toString()
  {
    String rc = "";
    rc += "key=" + m_key;
    rc += ",ivpDescription=" + m_ivpDescription;
    rc += ",isPublic=" + m_isPublic;
    rc += ",command=" + m_command;
    if (m_args != null)
    {
      for (int i=0; i < m_args.length; i++)
      {
        rc += ",arg[" + i + "]=" + m_args[i];
      }
    }
    return rc;
  }
  
  /**
   * Summarises the last load: the file used, then either null for the list (never loaded, or the
   * load failed) or one line per script.
   */
  public static String toFullString()
  {
    String rc = "IVP-scripts configuration loaded from file " + loadedXmlFile + "\n\n";
    
    if (ivpScripts == null)
    {
      rc += "ivpScripts=" + ivpScripts;
    }
    else
    {
      rc += "ivpScripts list " + (isUnixOS() ? "(Unix)" : "(win)") +":\n";
      for (int i=0; i < ivpScripts.size(); i++)
      {
        rc += ivpScripts.get(i).toString() + "\n";
      }
    }
    return rc;
  }
  
  private static Exception loadException = null;
  private static File      loadedXmlFile  = null;
  
  /**
   * Each call replaces the previous result. Any exception from parsing leaves the list null and is
   * kept in loadException for generateIVPScriptMessages to report.
   */
  public static void loadIVPScriptsXmlFile(File xmlFile)
  {
    loadException = null;
    loadedXmlFile = xmlFile;
    
    if (xmlFile == null)
      ivpScripts = null;
    
    try
    {
      ivpScripts = loadIVPScripts(xmlFile);
    }
    catch(Exception e)
    {
      ivpScripts = null;
      loadException = e;
    }
    
  }
  
  public static void loadIVPScriptsXmlFile(String fileName)
  {
    File file = null;
    if (fileName != null)
    {
      file = new File(fileName);
    }
    loadIVPScriptsXmlFile(file);
  }
 

  private static ArrayList<IVPScript> ivpScripts = null;

  /**
   * Expects a root element with an ivp-scripts child. Each of its ivp-script entries holds key,
   * sub-key, description, is-public and a unix-cmdline or win-cmdline block with a command and arg
   * elements. A missing ivp-scripts child throws NullPointerException, which the caller records.
   */
  private static ArrayList<IVPScript> loadIVPScripts(File ivpScriptsXmlFile) throws Exception
  {
    ArrayList<IVPScript> ivpScriptsList = new ArrayList<IVPScript>();
    SAXBuilder builder = new SAXBuilder();
    // Do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    
    try 
    {
      Document xmlDoc = builder.build(ivpScriptsXmlFile);

      Element    xmlElement;
      Element    valueElement;
      List<?>     xmlScriptsList;
      
      Element xmlRootElement = xmlDoc.getRootElement();
      xmlElement = xmlRootElement.getChild("ivp-scripts");
      xmlScriptsList = xmlElement.getChildren("ivp-script");
      for (int i=0; i < xmlScriptsList.size(); i++)
      {
        String[]    args;
        IVPMessageKey key;
        String subKey;
        String keyStr;
        String description;
        boolean isPublic;
        String command;
        
        args = null;
        key = null;
        subKey = null;
        keyStr = "";
        description = "";
        // Defaults for absent elements: empty key and description, public, empty command, no argv.
        isPublic = true;
        command = "";
        
        
        xmlElement = (Element) xmlScriptsList.get(i);
        
        // Read Element values (key = tag-name, value = element-value)
        //
        valueElement = xmlElement.getChild("key");       if (valueElement != null) keyStr         = valueElement.getText();
        valueElement = xmlElement.getChild("sub-key");   if (valueElement != null) subKey         = valueElement.getText();
        valueElement = xmlElement.getChild("description");if (valueElement != null) description   = valueElement.getText();
        // The text "yes" in any letter case means public and any other text means not public; with
        // no is-public element the default true stands.
        valueElement = xmlElement.getChild("is-public"); if (valueElement != null) isPublic       = valueElement.getText().equalsIgnoreCase("yes") ? true : false;

        // Get Command element
        //
        if (isUnixOS())
          xmlElement = xmlElement.getChild("unix-cmdline");
        else
          xmlElement = xmlElement.getChild("win-cmdline");
        
        if (xmlElement != null)
        {
          valueElement = xmlElement.getChild("command");   if (valueElement != null) command        = valueElement.getText();

          List<?> osList = xmlElement.getChildren("arg");
          int size = osList.size();
          // Example: command "/bin/sh" with args "check.sh" and "-v" gives {"/bin/sh", "check.sh",
          // "-v"}.
          args = new String[size+1];
          args[0] = command;
          for (int j=0; j < size; j++)
          {
            valueElement = (Element) osList.get(j);
            args[j+1] = valueElement.getText();
          }
        }
        
        // An empty sub-key element counts as none, so the key gets IVPMessage.NOSUBKEY.
        if ((subKey == null) || (subKey.equals("")))
          key = new IVPMessageKey(keyStr);
        else
          key = new IVPMessageKey(keyStr, subKey);
           
        IVPScript ivpScript = new IVPScript(key, description, isPublic, command, args);
        ivpScriptsList.add(ivpScript);
        
      }
      
      return ivpScriptsList;
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }
  
  private static String fileSeparator = System.getProperty("file.separator");
 
  /**
   * Decides the platform by the file separator: "/" counts as Unix, anything else as Windows.
   */
  public static boolean isUnixOS()
  {
    if (fileSeparator.equals("/"))
      return true;
    else
      return false;
  }
  
  public IVPMessage execute()
  {
    IVPMessage ivp = null;
    
    try
    {
      String [] cmd = m_args;
      // The argv goes straight to the process without a shell. A null argv makes exec throw, and
      // the catch below reports that as an execution failure.
      Process process = Runtime.getRuntime().exec(cmd);
      final InputStream errStream = process.getErrorStream();
      Thread errDrainer = new Thread()
      {
        public void run()
        {
          try
          {
            byte[] buf = new byte[1024];
            while (errStream.read(buf) != -1) {}
          }
          catch (Exception e) {}
        }
      };
      // Daemon, so a stuck drain thread cannot keep the JVM alive.
      errDrainer.setDaemon(true);
      errDrainer.start();
      InputStreamReader isr = new InputStreamReader(process.getInputStream());
      BufferedReader br = new BufferedReader(isr);
          
      String line = null;
      String executeStdout = ""; 
       
      // Only stdout is collected; stderr is drained and discarded on a separate thread so the
      // script cannot block on it.
      while ( (line = br.readLine()) != null)
        executeStdout += line + "\n";
          
      //wait to get exit value
      int exitValue = process.waitFor();
      
      // There are three outcomes. A non-zero exit from a public script gives an error message
      // carrying stdout. A non-zero exit from a non-public script gives an info message flagged as
      // an internal error. Exit 0 gives a plain info message. Example: exit 2 with is-public "no"
      // takes the middle case.
      if ((exitValue != 0) && (m_isPublic))
      {
        ivp = new IVPScriptErrorMessage(m_key, m_ivpDescription, executeStdout);
      }
      else
      {
        String dataObject;
        boolean isInternalError = false;
        if (exitValue != 0)
        {
          dataObject = "IVPScript with Error exit value (not public),  stdout:\n" + executeStdout;
          isInternalError = true;
        }
        else
        {
          dataObject = "IVPScript sucessfull,  stdout:\n" + executeStdout;
        }
        // Appended so the message shows which command and arguments produced the output.
        dataObject += "\n\nIVPScript details:"+this.toString();
        ivp = new IVPInfoMessage(m_key, m_ivpDescription, IVPMessage.DEFAULT_OBJECT_TYPE, dataObject, isInternalError);
      }
    }
    catch (Exception e)
    {
      // Exceptions from starting, reading or waiting become an internal-error info message, so
      // each script still yields one message.
      String dataObject = "IVPScript execution FAILURE!!"; 
      dataObject += "\nexception=" + e.toString();
      dataObject += "\n\nIVPScript details:"+this.toString();
      ivp = new IVPInfoMessage(m_key, m_ivpDescription, IVPMessage.DEFAULT_OBJECT_TYPE, dataObject, true);
    }
    
    return ivp;
  }
  
  /**
   * Scripts run one after another on the calling thread, each blocking until its process exits.
   * The load-failure message appears only when the list is null and a load exception was kept; the
   * script-list message is always added last.
   */
  public static ArrayList<IVPMessage> generateIVPScriptMessages()
  {
    ArrayList<IVPMessage> rc = new ArrayList<IVPMessage>();
    
    if (ivpScripts != null)
    {
      for (int i=0; i < ivpScripts.size(); i++)
      {
        IVPScript script = ivpScripts.get(i);
        IVPMessage ivpMessage = script.execute();
        rc.add(ivpMessage);
      }
    }
    else if (loadException != null)
    {
      // add an internal-error IVP describing the load failure
      IVPInfoMessage ivp = new IVPInfoMessage(
            new IVPMessageKey("com.sydalia.pulse.pulseInfra.ivp.ivpScripts.loadConfiguration"),
            "Describe failure of IVPScripts configuration loading",
            IVPMessage.TO_STRING_OBJECT_TYPE,
            loadException.getMessage(),
            true);
      rc.add(ivp);
          
    }
    // Add the list of xml loaded scripts
    IVPInfoMessage ivp = new IVPInfoMessage(
        new IVPMessageKey("com.sydalia.pulse.pulseInfra.ivp.ivpScripts.scriptsList"),
            "The list of the xml loaded ivp scripts",
            IVPMessage.TO_STRING_OBJECT_TYPE,
            toFullString());
    rc.add(ivp);
    
    return rc;
  }
  
  public static void main(String[] args) throws Exception
  {
    // Reads ivp.xml relative to the working directory, prints the configuration, then runs every
    // script and prints each resulting message.
    loadIVPScriptsXmlFile("ivp.xml");
    
    System.out.println(toFullString());
    
    System.out.println("generateIVPScriptMessages()");
    ArrayList<IVPMessage> list = generateIVPScriptMessages();
    for (int i=0; i< list.size(); i++)
      System.out.println(i+":\n"+list.get(i));
    
  }
  
}
