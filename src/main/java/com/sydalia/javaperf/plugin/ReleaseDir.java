package com.sydalia.javaperf.plugin;

import java.io.File;

/**
 * The <code>ReleaseDir</code> class provides access to a release directory.
 */
final class ReleaseDir extends PatchOrReleaseDir
{
   /**
    * Creates a new instance of this class.
    * 
    * @param dir
    *           the directory.
    * @param releaseID
    *           the release ID associated with the release directory.
    * @pre dir != null
    */
   ReleaseDir(File dir, ReleaseID releaseID)
   {
      // The release is built last because its constructor receives this directory.
      super(dir);
      // Both paths are fixed names below the release directory; whether they exist is not checked
      // here.
      this.releasePropertiesFile = new ReleasePropertiesFile(new File(dir, "release.properties"));
      this.plugInDirs = new PlugInDirs(new File(dir, "plugins"));
      this.release = new Release(this, releaseID);
   }

   // --------------------------------------------------------------------------
   //
   // Property Accessors
   //
   // --------------------------------------------------------------------------

   /**
    * Gets the release associated with this directory.
    * 
    * @return the release associated with this directory.
    */
   public Release getRelease()
   {
      return this.release;
   }

   /**
    * Gets the <code>ReleasePropertiesFile</code> for this release.
    * 
    * @return the <code>ReleasePropertiesFile</code> for this release.
    */
   ReleasePropertiesFile getReleasePropertiesFile()
   {
      return this.releasePropertiesFile;
   }

   /**
    * Gets the plug-in directories associated with this element.
    * 
    * @return the plug-in directories associated with this element.
    */
   PlugInDirs getPlugInDirs()
   {
      return this.plugInDirs;
   }

   // --------------------------------------------------------------------------
   //
   // Overriden Methods
   //
   // --------------------------------------------------------------------------

   /**
    * Gets the release associated with this directory as a distribution.
    * 
    * @return the release associated with this directory.
    */
   Distribution getDistribution()
   {
      return release;
   }

   // --------------------------------------------------------------------------
   //
   // Object Implementation
   //
   // --------------------------------------------------------------------------

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#toString()
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer("ReleaseDir[");
      buffer.append("plugInDirs=");
      buffer.append(this.plugInDirs);
      buffer.append(";");
      return buffer.append("]").toString();
   }

   /**
    * The release associated with this release directory.
    */
   private final Release release;

   /**
    * The properties file for this release.
    */
   private final ReleasePropertiesFile releasePropertiesFile;

   /**
    * The directory containing plug-in information.
    */
   private final PlugInDirs plugInDirs;
}
