package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Comparator;
import com.sydalia.javaperf.plugin.lib.collection.Iterator;
import com.sydalia.javaperf.plugin.lib.collection.List;
import com.sydalia.javaperf.plugin.lib.collection.Set;
import com.sydalia.javaperf.plugin.lib.util.ObjectUtilities;

/**
 * The <code>Release</code> class provides access to a release distribution.
 */
public final class Release extends Distribution
{
   /**
    * The compare by ID comparator.
    */
   public static Comparator COMPARE_BY_RELEASEID = new Comparator()
   {
      // Overrides the untyped method and delegates to the typed overload below.
      @Override
      public int compare(Object lhs, Object rhs)
      {
         return compare((Release) lhs, (Release) rhs);
      }

      public int compare(Release lhs, Release rhs)
      {
         // Releases are ordered only by version, so two releases with equal versions compare as
         // equal.
         return ReleaseID.COMPARE.compare(lhs.getReleaseID(), rhs.getReleaseID());
      }
   };

   /**
    * Creates a new instance of this class.
    * 
    * @param releaseDir
    *           the directory corresponding to the release directory.
    * @param releaseID
    *           the release ID identifying this release.
    */
   Release(ReleaseDir releaseDir, ReleaseID releaseID)
   {
      // The release keeps a back reference to its directory, which serves its plug-in directories.
      super();
      this.releaseDir = releaseDir;
      this.releaseID = releaseID;
   }

   // --------------------------------------------------------------------------
   //
   // Property Accessors
   //
   // --------------------------------------------------------------------------

   /**
    * Gets the distribution type for this distribution.
    * 
    * @return the distribution type for this distribution.
    */
   public DistributionType getDistributionType()
   {
      return DistributionType.RELEASE;
   }

   /**
    * Gets the distribution ID associated with this release.
    * 
    * @return the distribution id.
    */
   public DistributionID getDistributionID()
   {
      return this.releaseID;
   }

   /**
    * Gets the releaseID associated with this directory.
    * 
    * @return the releaseID associated with this directory.
    */
   public ReleaseID getReleaseID()
   {
      return releaseID;
   }

   /**
    * Determine if this release matches the specified release ID.
    * 
    * @param releaseID
    *           the release ID.
    * @return <code>true</code> if this release matches the specified release ID.
    */
   public boolean matchesByReleaseID(ReleaseID releaseID)
   {
      // Ensure the release IDs match.
      return ObjectUtilities.equals(this.releaseID, releaseID);
   }

   /**
    * Determine if this release matches the specified set of version parameters.
    * 
    * @param versionPattern
    *           the version pattern.
    * @return <code>true</code> if this release matches the specified set of
    *         version parameters.
    */
   public boolean matchesByVersionPattern(VersionPattern versionPattern)
   {
      // Check the version against the patterns.
      return versionPattern.matches(this.releaseID.getVersion());
   }

   // --------------------------------------------------------------------------
   //
   // Accessor Methods
   //
   // --------------------------------------------------------------------------

   /**
    * Adds a patch to this release.
    * 
    * @param patch
    *           a patch that belongs to this release.
    * @pre patch != null
    */
   void addPatch(Patch patch)
   {
      // Add the patch.
      this.patches.add(patch);
   }

   /**
    * Gets the patches associated with the release in dependency order.
    * 
    * @return a list of patches associated with this release.
    * @post return != null
    */
   public List /* <Patch> */getPatches()
   {
      // Order the patches by dependency.
      List out = new List(Patch.class);
      // The visited set stops a patch from being added twice and stops cycles among required
      // patches.
      Set visited = new Set(Patch.class);
      // A new list is built on each call, so the result reflects patches added later.
      getOrderedPatches(this.patches, visited, out);
      return out;
   }

   /**
    * Recursively populates out with the specified patches and their
    * requirements. Every required patch appears earlier in out than the patch
    * that requires it.
    * 
    * @param patches
    *           list of patches.
    * @param visited
    *           set of visited patches.
    * @param out
    *           ordered list on output.
    */
   private void getOrderedPatches(List /* <Patch> */patches, Set /* <Patch> */
   visited, List /* <Patch> */out)
   {
      // Visit each patch in turn.
      for (Iterator ipatch = patches.iterator(); ipatch.next();)
      {
         // Each top-level patch is expanded in the iteration order of the patch set.
         Patch patch = (Patch) ipatch.get();
         getOrderedPatches(patch, visited, out);
      }
   }

   /**
    * Recursively populates out with patch IDs associated with the specified
    * patch. If the patch has already been added to out, no entry is added. All
    * requirements will appear earlier in the list.
    * 
    * @param patch
    *           the patch whose requirement are to be added.
    * @param visited
    *           set of visited patches.
    * @param out
    *           the list to output requirements.
    */
   private void getOrderedPatches(Patch patch, Set /* <Patch> */visited, List /* <Patch> */out)
   {
      // If the patch has been visited, reject.
      if (visited.contains(patch))
         return;

      // Now, the patch will be visited.
      visited.add(patch);

      // Get the transitive closure of requirements. If the patch has not yet
      // been visited, visit it.
      getOrderedPatches(patch.getRequiredPatches(), visited, out);

      // Add the patch to out.
      out.add(patch);
   }

   /**
    * Gets the plug-in directories in this release.
    * 
    * @return the plug-in directories in this release.
    */
   List /* <PlugInDir> */getPlugInDirs()
   {
      // Reads through the release directory, which holds the "plugins" directory.
      return this.releaseDir.getPlugInDirs().getPlugInDirs();
   }

   /**
    * Adds the plug-in handle to this release.
    * 
    * @param plugInHandle
    *           the plug-in handle to add.
    */
   void addPlugInHandle(PlugInHandle plugInHandle)
   {
      // If the plug-in handle is not already a member, add it.
      if (!this.plugInHandles.contains(plugInHandle))
         this.plugInHandles.add(plugInHandle);
   }

   /**
    * Gets the plug-in handles associated with the release.
    * 
    * @return the plug-in handles associated with the release.
    * 
    */
   List /* <PlugInHandle> */getPlugInHandles()
   {
      return this.plugInHandles;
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
      // Lists only the release ID, directory and patches, not the plug-in handles.
      StringBuffer buffer = new StringBuffer("Release[");
      buffer.append("releaseID=");
      buffer.append(this.releaseID);
      buffer.append("; ");
      buffer.append("releaseDir=");
      buffer.append(this.releaseDir);
      buffer.append("; ");
      buffer.append("patches=");
      buffer.append(this.patches);
      return buffer.append("]").toString();
   }

   /**
    * The releaseDir object associated with this release.
    */
   private final ReleaseDir releaseDir;

   /**
    * The release ID associated with this release.
    */
   private final ReleaseID releaseID;

   /**
    * The patches associated with this release.
    */
   private final Set /* <Patch> */patches = new Set(Patch.class);

   /**
    * The plug-in handles associated with this release.
    */
   private final List /* <PlugInHandle> */plugInHandles = new List(
         PlugInHandle.class);
}
