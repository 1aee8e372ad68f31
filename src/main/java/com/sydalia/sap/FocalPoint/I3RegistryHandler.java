/*
 * Lazy singleton holding two BasicConfig views of registry branches: the product branch and a
 * per-instance branch under instances/sap/<dbserver>/<SID>/. Both stay null until their load
 * method runs, so callers must load before using the getters or getParamFromSubInstanceBranch.
 * reloadInstance swaps in a fresh singleton with nothing loaded, dropping any branches loaded
 * before. The writeLogStart and writeLogEnd calls have empty bodies in ISLogger.
 */
package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.logger.Level;

public class I3RegistryHandler
{
   public static String I4SAP_PRODUCT_MAIN_PATH = "\\registry\\products\\indepth-sap\\";
   public static String I4SAP_SAP_INSTANCE_MAIN_PATH = "\\registry\\instances\\sap\\";
   public static String INSTANCE_GENERAL_SUB_BRANCH = "general";
   public static String INSTANCE_APPSVR_SUB_BRANCH = "appsvr";
   public static String INSTANCE_CLIENTS_SUB_BRANCH = "clients";
   
   public static String I4SAP_FP_MAIN_PATH = "focalpoint";
   public static String REGISTRY_SEP = "\\";
    
   private BasicConfig m_i4sap_sap_instance_Branch;
   private BasicConfig m_i4sap_fp;
   
   private static I3RegistryHandler m_SingletonInstance = null;
    
   //--------------------------------------------------
   public static synchronized I3RegistryHandler getInstance()
   {
      if (m_SingletonInstance==null)
         m_SingletonInstance = new I3RegistryHandler();
      
      return m_SingletonInstance;
   }
   
   public static synchronized I3RegistryHandler reloadInstance()
   {
      ISLogger.writeLogStart();
      m_SingletonInstance = new I3RegistryHandler();
      ISLogger.writeLogEnd();
      return m_SingletonInstance;
   }
   //--------------------------------------------------
   private I3RegistryHandler()
   {
      
   }
   
   //--------------------------------------------------
   public void loadFocalPointMainRegistryBranch()
   {
      ISLogger.writeLogStart();
      String path = I4SAP_PRODUCT_MAIN_PATH;
      try
      {
         // BasicConfig catches its own load failures, so a failed load still yields an object
         // whose isRegistryEmpty is true rather than reaching this catch.
         m_i4sap_fp = new BasicConfig(path);
      }
      catch(Exception eee)
      {
         // Registry not available
         // This means that you cannot create the object with the passed path
      }

      ISLogger.writeLogEnd();
   }
   
   //--------------------------------------------------
   public void loadSAPInstanceMainRegistryBranch(String dbserver, String SID)
   {
      ISLogger.writeLogStart();
      // An empty dbserver or SID returns early, keeping any instance branch loaded before and
      // skipping writeLogEnd.
      if (dbserver.equalsIgnoreCase("") || SID.equalsIgnoreCase(""))
      {
         return;
      }
      // For dbserver db1 and SID PRD the path is \registry\instances\sap\db1\PRD\; the trailing
      // separator matters because BasicConfig takes its prefix from the segment before the last
      // backslash, here PRD.
      String path = new StringBuffer().append(I4SAP_SAP_INSTANCE_MAIN_PATH).append(dbserver).append(REGISTRY_SEP).append(SID).append(REGISTRY_SEP).toString();
      try
      {
         ISLogger.writeLogString(Level.FINE,new StringBuffer().append("Trying to find the main registry branch for Indepth/SAP with the parameters:\n").append("dbserver=").append(dbserver).append("\n").append("sid=").append(SID).append("\n").append("path=").append(path).append("\n").toString());
         
         m_i4sap_sap_instance_Branch = new BasicConfig(path);
      }
      catch(Exception eee)
      {
         ISLogger.writeLogString(Level.SEVERE,new StringBuffer().append("Couldn't find the main registry branch for Indepth/SAP with the parameters:\n);").append("dbserver=").append(dbserver).append("\n").append("sid=").append(SID).append("\n").append("path=").append(path).append("\n").toString());
         
         // Registry not available
         // This means that you cannot create the object with the passed path
      }
      ISLogger.writeLogEnd();
   }


   //--------------------------------------------------
   public BasicConfig geti4sapfpRegistry()
   {
      return m_i4sap_fp;
   }
   
   //--------------------------------------------------
   public BasicConfig getInstanceBranch()
   {
      return m_i4sap_sap_instance_Branch;
   }
   
   //--------------------------------------------------
   // Get parameters in a certain sub branch of the instance registry branch
   public String getParamFromSubInstanceBranch(String subbranch, String param)
   {
      // Joins subbranch and param with a dot, so general and host give general.host, and
      // BasicConfig.getProperty then prepends the branch prefix, giving PRD.general.host for the
      // example path; throws NullPointerException if the instance branch was never loaded.
      return m_i4sap_sap_instance_Branch.getProperty(new StringBuffer().append(subbranch).append(".").append(param).toString());
   }
}
