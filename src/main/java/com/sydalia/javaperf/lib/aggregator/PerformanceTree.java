package com.sydalia.javaperf.lib.aggregator;

import java.util.Iterator;

/**
 * PerformanceTree is a tree of MTree nodes describing a set of Events and their causation relationships.
 * It is a tree of the nodes in the event streams.
 *
 */
public class PerformanceTree extends PerformanceTreeNode
{
      /**
       * The root is a synthetic "Root" event with no class method and no SQL limit; only its
       * children carry real data and are printed.
       */
      private static final long serialVersionUID = -1077388230035335448L;
      
      // static holder of all SQL statements in the performance tree
      private static SQLStatements allSqls = new SQLStatements();

      /**
       * Constructs a new root to a tree of performance tree nodes.
       */
      PerformanceTree()
	  {
	      super(new Event("Root", "Root", null, 0, "Root", "", "","", 0, 0.0, 0), null, 0, 0, null);
   }


      /**
       * Returns a string representation of this tree.
       * @param retVal buffer to append to.
       */
      public void appendString(StringBuffer retVal)
      {
	  Iterator it = children.values().iterator();
    
	  while(it.hasNext()) {
	      PerformanceTreeNode child = (PerformanceTreeNode)it.next();
         child.appendIndentedString(retVal, 2);
	  }
      }
      
      
      /**
       * A negative topNSql skips pruning entirely; otherwise pruning is delegated to every
       * top-level child.
       */
      public void removeNotTopNSqls(int topNSql)
  	{
  		if (topNSql < 0)
  			return; // do nothing
  		
  		  Iterator it = children.values().iterator();
          
          while(it.hasNext()) {
            PerformanceTreeNode child = (PerformanceTreeNode)it.next();
            child.removeNotTopNSqls(topNSql);
          }	
  	}
      
      
      /**
       * Shared by every tree in the JVM, not per instance.
       */
      public static SQLStatements getSQLs() {
    	  return allSqls;
      }

      public String toString()
      {
	  StringBuffer resultSbf = new StringBuffer("");
	  appendString(resultSbf);
	  return resultSbf.toString();
      }
   
}
