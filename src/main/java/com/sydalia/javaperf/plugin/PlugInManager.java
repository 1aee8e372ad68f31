package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.bootstrap.Bootstrap;
import com.sydalia.javaperf.bootstrap.BootstrapConfiguration;
import com.sydalia.javaperf.bootstrap.BootstrapError;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTrace;
import com.sydalia.javaperf.bootstrap.lib.trace.BootstrapTraceLevel;
import com.sydalia.javaperf.plugin.lib.collection.Iterator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.collection.Map;
import com.sydalia.javaperf.plugin.lib.util.StringUtilities;

import java.io.File;
import java.net.URL;

/**
 * The <code>PlugInManager</code> is responsible for the discovery, loading, and
 * managing of plug-ins.
 */
public class PlugInManager
{
   /**
    * Gets the one instance of this class.
    * 
    * @return the one instance of this class.
    */
   public static PlugInManager getInstance()
   {
      // The instance is built during class initialization, so the first call to this method runs
      // plug-in discovery and loading on the calling thread.
      return instance;
   }

   /**
    * Creates a new instance of this class.
    */
   PlugInManager()
   {
      // The trace is set before the try block because the finally block logs through it even when
      // setup fails.
      this.trace = BootstrapTrace.getInstance(PlugInManager.class);

      // Stays null if setup throws, though in that case the process exits before the field is
      // assigned.
      BootstrapConfiguration bootstrapConfiguration = null;
      try
      {
         // The inner try turns any failure during setup into a logged error and a process exit
         // with status 1; the outer finally still logs the leave record first.
         try
         {
            trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter",
                  new Object[]
                  { "PluginManager()" });

            // Initialize the bootstrap configuration.
            bootstrapConfiguration = Bootstrap.getInstance()
                  .getBootstrapConfiguration(
                        PlugInManager.class,
                        new String[][][]
                        {
                           { { ".", "classes" }, { "..", "j2ee" } } });
            // Kept separately because loadPlugIns resolves the default plug-in path against this
            // directory.
            this.home = bootstrapConfiguration.getIndepthJ2EEHome();

            // If the indepth J2EE home system property is not set, set it based
            // on what was found by inspecting install location.
            if (null == BootstrapProperties.getInstance().getProperty(
                  "indepth.j2ee.home"))
            {
               // An explicitly set system property always wins; the discovered location is only a
               // fallback and is never written as a null path.
               File indepthJ2EEHome = bootstrapConfiguration.getIndepthJ2EEHome();
               if (indepthJ2EEHome != null)
               {
                  BootstrapProperties.getInstance().setProperty(
                        "indepth.j2ee.home",
                        indepthJ2EEHome.getAbsolutePath());
               }
            }

            // If the indepth J2EE server system property is not set, set it
            // based on what was found by inspecting install location.
            if (null == BootstrapProperties.getInstance().getProperty(
                  "indepth.j2ee.server"))
            {
               // As with the home property, a server home that cannot be found leaves the property
               // unset.
               File serverHome = bootstrapConfiguration.getServerHome();
               if (serverHome != null)
               {
                  BootstrapProperties.getInstance().setProperty(
                        "indepth.j2ee.server", serverHome.getAbsolutePath());
               }
            }

            // Load plug-ins.
            loadPlugIns();
         }
         catch (BootstrapError bootstrapError)
         {
            // A BootstrapError without a message is logged under the generic unexpected-error key
            // so the trace call still has a key to format.
            String message = bootstrapError.getMessage();
            Object[] parameters = bootstrapError.getMessageParameters();
            if (null == message)
            {
               message = "error.unexpected";
            }

            // The cause is logged rather than the BootstrapError itself, so the trace shows the
            // underlying failure.
            trace.log(BootstrapTraceLevel.ERROR, message, bootstrapError
                  .getCause(), parameters);
            // Any setup failure is fatal to the whole JVM; no partially initialized manager is
            // ever handed out.
            System.exit(1);
         }

         catch (Throwable throwable)
         {
            trace.log(BootstrapTraceLevel.ERROR, "error.unexpected", throwable);
            System.exit(1);
         }
      }
      finally
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]
         { "PluginManager()" });
      }

      // Assigned after the try because the final field may be set only once, and the catch paths
      // never return.
      this.bootstrapConfiguration = bootstrapConfiguration;
   }

   // --------------------------------------------------------------------------
   //
   // Property Accessors
   //
   // --------------------------------------------------------------------------

   /**
    * Gets the bootstrap configuration object for this running instance of the
    * bootstrap.
    * 
    * @return the bootstrap configuration object for this running instance of
    *         the bootstrap.
    */
   public BootstrapConfiguration getBootstrapConfiguration()
   {
      return this.bootstrapConfiguration;
   }

   // --------------------------------------------------------------------------
   //
   // Plug-In Methods
   //
   // --------------------------------------------------------------------------

   /**
    * Discovers and loads all plug-ins in the installation.
    */
   private void loadPlugIns()
   {
      // Determine the path that contains the plug-ins.
      String paths = BootstrapProperties.getInstance().getProperty(
            "indepth.j2ee.plugin.path");
      // With no configured path, plug-ins are looked for only under the "installed" directory of
      // the home; the property may list several directories separated by the platform path
      // separator.
      if (null == paths)
      {
         paths = new File(this.home, "installed").getAbsolutePath();
      }

      // Create a InstalledDirs object with the appropriate paths.
      this.installedDirs = new InstalledDirs(this.home, StringUtilities
            .toArray(paths, File.pathSeparatorChar, true));
      // The value is logged at debug level only.
      trace.log(BootstrapTraceLevel.DEBUG, "data", new Object[]
      { "installedDirs", installedDirs });

      // Setup the Patches.
      this.installedDirs.getDistributionDirs();
      // Releases are sorted in ascending version order, so the last element is the newest;
      // findBestRelease, getRelease and the version-pattern search all rely on this order.
      this.releases.addAll(this.installedDirs.getReleases());
      this.releases.sort(Release.COMPARE_BY_RELEASEID);
      // Patches are sorted by their comparator before linking, so the dependency links below are
      // made in a fixed order.
      this.patches.addAll(this.installedDirs.getPatches());
      this.patches.sort(Patch.COMPARE_BY_RELEASEID);

      // Order the patches by dependency.
      for (Iterator ipatch = this.patches.iterator(); ipatch.next();)
      {
         // Get the next patch.
         Patch patch = (Patch) ipatch.get();

         // Link the patch with its requires patches.
         List patchIDs = patch.getRequiredPatchIDs();
         // Required patch IDs with no installed patch are silently skipped, so a missing
         // prerequisite does not stop loading.
         for (Iterator ipatchID = patchIDs.iterator(); ipatchID.next();)
         {
            // Get the requires patch ID and find the matching patch.
            PatchID patchID = (PatchID) ipatchID.get();
            Patch requiredPatch = installedDirs.getPatch(patchID);

            // If we found a match, add the patch requirement.
            if (requiredPatch != null)
               patch.addRequiredPatch(requiredPatch);
         }

         // Link the patch with its optional patches.
         patchIDs = patch.getOptionalPatchIDs();
         // Optional patches that are not installed are skipped in the same way.
         for (Iterator ipatchID = patchIDs.iterator(); ipatchID.next();)
         {
            // Get the optional patch ID and find the matching patch.
            PatchID patchID = (PatchID) ipatchID.get();
            Patch optionalPatch = installedDirs.getPatch(patchID);

            // If we found a match, add the patch as optional.
            if (optionalPatch != null)
               patch.addOptionalPatch(optionalPatch);
         }

         // Link the patch with its obsolete patches.
         patchIDs = patch.getObsoletePatchIDs();
         // Obsolete patch IDs that are not installed are skipped in the same way.
         for (Iterator ipatchID = patchIDs.iterator(); ipatchID.next();)
         {
            // Get the obsolete patch ID and find the matching patch.
            PatchID patchID = (PatchID) ipatchID.get();
            Patch obsoletePatch = installedDirs.getPatch(patchID);

            // If we found a match, add the patch as obsolete.
            if (obsoletePatch != null)
               patch.addObsoletePatch(obsoletePatch);
         }

         // Link the patch with its releases.
         List releaseIDs = patch.getTargetReleaseIDs();
         // A patch is attached to every installed release it targets; targets that are not
         // installed are ignored.
         for (Iterator ireleaseID = releaseIDs.iterator(); ireleaseID.next();)
         {
            // Get the target release and find the matching release.
            ReleaseID releaseID = (ReleaseID) ireleaseID.get();

            // Each patch is linked to its releases only after its own patch links were made, so
            // Release.getPatches sees the required links.
            Release release = installedDirs.getRelease(releaseID);

            // If we found a match, add the patch to the release.
            if (release != null)
               release.addPatch(patch);
         }

      }

      // Find the release we are running on.
      Release release = null;
      // Look up the version passed in.
      String version = BootstrapProperties.getInstance().getProperty(
            "indepth.j2ee.plugin.version");
      // If we have read a version string, find the configured release.
      // Otherwise, find the best
      if (null != version)
      {
         // When a version is configured and no release matches it, release is null and the loop
         // below throws a NullPointerException.
         release = findConfiguredRelease(version);
      }

      else
      {
         // With no releases installed this is null, and the loop below throws a
         // NullPointerException.
         release = findBestRelease();
      }

      // Go through the releases and read the patch's plugins.
      for (Iterator ipatch = release.getPatches().iterator(); ipatch.next();)
      {
         // Get the next patch.
         Patch patch = (Patch) ipatch.get();

         // For each plug-in, gets its ID and corresponding handle.
         for (Iterator iplugInDir = patch.getPlugInDirs().iterator(); iplugInDir
               .next();)
         {
            // Get the plug-in ID and handle.
            PlugInDir plugInDir = (PlugInDir) iplugInDir.get();
            // Patch plug-in directories are added before those of the release itself, and in
            // dependency order, so required patches come first.
            PlugInID plugInID = plugInDir.getPlugInID();
            // Creating on demand means every plug-in named by a patch gets a handle even if the
            // release does not ship it.
            PlugInHandle plugInHandle = getPlugInHandle(plugInID, true);

            // Add the plug-in directory to the plug-in handle.
            plugInHandle.addPlugInDir(plugInDir);
         }
      }

      // For each plug-in, gets its ID and corresponding handle.
      for (Iterator iplugInDir = release.getPlugInDirs().iterator(); iplugInDir
            .next();)
      {
         // Get the plug-in ID and handle.
         PlugInDir plugInDir = (PlugInDir) iplugInDir.get();
         // The release's own plug-ins are registered after all patch plug-ins.
         PlugInID plugInID = plugInDir.getPlugInID();
         PlugInHandle plugInHandle = getPlugInHandle(plugInID, true);

         // Add the plug-in directory to the plug-in handle.
         plugInHandle.addPlugInDir(plugInDir);
         // Only the release's own plug-ins are recorded on the release; plug-ins that come only
         // from patches are not.
         release.addPlugInHandle(plugInHandle);
      }

      // For each plug-in that is extended by another plug-in, we make a link
      // from the extending plug-in handle to the extended plug-in handle.
      for (Iterator iplugInHandles = this.plugInHandlesByPlugInName.getEntries()
            .iterator(); iplugInHandles.next();)
      {
         // Get the most recent version of the plug-in.
         Map.Entry entry = (Map.Entry) iplugInHandles.get();
         // Each list is kept sorted by plug-in ID, so the last element is taken as the newest
         // version; the list is never empty because a handle is added when it is created.
         List plugInHandles = (List) entry.getValue();
         // Only the newest version of each plug-in takes part in extension links; older versions
         // get none.
         PlugInHandle plugInHandle = (PlugInHandle) plugInHandles.elements[plugInHandles.size - 1];

         // Go through the extended plugin IDs and update the associated plugin
         // handles.
         for (Iterator iextendsPlugInID = plugInHandle.getExtendsPlugInIDs().iterator(); iextendsPlugInID
               .next();)
         {
            // Find the plug-in that is being extended.
            PlugInID plugInID = (PlugInID) iextendsPlugInID.get();
            // The lookup never creates a handle, so extending a plug-in that is not installed
            // creates nothing.
            PlugInHandle extendedPlugInHandle = getPlugInHandle(plugInID);

            // If we have found a match, connect this extending plug-in to it.
            if (null != extendedPlugInHandle)
            {
               // The extending handle is linked to the extended handle, not the other way round.
               extendedPlugInHandle.addExtendingPlugInHandle(plugInHandle);
               trace.log(BootstrapTraceLevel.DEBUG, "extends", new Object[]
               { plugInHandle.getPlugInID(), extendedPlugInHandle.getPlugInID() });
            }

            // Otherwise, log the fact that we could not find the extended
            // plugin.
            else
            {
               // An extended plug-in that cannot be found is logged only at debug level and is not
               // an error.
               trace.log(BootstrapTraceLevel.DEBUG, "plug.in.not.found",
                     new Object[]
                     { plugInID });
            }
         }
      }

      // Initialize all plug-ins.
      for (Iterator iplugInHandles = this.plugInHandlesByPlugInName.getEntries()
            .iterator(); iplugInHandles.next();)
      {
         // Get the most recent version of the plug-in.
         Map.Entry entry = (Map.Entry) iplugInHandles.get();
         // Extension links must all exist before any plug-in is initialized, which is why this is
         // a separate pass.
         List plugInHandles = (List) entry.getValue();
         // Only the newest version of each plug-in name is initialized.
         PlugInHandle plugInHandle = (PlugInHandle) plugInHandles.elements[plugInHandles.size - 1];
         // Handles are initialized in map iteration order; no dependency order is applied here.
         plugInHandle.initialize();
      }
   }

   /**
    * Finds the release that is described by the specified version pattern.
    * 
    * @param version
    *           the version to match.
    * 
    * @return the release that matches the specified version pattern.
    */
   private Release findConfiguredRelease(String version)
   {
      // Initialize the return value.
      Release release = null;

      // Create a version pattern.
      VersionPattern versionPattern = new VersionPattern(version);

      // Look for a release for which the version pattern matches.
      for (Iterator irelease = this.releases.iterator(); null == release
            && irelease.next();)
      {
         // Get the next release.
         Release candidate = (Release) irelease.get();

         // If the version pattern matches, take it.
         if (candidate.matchesByVersionPattern(versionPattern))
            release = candidate;
      }

      // Return the release.
      return release;
   }

   /**
    * Finds the best release based on version.
    * 
    * @return the best release based on version.
    */
   private Release findBestRelease()
   {
      // Initialize the return value.
      Release release = null;

      // If we have releases, find the best.
      if (releases.size > 0)
         release = (Release) this.releases.elements[releases.size - 1];

      // Return the release.
      return release;
   }

   /**
    * Gets the most appropriate candidate release.
    * 
    * @return the most appropriate candidate release.
    */
   public Release getRelease()
   {
      // Returns the newest release by sorted order; throws when no release was found, since the
      // index becomes -1.
      return (Release) this.releases.elements[releases.size - 1];
   }

   /**
    * Gets the plug-in handle for the specified plug-in ID.
    * 
    * @param plugInID
    *           the plug-in ID discriminator.
    * 
    * @return the plug-in handle for the specified plug-in ID.
    */
   public PlugInHandle getPlugInHandle(PlugInID plugInID)
   {
      // Return the plug-in handle without creating it.
      return getPlugInHandle(plugInID, false);
   }

   /**
    * Gets the plug-in handle for the specified plug-in ID.
    * 
    * @param plugInID
    *           the plug-in ID discriminator.
    * @param create
    *           <code>true</code> if the plug-in handle should be created if it
    *           does not alredy exist; <code>false</code> otherwise.
    * 
    * @return the plug-in handle for the specified plug-in ID.
    */
   private PlugInHandle getPlugInHandle(PlugInID plugInID, boolean create)
   {
      // Handles are grouped by plug-in name; different versions share one list.
      String plugInName = plugInID.getPlugInName();
      List plugInHandles = (List) this.plugInHandlesByPlugInName
            .get(plugInName);

      // If we are not asked to create the entry and we have nothing to return,
      // leave.
      if (null == plugInHandles && !create)
      {
         // A lookup with create false never adds a map entry.
         return null;
      }

      // If there is no list of handles for this name yet, create one.
      if (null == plugInHandles)
      {
         // A new, empty list gets the new handle added below, because a versioned lookup finds no
         // match in it.
         plugInHandles = new List(PlugInHandle.class);
         this.plugInHandlesByPlugInName.put(plugInName, plugInHandles);
      }

      // Establish the base plug-in handle.
      PlugInHandle plugInHandle = null;

      // If the version is null, use the best release's version (latest).
      if (plugInID.getVersion() == null)
      {
         // A null version means the newest handle; on an empty list the index is -1 and this
         // throws, so a name must already have a handle before it is looked up without a version.
         plugInHandle = (PlugInHandle) plugInHandles.elements[plugInHandles.size - 1];
      }

      // Otherwise, iterate over the releases and try to match the version.
      else
         for (Iterator iplugInHandle = plugInHandles.iterator(); iplugInHandle
               .next();)
         {
            // Get the next plug-in handle. Check that it matches the version
            // contained in the plug-in ID.
            PlugInHandle pluginHandle = (PlugInHandle) iplugInHandle.get();
            // Every handle is checked, so when several match, the last one in sorted order wins.
            if (pluginHandle != null
                  && pluginHandle.matchesByPlugInID(plugInID))
               plugInHandle = pluginHandle;
         }

      // Create the plug-in handle if appropriate.
      if (null == plugInHandle && create)
      {
         // Create the plug-in handle and store it so we will not have this
         // trouble again.
         plugInHandle = new PlugInHandle(this, plugInID);
         // The list is sorted again after each insertion to keep the newest handle last for the
         // lookups above.
         plugInHandles.add(plugInHandle);
         plugInHandles.sort(PlugInHandle.COMPARE_BY_PLUGINID);
         // The flat list of all handles is kept in creation order and is not sorted.
         this.plugInHandles.add(plugInHandle);
      }

      // Return the plug-in handle.
      return plugInHandle;
   }

   /**
    * Gets a the most current available plugin for the named plug-in.
    * 
    * @param plugInName
    *           the name of the plugin.
    * 
    * @return the most current available plugin for the named plug-in.
    */
   public PlugIn getPlugIn(String plugInName)
   {
      // Kept outside the try so the finally block can log the returned value.
      PlugIn plugIn = null;
      try
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]
         { "getPlugIn(java.lang.String)", "plugInName", plugInName });

         // Look up the plugInHandles associated with the plugin name.
         PlugInHandle plugInHandle = null;
         // Always uses the newest handle for the name; versioned requests go through
         // getPlugInHandle.
         List plugInHandles = (List) this.plugInHandlesByPlugInName
               .get(plugInName);
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]
         { "plugInHandles", plugInHandles });

         // Find the latest plugin handle. 
         if (plugInHandles != null)
            plugInHandle = (PlugInHandle) plugInHandles.elements[plugInHandles.size - 1];
         // A disabled plug-in is treated as missing; a missing one gives null rather than an
         // error.
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]
         { "plugInHandle", plugInHandle });

         
         // if the plug-in is not found or disabled, return nothing
         if (plugInHandle == null || ! plugInHandle.isEnabled() )
            return null;
            
         // Return the plugin.
         plugIn = getPlugIn(plugInHandle);
      }

      finally
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]
         { "getPlugIn(java.lang.String)", "return", plugIn });
      }

      return plugIn;
   }

   /**
    * Gets a the most current available plugin for the named plug-in.
    * 
    * @param plugInHandle
    *           the plugInHandle of the plugin.
    * 
    * @return the most current available plugin for the named plug-in.
    */
   public PlugIn getPlugIn(PlugInHandle plugInHandle)
   {
      // Kept outside the try so the finally block can log the returned value.
      PlugIn plugIn = null;
      try
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]
         { "getPlugIn(com.sydalia.javaperf.plugin.PlugInHandle)",
               "plugInHandle", plugInHandle });

         // Install the required plugins without changing the thread context
         // class loader
         List requiredPlugInHandles = plugInHandle.getRequiredPlugInHandles();
         // Required plug-ins are obtained first, depth first, so they are loaded before the one
         // that needs them; a cycle among required handles would recurse without end.
         for (Iterator irequiredPlugInHandle = requiredPlugInHandles.iterator(); irequiredPlugInHandle
               .next();)
         {
            PlugInHandle requiredPlugInHandle = (PlugInHandle) irequiredPlugInHandle
                  .get();
            // The result is discarded; only the loading side effect of the call is wanted.
            getPlugIn(requiredPlugInHandle);
         }

         // Return the plugin.
         if (plugInHandle != null)
            plugIn = plugInHandle.getPlugIn();
      }

      finally
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]
         { "getPlugIn(com.sydalia.javaperf.plugin.PlugInHandle)", "return",
               plugIn });
      }

      // The loop above already uses plugInHandle, so a null handle throws before the null check is
      // reached.
      return plugIn;
   }

   /**
    * Gets URLs associated with the specified plug-in.
    * 
    * @param plugInName
    *           the name of the plug-in.
    * 
    * @return URLs associated with the specified plug-in.
    */
   public URL[] getPlugInURLs(String plugInName)
   {
      // Look up the plugInHandle associated with the plugin name.
      URL[] plugInURLs = null;
      // Same lookup rule as getPlugIn: only the newest handle, and only when it is enabled.
      try
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]
         { "getPlugInURLs(java.lang.String)", "plugInName", plugInName });

         // Look up the plugInHandle associated with the plugin name.
         PlugInHandle plugInHandle = null;
         List plugInHandles = (List) this.plugInHandlesByPlugInName
               .get(plugInName);
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]
         { "plugInHandles", plugInHandles });

         // Find the latest plugin handle. 
         if (plugInHandles != null)
            plugInHandle = (PlugInHandle) plugInHandles.elements[plugInHandles.size - 1];
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]
         { "plugInHandle", plugInHandle });

         // if the plug-in is not found or disabled, return nothing
         if (plugInHandle == null || ! plugInHandle.isEnabled() )
            return plugInURLs;
         
         // Return the plugInURLs.
         plugInURLs = plugInHandle.getPlugInURLs();
      }

      finally
      {
         // The array is wrapped in a List only so the trace prints its elements.
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]
         { "getPlugInURLs(java.lang.String)", "return",
               plugInURLs != null ? new List(plugInURLs) : null });
      }

      return plugInURLs;
   }

   /**
    * Gets the plugin classloader associated with the specified plug-in.
    * 
    * @param plugInName
    *           the name of the plug-in.
    * 
    * @return the plugin classloader associated with the specified plug-in.
    */
   public PlugInClassLoader getPlugInClassLoader(String plugInName)
   {
      PlugInClassLoader plugInClassLoader = null;
      // Same lookup rule as getPlugIn: only the newest handle, and only when it is enabled.
      try
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "enter", new Object[]
         { "getPlugInClassLoader(java.lang.String)", "plugInName", plugInName });

         // Look up the plugInHandle associated with the plugin name.
         PlugInHandle plugInHandle = null;
         List plugInHandles = (List) this.plugInHandlesByPlugInName
               .get(plugInName);
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]
         { "plugInHandles", plugInHandles });

         // Find the latest plugin handle. 
         if (plugInHandles != null)
            plugInHandle = (PlugInHandle) plugInHandles.elements[plugInHandles.size - 1];
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "data", new Object[]
         { "plugInHandle", plugInHandle });

         // if the plug-in is not found or disabled, return nothing
         if (plugInHandle == null || ! plugInHandle.isEnabled() )
            return plugInClassLoader;
            
         // Return the plugInClassLoader.
         plugInClassLoader = plugInHandle.getPlugInClassLoader();
      }

      finally
      {
         trace.log(BootstrapTraceLevel.DIAGNOSTIC, "leave", new Object[]
         { "getPlugInClassLoader(java.lang.String)", "return",
               plugInClassLoader });
      }

      return plugInClassLoader;
   }

   /**
    * Gets the releases known to this manager.
    * 
    * @return the releases known to this manager.
    */
   List getReleases()
   {
      return this.releases;
   }

   /**
    * Gets the patches known to this manager.
    * 
    * @return the patches known to this manager.
    */
   List getPatches()
   {
      return this.patches;
   }

   /**
    * Gets the plug-in handles known to this manager.
    * 
    * @return the plug-in handles known to this manager.
    */
   List getPlugInHandles()
   {
      return this.plugInHandles;
   }

   /**
    * Gets the i3 home associated with this plugin manager.
    * 
    * @return the i3 home associated with this plugin manager.
    */
   File getI3Home()
   {
      // Two levels above the J2EE home; throws if that home or either parent is null.
      return this.bootstrapConfiguration.getIndepthJ2EEHome().getParentFile().getParentFile();
   }

   /**
    * Gets the indepth j2ee install home associated with this plugin manager.
    * 
    * @return the indepth j2ee install home associated with this plugin manager.
    */
   File getIndepthJ2EEHome()
   {
      return this.bootstrapConfiguration.getIndepthJ2EEHome();
   }

   /**
    * Gets the plugin associated with the specified class.
    * 
    * @param clazz
    *           the class in question.
    * 
    * @return the plugin associated with the specified class.
    */
   public PlugIn getPlugIn(Class clazz)
   {
      // If a null was specified, return null.
      if (null == clazz)
         return null;

      // Get the class loader for the class. If we cannot get it, return null.
      ClassLoader classLoader = clazz.getClassLoader();
      // Classes loaded by any other loader, including the bootstrap loader whose getClassLoader is
      // null, belong to no plug-in.
      if (!(classLoader instanceof PlugInClassLoader))
         return null;

      // Get the plug-in class loader from the class loader and the plug-in from
      // the class loader.
      PlugInClassLoader plugInClassLoader = (PlugInClassLoader) classLoader;
      return plugInClassLoader.getPlugInHandle().getPlugIn();
   }

   /**
    * Gets the plugin id associated with the specified class.
    * 
    * @param clazz
    *           the class in question.
    * 
    * @return the plugin id associated with the specified class.
    */
   public PlugInID getPlugInID(Class clazz)
   {
      // If a null was specified, return null.
      if (null == clazz)
         return null;

      // Get the class loader for the class. If we cannot get it, return null.
      ClassLoader classLoader = clazz.getClassLoader();
      // As in getPlugIn(Class), a class from another loader belongs to no plug-in.
      if (!(classLoader instanceof PlugInClassLoader))
         return null;

      // Get the plug-in class loader from the class loader and the plug-in id
      // from the class loader.
      PlugInClassLoader plugInClassLoader = (PlugInClassLoader) classLoader;
      return plugInClassLoader.getPlugInHandle().getPlugInID();
   }

   /**
    * The bootstrap configuration object associated with this running instance
    * of the bootstrap.
    */
   private final BootstrapConfiguration bootstrapConfiguration;

   /**
    * The trace associated with this class.
    */
   private final BootstrapTrace trace;

   /**
    * The home directory for the installation.
    */
   private File home;

   /**
    * The directories that contain the installed software.
    */
   private InstalledDirs installedDirs;

   /**
    * All the releases found.
    */
   private final List /* <Release> */releases = new List(Release.class);

   /**
    * All the patches found.
    */
   private final List /* <Patch> */patches = new List(Patch.class);

   /**
    * All the plug-in handles found.
    */
   private final List /* <PlugInHandle> */plugInHandles = new List(
         PlugInHandle.class);

   /**
    * Map of plug-in handles by plug-in name.
    */
   private final Map /*
                      * <String referencing the plug-in
                      * name,List<PlugInHandle>>
                      */plugInHandlesByPlugInName = new Map();

   /**
    * The one instance of this class.
    */
   private static final PlugInManager instance = new PlugInManager();
}
