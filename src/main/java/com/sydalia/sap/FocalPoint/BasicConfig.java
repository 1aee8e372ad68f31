package com.sydalia.sap.FocalPoint;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Property values come from the defaults table loaded from the registry or a file; writes through
 * setProperty are only queued until save or setPropertyAndSave.
 */
public class BasicConfig extends Properties implements Serializable
{
   protected String registryPath = "";
   protected String regPrefix = "";
   private static String SEP = ".";
   private Hashtable propertyToSave = new Hashtable();
   
   /**
    * Loads all the properties for the given reg path
    * @param regPath the registry path to use to load the properties
    */
   public BasicConfig( String regPath )
   {
      this(regPath, null);
   }

   public BasicConfig( String regPath, String absoluteFileName )
   {
      if (regPath == null )
      {
         // A null path leaves defaults null, so every getter returns its default value until
         // load(String) or init is called.
         defaults = null;
      }
      else
      {
         registryPath = regPath;
         if ( absoluteFileName == null )
         {
            load();
         }
         else
         {
            this.loadFile(absoluteFileName);
         }
      }
   }
   
   /*
    * extracts the last branch name of the path to use as prefix. \\i4sap\\blabla\\ takes the 'blabla'
    */
   private void setRegPrefix()
   {
      // The path must end with a backslash: "\\a\\b\\" cuts to "\\a\\b" and gives the prefix "b.".
      String temp = registryPath.substring(0, registryPath.lastIndexOf("\\"));
      regPrefix = temp.substring(temp.lastIndexOf("\\")+1) + SEP;
   }
   

   private void load()
   {
      try
      {
         setRegPrefix();
         ISLogger.writeLogString(Level.FINE, "Loading registry branch with path:"+registryPath);
         // The prefix is set before loading, so a failed load still leaves regPrefix set for later
         // keys.
         defaults = RegistryMgr.loadRegistry(registryPath);
      }
      catch( PssInternalException e)
      {
         ISLogger.writeLogString(Level.SEVERE, "cannot get registry information from Registry : "+registryPath);
         defaults = null;
      }
      catch (Exception ex)
      {
       ex.printStackTrace();
      }
   }

   private void loadFile( String sFilePath )
   {
        try
       {
         Hashtable hash = XMLUtils.buildPropertiesHash(sFilePath);
         // An empty or null result from the file keeps the previous defaults instead of clearing
         // them.
         if (hash!= null && hash.size() != 0)
         {
            defaults = new Properties();
            Enumeration e = hash.keys();
            while (e.hasMoreElements())
            {
               String key =   (String) e.nextElement();
               defaults.put(key, hash.get(key));
            }
         }
      }
      catch (FileNotFoundException fnf)
      {
         defaults = null;
      }
      catch (Exception e)
      {
         defaults = null;
       e.printStackTrace();
      }

   }
   public void load( String regPath)
   {
      registryPath = regPath;
      load();
   }
   
   /**
    * Unlike load, this does not recompute the prefix, so it assumes registryPath has not changed
    * since the prefix was set.
    */
   public void reload()
   {
      try
      {
         defaults = RegistryMgr.loadRegistry(registryPath);
      }
      catch (PssInternalException e)
      {
         defaults = null;
       e.printStackTrace();
      }
   }

   public void init(String path)
   {
      registryPath = path;
      setRegPrefix();
   }
   
   /**
    * Returns the current value of the property with the given name in this registry branch.
    * @param key the key for the property to retrieve
    * @param defaultValue in case the key is not found, this value will be returned.
    * @return the current property value or the defualtValue in case the key does not exist in this branch
    */
   public String getProperty( String key, String defaultValue )
   {
      if (isRegistryEmpty()) return defaultValue;
      String val;
      
      // This overload does not add regPrefix, so the key must already include it, unlike
      // getProperty(String).
      val = super.getProperty(key, defaultValue);
      // An empty stored value is treated the same as a missing one.
      if (val == null || val.equals("")) val = defaultValue;

      return val;
   }

   /**
    * the branch prefix is added to the key here, callers pass the key without it
    */
   public String getProperty( String key )
   {
      if (isRegistryEmpty()) return null;
      return super.getProperty(regPrefix + key);
   }
   
   public int getIntProperty( String key, int defaultValue )
   {
      String sVal = getProperty(key,"");
      int retVal = defaultValue;
      
      // Missing, empty or unparsable values all fall back to defaultValue.
      if (!sVal.equals(""))
      {
         try
         {
            retVal = Integer.parseInt(sVal);
         }
         catch( NumberFormatException ex )
         {}
      }
      
      return retVal;
   }

   public double getDoubleProperty( String key, double defaultValue )
   {
      String sVal = getProperty(key, "");
      double retVal = defaultValue;
      
      if (!sVal.equals(""))
      {
         try
         {
            retVal = Double.parseDouble(sVal);
         }
         catch( NumberFormatException ex )
         {}
      }
      
      return retVal;
   }
   
   public boolean getBooleanProperty( String key, boolean defaultValue )
   {
      String sVal = getProperty(key,"").toLowerCase();
      boolean retVal = defaultValue;
      
      if (!sVal.equals(""))
      {
         // Any non-empty value other than "false", in any case, counts as true.
         if (sVal.equals("false")) retVal = false;
         else
         retVal = true;
      }
      
      return retVal;
   }
   
   public boolean setPropertyAndSave( String key, String value )
   {
      // A null value is skipped but still reported as success.
      if(value == null)
         return true;

      try
      {
         createBranch();
         RegistryMgr.setParameter(registryPath, key, value);
         reload();
         // The queued value for this key is dropped so a later save does not overwrite what was
         // just written.
         propertyToSave.remove(key); // remove the key from the cache
         return true;
      }
      catch(Exception e)
      {
          return false;
      }
   }
   
   // this method does not save to registry
   public Object setProperty( String key, String value )
   {
      // A null value is not queued and leaves any earlier queued value for the key in place.
      if (value == null) return null;
      propertyToSave.put(key, value);
      return null;
   }
   
   // the key prefix must be added
   public void delProperty(String key)
   {
   
      RegistryMgr.delParameter(registryPath, key);
      reload();
   }
   
   
   public void delProperty()
   {      
      RegistryMgr.delParameter(registryPath);    
   }   
   
   public boolean save()
   {
      try
      {
         createBranch();
         // The branch is created before this check, so save can create an empty branch even with
         // nothing queued.
         if (propertyToSave.isEmpty()) return true; // no need to do anything
         RegistryMgr.setParameter(registryPath, propertyToSave);
         reload();
         propertyToSave.clear();
         return true;
      }
      catch(Exception e)
      {
         // The queue is cleared on failure too, so failed values are lost, not retried.
         propertyToSave.clear();
         return false;
      }
   }
   
   /**
    * Only creates the branch when defaults is null; "\\a\\b\\" gives path "\\a\\" and branch "b".
    */
   private boolean createBranch() throws Exception
   {
      //check if the registry exist.
      if (isRegistryEmpty())
      {
         // create the branch
         String temp = registryPath.substring(0, registryPath.lastIndexOf("\\"));
         String branchName = temp.substring(temp.lastIndexOf("\\")+1);
         String path= temp.substring(0,temp.lastIndexOf(branchName));
         RegistryMgr.setBranch(path,branchName);
      }
      return true;
   }
   
   public boolean isRegistryEmpty()
   {
      if (defaults == null) return true;
      return false;
   }
   
}
