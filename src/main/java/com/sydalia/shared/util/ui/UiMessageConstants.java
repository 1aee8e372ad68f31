/*
 * Supplies resource texts per UI language from two process-wide caches: one table per language
 * mapping lower-cased element names to text, and one map from resource name to the two-letter
 * product code of the file that defined it. The first lookup for a language fills its table by one
 * of three paths. In thin mode it reads local files under the folder named by the
 * PRECISE_SSL_FOLDER property. When isI3fpMachine is true it reads local files under the current
 * folder. Otherwise it sends a get-ui-resources request whose answer uses the same
 * resources/consts/product layout that toXml builds. Lookups expand #name# references recursively,
 * and the setConstant methods write resources to a proxy, to a local product file, or only to
 * memory.
 */
package com.sydalia.shared.util.ui;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

public class UiMessageConstants
  {
   public static final String GUI_I3_PATH = "./products/gui/website/webapps/i3/";
   public static final String GUI_SHARED_FILES_PATH = GUI_I3_PATH + "Shared/resource/";
   public static final String GUI_ADMIN_FILES_PATH = GUI_I3_PATH + "Admin/language/";

   private static final String PRODUCT_FILE_PREFIX = "ServerError_";
   public static final String SDK_FILE_PREFIX = "resSDK";
    
   public static final String RESOURCE_INCLUDE_PREFIX = "##RESOURCE";
   public static final String RESOURCE_INCLUDE_SUFFIX = "##";
   public static final String UPDATES_SECTION = "added-updates-resources";
   public static final String SERVER = "/server/";

   private static final String RESOURCES = "resources";
   private static final String CONSTS = "consts";
   private static final String PRODUCT = "product";

   /**
    * Keyed by the language's toString; each inner table is shared by every instance for that
    * language, so setConstantInMemory changes are seen process-wide until clearCache.
    */
   private static volatile Hashtable<String, Hashtable<String, String>> m_languages = new Hashtable<String, Hashtable<String, String>>();
   /**
    * Not keyed by language: every load adds to the same map, and clearCache leaves it in place.
    */
   private static volatile Hashtable<String, String> m_productResources = new Hashtable<String, String>();
   private UiLanguage m_language;

   public UiMessageConstants(UiLanguage userLanguage) throws PssInternalException
     {
      // Every cache lookup is keyed by the language, so a null language is rejected up front.
      if (userLanguage==null)
         throw new InfraException(null, "language is null");
      m_language = userLanguage;

     }

   public UiMessageConstants()
     {
        m_language = UiLanguage.DEFAULT;
     }

   public String getProduct(String code) throws PssInternalException
   {
    loadConstants();
    // Loads the current language first so the product map holds that language's entries; for local
    // files the keys are the lower-cased element names.
    return m_productResources.get(code);
   }

   public String getConstantNotSafe(String code) throws PssInternalException
     {
      return getConstantNotSafe(code, new UiTranslations());
     }

   // looks up the resource and expands the consts it contains
   private String getConstantNotSafe(String code, UiTranslations uiTranslations) throws PssInternalException
     {
      Hashtable<String, String> constants = loadConstants();
      // Keys carry a t prefix and are lower-cased, so code ABC reads key tabc; a missing key gives
      // null, which expandConsts passes through unchanged.
      String text = constants.get("t" + EnhancedString.lower(code));
      text = expandConsts(text, uiTranslations);
      return text;
     }

   public void setConstantInMemory(String code, String text) throws PssInternalException
     {
      Hashtable<String, String> constants = loadConstants();
      // Writes straight into the cached table, so the change lasts only until clearCache or the
      // end of the process.
      constants.put("t" + EnhancedString.lower(code), text);
     }

   public void setConstantOnProxy(DbProxy dbProxy, String productCode, String code, String text) throws PssInternalException
     {
      new ResourceUpdater(code, text, m_language.getCode(), productCode).sendToProxy(dbProxy);
     }

   public void setConstantOnLocalProxy(String productCode, String code, String text) throws PssInternalException
     {
      String path = GUI_SHARED_FILES_PATH + m_language.toString() + SERVER + PRODUCT_FILE_PREFIX +
                        EnhancedString.upper(productCode) + ".xml";
      // The file is rewritten in place below, so it is made writable first.
      if (!new File(path).canWrite())
        {
         new EnhancedFile(path).makeWritableDefault();
        }
      Element main = new XmlBuilder(path).getRoot();
      Element updates = main.getChild(UPDATES_SECTION);
      if (updates == null)
        {
          updates = new Element(UPDATES_SECTION);
          main.addContent(updates);
        }
        // Removing any existing entry of the same name first leaves one entry per code in the
        // updates section.
        updates.removeChildren("t" + code);
        updates.addContent(new Element("t" + code).setText(text));
        // The file is written before the caches change, so an exception from the write leaves
        // memory as it was.
        new XmlPrinter(main).print(path);
        setConstantInMemory(code, text);
        m_productResources.put(EnhancedString.lower(code), productCode);
     }

     // resources added by updates, per product
   public ProductsResources getUpdatesResources() throws PssInternalException
     {
      ProductsResources productsResources = new ProductsResources();
      // Lists every file in the language's server folder, without the name filter that loadFiles
      // applies.
      for (File productFile : new File(GUI_SHARED_FILES_PATH + "/" + 
                m_language.getCode() + SERVER).listFiles())        
        addUpdatesResources(productsResources, productFile);
      return productsResources;
     }

   private void addUpdatesResources(ProductsResources productsResources, File productFile) throws PssInternalException
     {
      Element updates = new XmlBuilder(productFile).getRoot().getChild(UPDATES_SECTION);
      if (updates == null)
         return;
      for (Object child : updates.getChildren())
        {
         Element childXml = (Element)child;
         // The product code is the two characters after ServerError_, e.g. ServerError_AB.xml
         // gives AB.
         String productCode = productFile.getName().substring(PRODUCT_FILE_PREFIX.length(), PRODUCT_FILE_PREFIX.length() + 2);
         productsResources.add(productCode, childXml.getName(), childXml.getText());
        }
     }

   public String getConstant(String code)
     {
      try
        {
         // Never throws: a missing resource or any error yields an underscore plus the code, e.g.
         // _1001.
         String constant = getConstantNotSafe(code);
         if (constant != null)
            return constant;
         return "_" + code;
        }
      catch (Exception e)
        {
         return "_" + code;
        }
     }

   // not synchronized: concurrent first calls may load the same language more than once
   private Hashtable<String, String> loadConstants() throws PssInternalException
     {
      Hashtable<String, String> constants = m_languages.get(m_language.toString());
      if (m_languages.get(m_language.toString())!=null)
        return constants;

      // A new table is filled completely before it is put into m_languages, so a reader never gets
      // a half-loaded table from the cache.
      constants = new Hashtable<String, String>();
      loadProductFiles(constants);
      m_languages.put(m_language.toString(), constants);
      return constants;
     }

   public static void loadFile(String filePath, Hashtable<String, String> languageConstants, String product, boolean keepFirstChar)
     throws PssInternalException
     {
      Element root;
      try
        {
         root = new XmlBuilder(filePath).getRoot();
        }
      catch (PssInternalException e)
        {
         // An invalid or unreadable file is logged as a warning and skipped, so one bad file does
         // not stop the rest from loading.
         UiLogger.getLogger().warning("1001311","file not valid", new Object[] {filePath}, e);
         return;
        }
        
      addFileContentsToConstants(root, languageConstants, product, keepFirstChar);
     }

   private void loadProductFiles(Hashtable<String, String> languageConstants) throws PssInternalException
     {
      // Thin mode takes precedence over the isI3fpMachine check; resources are fetched from the
      // server only when neither holds.
      if (I3Time.isThin())
        {
         String folder = System.getProperty("PRECISE_SSL_FOLDER");
         loadProductFilesLocal(languageConstants, folder);
        }
      else if (new SiteConfigParms().isI3fpMachine())
         {
          loadProductFilesLocal(languageConstants, EnhancedFile.getCurrentFolder());
         }
       else
         loadProductFilesRequest(languageConstants);
     }
     

   private void loadProductFilesRequest(Hashtable<String, String> languageConstants) throws PssInternalException
     {
      Requestor requestor = new Requestor("in-server-security-handler");
      Element data = new Element("dummy");
      data.addContent(m_language.toXml());
      requestor.addRequest("get-ui-resources", data);
      requestor.sendRequests();
      Element resources = requestor.getFirstResponse();
      // The resources, consts and product elements are all mandatory; element names are stored as
      // received, with no lower-casing and no t prefix added.
      resources = XmlUtility.getChildMandatory(resources,RESOURCES);
      Element consts = XmlUtility.getChildMandatory(resources,CONSTS);
      for (Element resource : XmlUtility.getChildren(consts))
        {
         languageConstants.put(resource.getName(), resource.getText());
        }
      Element product = XmlUtility.getChildMandatory(resources,PRODUCT);
      for (Element resource : XmlUtility.getChildren(product))
        {
         m_productResources.put(resource.getName(), resource.getText());
        }
     }

   private void loadProductFilesLocal(Hashtable<String, String> languageConstants, String folder) throws PssInternalException
     {
      // Only the ServerError_ path is placed under folder; the SDK path below is relative to the
      // process's working directory.
      String filesPath = folder + "/" + GUI_SHARED_FILES_PATH + m_language.toString() + SERVER;
      loadFiles(filesPath, PRODUCT_FILE_PREFIX, languageConstants);
      filesPath = GUI_ADMIN_FILES_PATH + m_language.toString() + "/";
      loadFiles(filesPath, SDK_FILE_PREFIX, languageConstants);
     }

   private void loadFiles(String filesPath, String filePrefix, Hashtable<String, String> languageConstants) throws PssInternalException
     {
      File[] files = new File(filesPath).listFiles();
      if (files==null) // folder missing or unreadable
         return;
      for (File file: files)
         {
          String fileName = file.getName();
          if (fileName.startsWith(filePrefix) && fileName.endsWith(".xml"))
            {
             String product = null;
             // SDK files leave product null, so they add texts but no product mapping.
             if (fileName.startsWith(PRODUCT_FILE_PREFIX))
               {
                product = fileName.substring(PRODUCT_FILE_PREFIX.length());
                product = product.substring(0, 2);
               }
             // keepFirstChar true keeps the t at the start of element names, matching the
             // t-plus-code keys used by lookups.
             loadFile(filesPath  + fileName, languageConstants, product, true);
            }
          }
     }

    // leaf elements become constants, keyed by the lower-cased element name
    private static void addFileContentsToConstants(Element fileContents, Hashtable<String, String> languageConstants, String product, boolean keepFirstChar)
      {
       // Elements with children are only containers and are walked recursively; a later leaf with
       // the same lower-cased name overwrites an earlier one, across files too.
       if (fileContents.getChildren().size() > 0)
         {
          Iterator<?> resourcesIterator = fileContents.getChildren().iterator();
          while (resourcesIterator.hasNext())
            {
             Element child = (Element)resourcesIterator.next();
             addFileContentsToConstants(child, languageConstants, product, keepFirstChar);
            }
         }
        else  
          {
           String id = fileContents.getName();
           // With keepFirstChar false the first character of the name is dropped, e.g. t1001
           // becomes 1001.
           if (!keepFirstChar)
             id = id.substring(1);
           String text = fileContents.getText();
           languageConstants.put(EnhancedString.lower(id), text);
           if (product != null)
              m_productResources.put(EnhancedString.lower(id), product);
          }
      }


   public static void clearCache()
     {
      // The map is replaced rather than cleared, so a thread still holding an old inner table
      // keeps using it; the next lookup reloads from the source.
      m_languages = new Hashtable<String, Hashtable<String, String>>();
      GuiOnlyPwAdminResource.clearCache();
     }
    
    /*
     * Expand all UIMessage consts inside a text:
     * each #name# is replaced by the text of the resource name.
     */
    public String expandConsts(String text) throws PssInternalException
      {
       return expandConsts(text, new UiTranslations());
      }

    private String expandConsts(String text, UiTranslations uiTranslations) throws PssInternalException
       {
        if (text == null)
            return text;
        int position=0;
        String result;
        // The scan runs over the changing text, and after a replacement the next character checked
        // is the second one of the inserted value. Example: with x resolving to y, "a #x# b"
        // becomes "a y b".
        while (position < text.length())
          {
           if (text.charAt(position) == '#')
              text = translateConst(text, position, uiTranslations);
           position++;
          }
        result = text;
        return (result);
       }

    private String translateConst(String text, int startPosition, UiTranslations uiTranslations) throws PssInternalException
       {
        // When anotherTranslation returns false the text is returned unchanged; the same
        // UiTranslations object is passed down through nested lookups.
        if (!uiTranslations.anotherTranslation())
           return text;
        // A # with no closing # is left as it is.
        int endPosition = text.indexOf("#", startPosition + 1);
        if (endPosition == -1)
            return text;
        String constName = text.substring(startPosition + 1, endPosition);
        UiMessageConstants messageConstants = new UiMessageConstants(m_language);
        // The name goes through the same t-prefixed lookup as a code, so #1001# inserts resource
        // t1001 with its own constants already expanded.
        String constValue = messageConstants.getConstantNotSafe(constName, uiTranslations);
        // An unknown name keeps the #name# text, and the caller's scan then reaches its closing #
        // and tries it as a new opening.
        if (constValue == null)
            return text;

        String prefix = text.substring(0, startPosition);
        String suffix = text.substring(endPosition + 1);
        return prefix + constValue + suffix;
       }

    public Element toXml() throws PssInternalException
      {
       // Builds the resources/consts/product layout that loadProductFilesRequest reads; the consts
       // keys are the cached names, already t-prefixed.
       Hashtable<String, String> constants = loadConstants();
       Element resources = new Element(RESOURCES);
       Element consts = new Element(CONSTS);
       resources.addContent(consts);
       for (String key : constants.keySet())
         {
          String value = constants.get(key);
          consts.addContent(new Element(key).setText(value));
         }
       Element product = new Element(PRODUCT);
       resources.addContent(product);
       // The product section holds the whole shared map, not only the entries for this language.
       for (String key : m_productResources.keySet())
         {
          String value = m_productResources.get(key);
          product.addContent(new Element(key).setText(value));
         }
       return resources;
      }
 }
