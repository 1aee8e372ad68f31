package com.sydalia.autodiscovery.probes;

/**
 * This class parses the collected output and matches the
 * requirements and captures details from it
 */
public class ServerNamesProbeParser implements ProbeParser {

    /**
     * This method parses probe output into ServerNamesProbeResult 
     */
    public ProbeResult parseProbeOutput(Object probeParams, String probeOutput) {
    	ServerNamesProbeResult probeResult = new ServerNamesProbeResult();
    	if (probeOutput != null) {
    		// Each line is expected as an IP, one space, then the server name; the name may itself
    		// contain spaces.
    		String[] lines = probeOutput.split("\n");
	    	String line = null;
	    	String ip = null;
	    	String serverName = null;
	    	int spaceIndex = 0;
	    	
	    	for (int i = 0 ; i< lines.length; i++) {
	    		line = lines[i].trim();
	    		spaceIndex = line.indexOf(" ");
	    		// If there is no space, ip and serverName keep the previous line's values, so that
	    		// pair is added again; the first such line adds a null key.
	    		if (spaceIndex > 0) {
		    		ip = line.substring(0, spaceIndex);
		    		serverName = line.substring(spaceIndex+1);
	    		}
	    		
	    		probeResult.addServer(ip, serverName);
	    	}
    	}
    	
        return probeResult;
    }
}
