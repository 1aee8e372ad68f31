/*
 * Rewrites a discovered instance's properties in place: the version is shortened and optionally
 * tagged with its bit width, and the instance name loses a long numeric suffix or gets a
 * placeholder.
 */
package com.sydalia.insight.processors;

import com.sydalia.autodiscovery.detectors.processors.AbstractDetectorResponseProcessor;
import com.sydalia.autodiscovery.topology.Instance;

public class TuxedoProcessor extends AbstractDetectorResponseProcessor {
	
	public void updateInstance(Instance instance) {
		String origVersion = instance.getProperty("version");
		
		int dotIndex = 0;
		
		if(origVersion!=null){
			// Keep the major version digits plus the first digit after the dot, without the dot
			dotIndex = origVersion.indexOf(".");
			String finalVersion = origVersion.replaceAll("\\.", "");
			// "12.1.3" has its dot at index 2, becomes "1213", and keeps three characters, "121";
			// without a dot the whole string stays.
			finalVersion = finalVersion.substring(0, dotIndex < 0 ? finalVersion.length() : Math.min(dotIndex+1, finalVersion.length()));

			String bits = instance.getProperty("versionBitsNum");
						
			// Only exactly "64" appends, giving e.g. "121_64".
			if(bits!=null && bits.equals("64"))		
				finalVersion += "_" + bits;		
			
			instance.setProperty("version", finalVersion);
		}
		
		String instanceName = instance.getProperty("instanceName");
		if(instanceName !=null && !instanceName.equals("")){		
			int index = instanceName.lastIndexOf("_");
			
			if(index>=0 ){
				try{
					// Drop a trailing numeric suffix of four or more digits
					String strNumber = instanceName.substring(index+1);
					// A non-numeric suffix, or one too large for an int, throws here and leaves
					// the name unchanged.
					Integer.parseInt(strNumber);
					if(strNumber.length()>=4)
						instanceName = instanceName.substring(0, index);	
						
					instance.setProperty("instanceName", instanceName);
				}
				catch(NumberFormatException nfe){}			
			}
		}
		else if(instanceName ==null || instanceName.equals("")){
			instance.setProperty("instanceName", "Domain Name Not Available");
		}
		
	}
}
