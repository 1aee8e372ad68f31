/*
 * Copies a J2EE cluster's instrumentation subtree in the registry from one source cluster onto
 * each cluster in a comma-separated list. copyMultipleInstrumentation normalises the names by
 * cutting off any "(...)" suffix and then calls copyInstrumentation once per destination, in list
 * order. copyInstrumentation reads the source tree under /registry/clusters/j2ee/<name>/ and, for
 * each child, creates a directory of that name under the destination before writing the child
 * there. A failure on one destination stops the loop, so later destinations are left untouched.
 */
package com.sydalia.tpm.expert.j2ee.populateInstrumentationSetting;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.tpm.shared.FpLogger;

import java.util.StringTokenizer;

import org.jdom.Element;

public class PopulateInstrumentation 
{
	private static final String J2EE_CLUSTER_REGISTRY_PATH = "/registry/clusters/j2ee/";

	private static final String COMMA = ",";
	
	
	/**
	 * Sample run with fixed names; the source has no "(" so it is used unchanged, and the
	 * destination becomes "jvm2".
	 */
	public static void main(String args[])
	{
		String sourceJvm = "w-sample-a:jvm1";
		String destJvms = "jvm2(sample)";
		PopulateInstrumentation popIns = new PopulateInstrumentation();
		try 
		{
			popIns.copyMultipleInstrumentation(sourceJvm,destJvms);
		} catch (PssInternalException e) 
		{
		
			e.printStackTrace();
		}
	}
	
	
	public void copyMultipleInstrumentation(String sourceClusterName, String destClusterList) throws PssInternalException {
		String destCluster = "";
		// Only a "(" after the first character triggers the cut, e.g. "jvm2(sample)" becomes
		// "jvm2", while "(x)jvm" is kept whole.
		int index =  sourceClusterName.indexOf("(");
		if(index > 0){
			sourceClusterName = sourceClusterName.substring(0, index);
		}
		StringTokenizer tokenizer = new StringTokenizer(destClusterList, COMMA);
		while(tokenizer.hasMoreElements()){
			destClusterList = tokenizer.nextToken();
			destCluster = destClusterList;
			index =  destCluster.indexOf("(");
			if(index > 0){
				destCluster  = destCluster.substring(0, index);
			}
			
			try {
				this.copyInstrumentation(sourceClusterName, destCluster);
			} catch (PssInternalException e) {
				// copyInstrumentation has already logged the same failure, so one failed copy is
				// logged twice before a new exception without a cause is thrown.
				FpLogger.getLogger().severe("7020059", "populate instrumentation faild", null,e);
				throw new PssInternalException();
			}
		}
	
		
	}
	
	private void copyInstrumentation(String sourceCluster, String destCluster) throws PssInternalException 
	{
		
		try 
		{
			String sourceClusterPath = J2EE_CLUSTER_REGISTRY_PATH + sourceCluster+ "/"; 
			Element get = QuickRegistry.getTree(sourceClusterPath);
			String dist = J2EE_CLUSTER_REGISTRY_PATH + destCluster+ "/";
			for(Element child : XmlUtility.getChildren(get))
			{
				// The directory is created first so that setTree has a target node for this child;
				// each child is written separately under the destination root.
				QuickRegistry.createDir(dist+child.getName());
				QuickRegistry.setTree(dist, child);
			}
				
		} 
		catch (PssInternalException e) 
		{
			FpLogger.getLogger().severe("7020059", "populate instrumentation faild", null,e);
			throw new PssInternalException();
		}
	}
	
				

}
