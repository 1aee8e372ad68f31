package com.sydalia.javaperf.log;

import java.util.StringTokenizer;

/**
 * Pulls ip, port, oid and cluster id out of an RMI reference string; each field is "-1" when it
 * cannot be parsed, and no exception escapes.
 */
public class RMIParser {

	private String _ip;
	private String _port;
	private String _oid;
	private String _clusterId;

	public String getClusterId() {
		return _clusterId;
	}

	public String getIPAddress() {
		return _ip;
	}

	public String getObjectId() {
		return _oid;
	}

	public String getPort() {
		return _port;
	}

	/**
	 * Trimming must come first so the later searches for 'S', '[' and '/' do not match text before
	 * the jvmid quote. Returns the toString form and keeps the fields for the getters.
	 */
	public String parse(String rmi) {
		StringBuffer buffer = new StringBuffer();
		
		rmi = trimToIPAddress(rmi);
		
		_ip = parseIPAddress(rmi);
		_port = parsePort(rmi);
		_oid = parseOid(rmi);
		_clusterId = parseCluster(rmi);

		return toString();
	}

	/**
	 * The text after the oid is tried first; the bracket form is the fallback.
	 */
	protected String parseCluster(String rmi) {
		String cluster = parseClusterAfterOid(rmi);
		
		if (cluster.equals("-1")) // couldn't parse out the clusterId, so try this one
			cluster = parseClusterAfterPort(rmi);
			
		return cluster;
	}
	
	/**
	 * Returns everything after the first colon past the first slash, so a value holding further
	 * colons comes back whole.
	 */
	protected String parseClusterAfterOid(String rmi) {
		try {
			// first, we must pull off the oid information so we don't collide
			int pos = rmi.indexOf("/");
			if (pos < 0)
				return "-1";
	
			// reassign the string to start after the oid
			rmi = rmi.substring(pos + 1);
	
			pos = rmi.indexOf(":");
			if (pos < 0)
				return "-1";
				
			// chew off the first colon and onward
			rmi = rmi.substring(pos + 1);
	
			return rmi;
		} catch (Exception e) {
			return "-1";
		}

	}

	/**
	 * Needs the text between "]:" and the next quote to split into exactly 3 colon tokens; the
	 * first token is the cluster id. A missing quote gives index -1, and the exception yields
	 * "-1".
	 */
	protected String parseClusterAfterPort(String rmi) {
		// find the beginning of the cluster and trim everything before it
		try {
			int pos = rmi.indexOf("]:");
			if (pos < 0)
				return "-1";
	
			// whack off the colon and up to the cluster id
			String remainder = rmi.substring(pos + 2);
	
			// now chew off after the cluster
			pos = remainder.indexOf("'");
	
			// reassign with the remainder
			remainder = remainder.substring(0, pos);
	
			// make sure we have exactly 3 tokens; this will make sure we
			// get the right cluster id
			StringTokenizer stizer = new StringTokenizer(remainder, ":");
			int tokenCount = 0;
			while (stizer.hasMoreTokens()) {
				tokenCount++;
				stizer.nextToken();
			}
			
			// Any other count means the layout is not the expected one, so the first token may not
			// be the cluster.
			if (tokenCount != 3)
				return "-1";
			
			pos = remainder.indexOf(":");
			return remainder.substring(0, pos);
			
		} catch (Exception e) {
			return "-1";
		}
	}

	/**
	 * If neither 'S' nor 'C' is present, pos is -1 and the search starts at index 0. A missing
	 * colon after the address throws, and the catch returns "-1".
	 */
	protected String parseIPAddress(String rmi) {
		// the ip address follows the first 'S' (or else 'C') and an optional colon; punt if not found
		try {
			int pos = rmi.indexOf("S");
			if (pos == -1)
				pos = rmi.indexOf("C");
	
			rmi = rmi.substring(pos + 1);
	
			if (rmi.charAt(0) == ':')
				rmi = rmi.substring(1);
	
			pos = rmi.indexOf(":");
			return rmi.substring(0, pos);
		} catch (Exception e) {
			return "-1";
		}
	}

	protected String parseOid(String rmi) {
		String oid = parseOidAfterSlash(rmi);
		if (oid.equals("-1")) // couldn't parse out, so try another style
			oid = parseOidAfterOidKeyword(rmi);
		
		return oid;
	}

	protected String parseOidAfterOidKeyword(String rmi) {
		try {
			// find the beginning of the oid
			String oidTag = "oid: '";
			int pos = rmi.indexOf(oidTag);
			// A match at position 0 is treated as not found as well, so a string that starts with
			// the tag returns "-1".
			if (pos <= 0)
				return "-1";
	
			// whack off the leading characters
			String oid = rmi.substring(pos + oidTag.length());
			pos = oid.indexOf("'");
	
			return oid.substring(0, pos);
		} catch (Exception e) {
			return "-1";
		}
	}

	/**
	 * With no colon after the slash, the whole rest of the string is the oid.
	 */
	protected String parseOidAfterSlash(String rmi) {
		try {
			int pos = rmi.indexOf("/");
			if (pos < 0)
				return "-1";
	
			rmi = rmi.substring(pos + 1);
	
			pos = rmi.indexOf(":");
			if (pos < 0)
				return rmi;
	
			return rmi.substring(0, pos);
		} catch (Exception e) {
			return "-1";
		}

	}

	/**
	 * If '[' or ',' is missing, or ',' comes first, substring throws and "-1" is returned.
	 */
	protected String parsePort(String rmi) {
		// the port lies between the '[' and the ','
		try {
			int pos1 = rmi.indexOf("[");
			int pos2 = rmi.indexOf(",");
	
			return rmi.substring(pos1 + 1, pos2);
		} catch (Exception e) {
			return "-1";
		}
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[ip=");
		buffer.append(_ip);
		buffer.append(" port=");
		buffer.append(_port);
		buffer.append(" oid=");
		buffer.append(_oid);
		buffer.append(" clusterId=");
		buffer.append(_clusterId);
		buffer.append("]");
		
		return buffer.toString();
		
	}
	
	/**
	 * Cuts only when "jvmid" appears after index 0 and the first quote comes after it; otherwise
	 * the input comes back unchanged.
	 */
	protected String trimToIPAddress(String rmi) {
		
		try {
			int jvmidPos = rmi.indexOf("jvmid");
			int start = rmi.indexOf("'");
			
			if (jvmidPos > 0 && start > jvmidPos)
				return rmi.substring(start + 1);
			else
				return rmi;
		} catch (Exception e) {
			return rmi;
		}
	}
	
}
