/*
 * Copies the registry subtree of one J2EE cluster, under /registry/clusters/j2ee/, into one or
 * more other clusters. copyMultipleInstrumentation trims any "(...)" suffix from the source name
 * and from each comma-separated destination, then calls copyInstrumentation once per destination
 * in list order. copyInstrumentation reads the whole source tree again for each destination and
 * writes each top-level child under the destination path. The first destination that fails is
 * logged and rethrown as a new exception, and later destinations are not processed.
 */
package com.sydalia.j2ee.focalpoint.populateInstrumentationSetting;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

public class PopulateInstrumentation
{
   private static final String J2EE_CLUSTER_REGISTRY_PATH = "/registry/clusters/j2ee/";
   private static final String COMMA = ",";

   public static void main(String[] args)
   {
      String sourceJvm = "host-a:jvm1";
      String destJvms = "jvm2(host)";
      PopulateInstrumentation popIns = new PopulateInstrumentation();
      try {
         popIns.copyMultipleInstrumentation(sourceJvm, destJvms);
      } catch (PssInternalException e) {
         e.printStackTrace();
      }
   }

   public void copyMultipleInstrumentation(String sourceClusterName, String destClusterList) throws PssInternalException
   {
      String destCluster = "";
      // The suffix is trimmed only when "(" sits after position 0. For example, "jvm2(host)" gives
      // index 4 and becomes "jvm2", but "(x)" is left as it is.
      int index = sourceClusterName.indexOf("(");
      if (index>0)
      {
         sourceClusterName = sourceClusterName.substring(0, index);
      }
      // Commas split the destinations, and empty tokens are skipped. An empty list copies nothing
      // and returns normally.
      StringTokenizer tokenizer = new StringTokenizer(destClusterList,COMMA);
      while (tokenizer.hasMoreElements())
      {
         destClusterList = tokenizer.nextToken();
         destCluster =destClusterList;
         index = destCluster.indexOf("(");
         if (index>0)
         {
            destCluster = destCluster.substring(0, index);
         }
         try
         {
            copyInstrumentation(sourceClusterName, destCluster);
         } catch (PssInternalException e)
         {
            FpLogger.getLogger().severe("7020059", "populate instrumentation faild", null, e);
            // The cause is only logged here, because the new exception carries no message or
            // cause.
            throw new PssInternalException();
         }
      }
   }

   private void copyInstrumentation(String sourceCluster, String destCluster) throws PssInternalException
   {
      try
      {
         String sourceClusterPath = J2EE_CLUSTER_REGISTRY_PATH + sourceCluster + "/";
         Element get = QuickRegistry.getTree(sourceClusterPath);
         String dist = J2EE_CLUSTER_REGISTRY_PATH + destCluster + "/";
         for(Element child : XmlUtility.getChildren(get))
         {
            // For every top-level child of the source tree, its directory is created under the
            // destination before setTree is called with the destination path and that child.
            QuickRegistry.createDir(dist + child.getName());
            QuickRegistry.setTree(dist, child);
         }
      } catch (PssInternalException e)
      {
         FpLogger.getLogger().severe("7020059", "populate instrumentation faild", null, e);
         throw new PssInternalException();
      }
   }
}
