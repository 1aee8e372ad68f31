package com.sydalia.infra.sdk.core;

import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.InstallationCodeSdk;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.I3Paths;
import com.sydalia.shared.util.files.LocalFilesUtility;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

/**
 * InstallationPackage handles the installation package info.
 * on instillation package installation time, he receives the installation package
 * name and saves it for future use.
 * the InstallationPackage is saved in the request session.
 */
public class InstallationPackage
{
   public static final String SESSION_NAME = "installation_package";
   public static final String TECHNOLOGY_CODE = "technology_code";
   public static final String AGENT_TYPE = "agent_type";
   /**
    * Ends with a separator, so file and folder names are appended to it directly.
    */
   private static final String SDK_FOLDER = I3Paths.toOsFormat("./products/i3fp/sdk") + File.separatorChar;
   private static final String ETD_FILE = "etd.xml";
   // installation package name (zip name)
   private String m_installationPackageName;
   // Application Tier name received in the request
   private String m_appTierName;
   // technology code returned from the sdk package (through the etd.xml)
   private TechnologyCode m_technologyCode;
   // agent type returned from the sdk package (through the etd.xml)
   private String m_agentType;

   public InstallationPackage(String installationPackageName)
   {
      m_installationPackageName = installationPackageName;
   }

   /**
    * Copies the given installation package to the sdk folder.<br>
    * we copy the ip from the distribution folder (where we received it) to the sdk folder
    * in order to work with it.
    * @throws PssInternalException PssInternalException
    */
   public void copyOriginalPackage() throws PssInternalException
   {
      // Checked first because the name is concatenated into both the source and the target path.
      checkPackageName();
      String source = "distribution" + File.separatorChar + m_installationPackageName;
      String target = SDK_FOLDER + m_installationPackageName;
      new LocalFilesUtility().copyFile(source, target);
   }

   /**
    * set sdk package-related (plugs and sites config) values to the registry
    * @param transientFolder transient folder name to which the package is extracted
    * @throws PssInternalException PssInternalException
    */
   public void setPackageToRegistry(String transientFolder) throws PssInternalException
   {
      // m_technologyCode must already be set, by initPackageParameters or setTechnologyCode; if it
      // is null the path contains the text "null".
      File folder = new File(SDK_FOLDER + transientFolder);
      if(!folder.isDirectory())
         throw new InfraException(null, "extracted sdk folder not found " + folder.getAbsolutePath());

      // Only top-level files are read, and files that are not XML are ignored.
      File[] fileList = folder.listFiles();

      String path = "/registry/external/" + m_technologyCode + "/";

      for(File file : fileList)
      {
         if(new EnhancedFile(file).isXml())
         {
            // Each XML root gets a registry dir named after it, for example plugs under
            // /registry/external/<technology>/, and its tree is then set at the technology path.
            Element sdkFileContent = new XmlBuilder(file).getRoot();

            // create dir
            QuickRegistry.createDir(path + sdkFileContent.getName());

            // Set Tree (plugs.xml, ..)
            QuickRegistry.setTree(path, sdkFileContent);
         }
      }
   }

   /**
    * extract the sdk zip package to the sdk folder in the distribution directory
    * @throws PssInternalException PssInternalException
    */
   public void extractPackage() throws PssInternalException
   {
      checkPackageName();
      // The folder is the name up to the first ".zip", so "pkg-1.zip" gives "pkg-1". A name
      // without ".zip" makes indexOf return -1 and substring throw.
      String transientFolder = m_installationPackageName.substring(0, m_installationPackageName.indexOf(".zip"));

      // Built by concatenation into one command line. The name check keeps the package name free
      // of spaces and separators, so it stays a single argument inside SDK_FOLDER. With unzip, -o
      // overwrites existing files and -d sets the target folder.
      String commandLine = "." + File.separator + "infra" + File.separator + "utils" + File.separator +
              "unzip" + new LocalOsDetails().getBinaryExtension() +
              " -o " + SDK_FOLDER + m_installationPackageName + " -d " + SDK_FOLDER + transientFolder;

      SdkLogger.getLogger().fine("extract command is:\n" + commandLine);

      Command command = new Command(commandLine);
      command.run();

      String result = command.getAllResult();
      SdkLogger.getLogger().fine("result from extract is:\n" + result);

      // The exit result is not inspected here; a failed extract shows up when etd.xml cannot be
      // loaded below.
      command.waitForCompletion();

      //initialize package's params
      initPackageParameters(transientFolder);

      //update techncology to registry
      setPackageToRegistry(transientFolder);

   }


   /**
    * initialize the package's params:
    * technology code and agent type- retrieved from the etd.xml file (fp format)
    * @param transientFolder transient folder name to which the package is extracted
    * @throws PssInternalException PssInternalException
    */
   public void initPackageParameters(String transientFolder) throws PssInternalException
   {
      // A missing application or integration element in etd.xml makes the getChild result null and
      // the next call throw.
      Document etdDocument;
      //load etd.xml file
      try
      {
         etdDocument = new XmlBuilder(SDK_FOLDER + transientFolder + File.separatorChar
              + ETD_FILE).getDocument();
      }
      catch(Exception e)
      {
         throw new InfraException(e, "error in initialize the etd.xml file");
      }

      //get the application element from etd file
      Element application = etdDocument.getRootElement().getChild("application");

      //extract technology code
      String technologyCode = application.getAttributeValue("id");

      //If this technology doesn't exists yet-contruct new technology DYNAMIC (else load existing technology)
      m_technologyCode = RegisteredProducts.getInstance().produceTechnologyDynamic(technologyCode, true);

      //check that the application id isn't exist already
      if(isApplicationIdExist()){
         // Error 17501 is raised after the technology has been produced, but before the agent type
         // and the settings dir are set.
         InfraException e =  new InfraException(null, "installation package with currrent GUID is already exists");
         e.setErrorNumber(17501);
         throw e;
      }
      //extract agent type
      m_agentType = application.getChild("integration").getAttributeValue("agent-type");

      //create dir for the technology
      createDirForTechnology();
   }
   /**
    * creates dir for the technology
    *
    * @throws PssInternalException PssInternalException
    */
   private void createDirForTechnology() throws PssInternalException
   {
      //Create settings directory for the technology in the registry
      String settingPath = "registry" + File.separatorChar + "external" + File.separatorChar + m_technologyCode
              + File.separatorChar + "settings";
      // This path uses OS separators, while setPackageToRegistry uses "/".
      QuickRegistry.createDir(settingPath);
   }

   public void setAppTierName(String appTierName)
   {
      m_appTierName = appTierName;
   }

   public String getAppTierName()
   {
      return m_appTierName;
   }

   public void setTechnologyCode(TechnologyCode technologyCode)
   {
      m_technologyCode = technologyCode;
   }

   public TechnologyCode getTechnologyCode()
   {
      return m_technologyCode;
   }

   public String getAgentType()
   {
      return m_agentType;
   }

   public void setAgentType(String agentType)
   {
      m_agentType = agentType;
   }

   /**
    * verifies that the installation package name is a plain file name that can be
    * used inside the sdk folder and as a single argument of the extract command
    * @throws PssInternalException PssInternalException
    */
   private void checkPackageName() throws PssInternalException
   {
      String name = m_installationPackageName;
      // Valid means non-empty, not starting with '.', and made only of letters, digits, '.', '_'
      // and '-'. For example, "pkg-1.0.zip" passes, while "../x.zip" and "a b.zip" fail.
      boolean valid = name != null && name.length() > 0 && name.charAt(0) != '.';
      for (int i = 0; valid && i < name.length(); i++)
      {
         char c = name.charAt(i);
         valid = Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-';
      }
      if (!valid)
         throw new InfraException(null, "invalid installation package name " + name);
   }

   private boolean isApplicationIdExist() throws PssInternalException
   {
      // The package counts as existing once an installation type is stored for this technology's
      // sdk installation code.
      InstallationCode installationCode = new InstallationCodeSdk(SdkUtilities.getSdkInstallationCode(m_technologyCode));

      DbInstallationType installationType = DbInstallationType.loadByCode(installationCode, false);

      if(installationType == null)
         return false;

      return true;
   }
}
