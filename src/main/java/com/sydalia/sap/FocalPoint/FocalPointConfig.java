/*
 * Process-wide configuration read from focalpoint-config.xml under <product
 * path>/focalpoint/config/. initialize creates the single instance and parses the file into a root
 * element, then init copies selected child values into fields with fallbacks. Getters return those
 * fields, while the logger names and isDataSourceEnabled read the root element on demand.
 * getConfig returns null until initialize is called, and ErrorHandler and ISLogger read it during
 * their own setup, so initialize must run before them. The folder helpers build paths from the
 * stored product path.
 */
package com.sydalia.sap.FocalPoint;

import java.io.File;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class FocalPointConfig
{
   private static FocalPointConfig m_FocalPointConfig = null;
   /**
    * Ends with a separator, for example /opt/prod becomes /opt/prod/focalpoint/, so the folder
    * helpers append names directly.
    */
   private String m_ProductPath = null;
   /**
    * Root element of the config file; null until a parse succeeds.
    */
   private Element m_Config = null;
   private boolean m_LogPerformance=false;
   private String  m_timeSliceType;
   private boolean m_dateGrouping=false;
   /**
    * Stays true unless the remote-execution element reads false in any letter case.
    */
   private boolean m_remoteExecution=true;
   private boolean m_roundResult=false;
   private String m_filterValue="";
   private String m_productCode;
   private String m_installationCode;
   private String m_instanceName;
   private String m_technologyCode;
   private String m_timeframeField;
   
   /**
    * Only initialize creates the instance.
    */
   private FocalPointConfig()
   {


   }

   //--------------------------------------------------
   public static FocalPointConfig getConfig()
   {
      return(m_FocalPointConfig);
   }


   //--------------------------------------------------
   public boolean logPerformance()
   {
      return m_LogPerformance;
   }

   //--------------------------------------------------
   public String getTimeSliceType()
   {
      return m_timeSliceType;
   }
   
   //--------------------------------------------------
   public boolean performDateGrouping()
   {
      return m_dateGrouping;
   }

   //--------------------------------------------------
   public boolean getRemoteExecution()
   {
      return m_remoteExecution;
   }

   //--------------------------------------------------
   // Boolean indicating if the results should be rounded. DEFAULT: false
   public boolean getRoundResult()
   {
      return m_roundResult;
   }

   //--------------------------------------------------
   public String getFilterValue()
   {
      return m_filterValue;
   }

   //--------------------------------------------------
   public String getProductCode()
   {
      return m_productCode;
   }

   //--------------------------------------------------
   public String getInstallationCode()
   {
      return m_installationCode;
   }

   //--------------------------------------------------
   public String getInstanceName()
   {
      return m_instanceName;
   }

   //--------------------------------------------------
   public String getTechnologyCode()
   {
      return m_technologyCode;
   }

   //--------------------------------------------------
   public String getTimeframeField()
   {
      return m_timeframeField;
   }
   
   //--------------------------------------------------
   public static synchronized void initialize(String ProductPath) throws Exception
   {
      // Only the first call loads; later calls keep the first product path.
      if (m_FocalPointConfig == null)
      {
         // The instance is assigned before the file is read, so after a failed parse getConfig
         // still returns it, its root element stays null, and a second initialize call does not
         // retry.
         m_FocalPointConfig = new FocalPointConfig();
         m_FocalPointConfig.m_ProductPath = new StringBuffer().append(ProductPath).append(File.separator).append("focalpoint").append(File.separator).toString();

         try
         {
            SAXBuilder sax = new SAXBuilder();
            String ConfigFile = new StringBuffer().append(m_FocalPointConfig.m_ProductPath).append("config").append(File.separator).append("focalpoint-config.xml").toString();

            Document doc = sax.build(new File(ConfigFile));
            m_FocalPointConfig.m_Config = doc.getRootElement();
            m_FocalPointConfig.init(); // do the initializations
         }
         catch (Exception e)
         {
            // Parse and file errors go to the caller unchanged.
            throw(e);
         }
      }
   }

   //--------------------------------------------------
   public String getProductPath()
   {
      return(m_ProductPath);
   }

   //--------------------------------------------------
   public String getProductId()
   {
      return(getSingleConfigValue("product-id"));
   }

   //--------------------------------------------------
   public String getLoggerPrefix()
   {
      return(getSingleConfigValue("log-prefix"));
   }

   //--------------------------------------------------
   public String getLoggerName()
   {
      // An absent or empty log-name element falls back to log-prefix, which may itself be "".
      String name = getSingleConfigValue("log-name");
      if (name.equals(""))
      name = getLoggerPrefix(); // takes the log prefix by default

      return(name);
   }

   //--------------------------------------------------
   public String getLoggerFilename()
   {
      String name = getSingleConfigValue("log-filename");
      if (name.equals(""))
      name = getLoggerPrefix(); // takes the log prefix by default

      return(name);
   }

   //--------------------------------------------------
   private String getSingleConfigValue(String TagName)
   {
      // A missing element yields "" rather than null, which is why callers test equals("") before
      // applying fallbacks; m_Config must already be set or this throws NullPointerException.
      Element elem = m_Config.getChild(TagName);
      String val = "";

      if (elem != null)
         val = m_Config.getChild(TagName).getText();

      return(val);
   }

   //--------------------------------------------------
   public String getConfigFolder()
   {
      // For a product path ending in focalpoint/ this gives focalpoint/config/, the folder
      // ErrorHandler puts in front of its file name.
      return(new StringBuffer().append(m_ProductPath).append("config").append(File.separator).toString());
   }

   //--------------------------------------------------
   public String getDictFolder()
   {
      return(new StringBuffer().append(m_ProductPath).append("dataretriever").append(File.separator).append("dictionary").append(File.separator).toString());
   }
   
   //--------------------------------------------------
   public String getResourceFolder()
   {
      return new StringBuffer().append(m_ProductPath).append("dataretriever").append(File.separator).append("resource").append(File.separator).toString();
   }
   
   //--------------------------------------------------
   public String getSettingsDlgFolder()
   {
      return(new StringBuffer().append(m_ProductPath).append("settings-dialogs").append(File.separator).toString());
   }
   
   //--------------------------------------------------
   public String getJCOFile()
   {
      // A relative path built from fixed segments; it does not depend on the product path.
      return new StringBuffer().append("java").append(File.separator).append("1.4.2").append(File.separator).append("3rd_party").append(File.separator).append("sapjco.jar").toString();
   }
   
   //--------------------------------------------------
   public boolean isDataSourceEnabled(String DataSource)
   {
      boolean Enabled = false;
      // Needs a data-sources element, since JDOM getChild returns null when it is absent; each
      // child's text is compared ignoring case, and the loop stops at the first match.
      Iterator iter = m_Config.getChild("data-sources").getChildren().iterator();

      while ( !Enabled && iter.hasNext() )
      {
         Element el = (Element) iter.next();
         if (el.getText().equalsIgnoreCase(DataSource)) Enabled = true;
      }

      return Enabled;
   }

   //--------------------------------------------------
   private void init()
   {
      // Flags change only when the text matches true (or false for remote execution) in any case;
      // any other text keeps the default, so date-grouping set to yes leaves grouping off.
      m_LogPerformance = getSingleConfigValue("log-performance").equalsIgnoreCase("true");
      
      m_timeSliceType = getSingleConfigValue("time-slice-type");
      // T5 is used when time-slice-type is absent or empty.
      if (m_timeSliceType.equals("")) m_timeSliceType = "T5";
      
      String val = getSingleConfigValue("date-grouping");
      if (val.equalsIgnoreCase("true")) m_dateGrouping = true; 

      val = getSingleConfigValue("remote-execution");
      if (val.equalsIgnoreCase("false")) m_remoteExecution = false; 

      val = getSingleConfigValue("round-numbers");
      if (val.equalsIgnoreCase("true")) m_roundResult = true; 

      m_filterValue = getSingleConfigValue("filter-value");

      m_productCode = getSingleConfigValue("product-code");
      if (m_productCode.equals("")) m_productCode = "SP";

      m_installationCode = getSingleConfigValue("installation-code");
      if (m_installationCode.equals("")) m_installationCode = "FP";

      m_instanceName = getSingleConfigValue("instance-name");
      // Instance name is the only setting here that falls back to null rather than a string;
      // ISLogger passes it as is to the logger loader.
      if (m_instanceName.equals("")) m_instanceName = null;

      m_technologyCode = getSingleConfigValue("technology-code");
      if (m_technologyCode.equals("")) m_technologyCode = "SP";

      m_timeframeField = getSingleConfigValue("timeframe-field");
      if (m_timeframeField.equals("")) m_timeframeField = "DATESTAMP";

   }


}
