package com.sydalia.javaperf.plugin;

import com.sydalia.javaperf.plugin.lib.collection.Comparator;

/**
 * The <code>ReleaseID</code> class provides access to release information.
 */
public final class ReleaseID extends DistributionID
{
   /**
    * The compare by ID comparator.
    */
   public static Comparator COMPARE = new Comparator()
   {
      // Overrides the untyped method and delegates to the typed overload below.
      @Override
      public int compare(Object lhs, Object rhs)
      {
         return compare((ReleaseID) lhs, (ReleaseID) rhs);
      }

      public int compare(ReleaseID lhs, ReleaseID rhs)
      {
         // Release IDs are ordered by version alone.
         return Version.COMPARE.compare(lhs.getVersion(), rhs.getVersion());
      }
   };

   /**
    * Declared because the class is serialized through its parent.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Creates a new instance of this class.
    * 
    * @param version
    *           the version associated with this release.
    */
   public ReleaseID(Version version)
   {
      super(version);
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
}
