/*
 * Parses the line-based text of a local detector run into a DetectorResponse that holds either
 * topology instances or a single I3Error. Only lines starting with "+" are read. Blank and SUCCESS
 * markers are skipped, a FAIL marker switches the rest of the text to error lines, and every other
 * line must be an instance or server property line. Instances and servers are built up in maps
 * keyed by name, so several lines can add properties to one entity, and updateDetectorResponse
 * then copies either the instances or the error into the response. A line that fits no expected
 * form stops the parse with an ADException naming its row.
 */
package com.sydalia.autodiscovery.detectors.parsers;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.LegacyDetectorParams;
import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.detectors.I3Error;
import com.sydalia.autodiscovery.detectors.I3XMLDetectorResponse;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.StringUtils;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.autodiscovery.topology.Server;
import com.sydalia.autodiscovery.topology.TopologyEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class StandardLocalDetectorResponseParser implements LocalDetectorResponseParser
{
	/**
	 * Groups are technology, server name, instance name, property name and then the rest of the
	 * line as the value; e.g. "/instances/oracle/srv1/ORCL/ports 1521" yields oracle, srv1, ORCL,
	 * ports and 1521.
	 */
	private static final String INSTANCE_LINE_REGEX      = "/instances/([^/]+)/([^/]+)/([^/]+)/([\\S]+)/?\\s+(.*)";
	/**
	 * A bare instance path with no property, e.g. "/instances/oracle/srv1/ORCL", giving only the
	 * three naming groups; it is tried only when the property form does not match.
	 */
	private static final String NEW_INSTANCE_LINE_REGEX  = "/instances/([^/]+)/([^/]+)/([^/]+)/?";
	/**
	 * The second group is built from non-space characters, so on a "/servers/name/prop value" line
	 * it takes the property name and the rest of the line is the value.
	 */
	private static final String SERVER_LINE_REGEX        = "/servers/([^/]+)/([\\S]+)\\s+(.*)";
	/**
	 * An error code line of the form "code:description", split at the first colon because the code
	 * group cannot contain one.
	 */
	private static final String ERROR_CODE_LINE_REGEX    = "([^:]+):(.*)";
	/**
	 * An error parameter line such as "PARAM path=/opt", split at the first equals sign into name
	 * and value.
	 */
	private static final String ERROR_PARAM_LINE_REGEX   = "PARAM\\s+([^=]+)=(.*)";
	
	private static final Pattern INSTANCE_LINE_PATTERN       = Pattern.compile(INSTANCE_LINE_REGEX);
	private static final Pattern NEW_INSTANCE_LINE_PATTERN   = Pattern.compile(NEW_INSTANCE_LINE_REGEX);
	private static final Pattern SERVER_LINE_PATTERN         = Pattern.compile(SERVER_LINE_REGEX);
	private static final Pattern ERROR_LINE_PATTERN          = Pattern.compile(ERROR_CODE_LINE_REGEX);
	private static final Pattern ERROR_PARAM_LINE_PATTERN    = Pattern.compile(ERROR_PARAM_LINE_REGEX);
	
	/**
	 * Instance properties whose values from repeated lines are joined with spaces, instead of the
	 * later line replacing the earlier one.
	 */
	private static final Set<String>   INSTANCE_LIST_PROPERTIES = new HashSet<String>();
	
	static
	{
		INSTANCE_LIST_PROPERTIES.add("ports");
		INSTANCE_LIST_PROPERTIES.add("services");
		INSTANCE_LIST_PROPERTIES.add("listenerPids");
	}
	
	@Override
	public DetectorResponse parseLocalDetectorResponse(	LegacyDetectorParams detectorParams,
														String detectorResponseStr) throws ADException
	{
		try
		{
			DetectorResponse detectorResponse = new I3XMLDetectorResponse(null);
			
			// Keyed by server name and instance name joined with an underscore, so all lines for
			// the same instance accumulate on one object.
			Map<String, Instance> instancesMap = new HashMap<String, Instance>();
			Map<String, Server> serversMap = new HashMap<String, Server>();
    	   
			String[] lines = StringUtils.stringToArray(detectorResponseStr, "\n");
			
			// Once a FAIL marker is seen this stays true, so every later "+" line is read as part
			// of the error rather than as topology data.
			boolean hadFailure = false;
			I3Error i3Error = null;
			int invalidRowIndex = -1;
			String invalidRow = null;
			
			for (int i = 0; i < lines.length && invalidRowIndex == -1; i++)
			{
				String currLine = lines[i];
				
				ADLogger.focalLogger.finest("Parsing line:" + currLine);
				
				// Only lines prefixed with "+" carry data. The trim after removing the prefix also
				// strips surrounding whitespace, such as a trailing carriage return left by the
				// newline split.
				if (currLine.startsWith("+"))
				{
					currLine = currLine.substring(1).trim();
					if ((currLine.length() == 0) || 
						(currLine.equals("SUCCESS")))
					{
						continue;
					}
					else if (currLine.startsWith("FAIL"))
					{
						hadFailure = true;
						// Resetting the error makes the next line be read as a fresh code line, so
						// a later FAIL replaces any error parsed before it.
						i3Error = null;
					}
					else
					{
						if (hadFailure)
						{
							// The first line after FAIL must be a code line; later lines are
							// parameter lines added to the same I3Error.
							i3Error = parseErrorLine(currLine,i3Error);
							if (i3Error == null)
							{
								invalidRowIndex = i + 1;  // row index in output is 1-based
								invalidRow = currLine;
							}
						}
						else 
						{
							// The instance form is tried before the server form, and a line
							// matching neither is invalid.
							boolean isInstanceLine = parseInstanceLine(currLine,instancesMap);
							
							if (!isInstanceLine)
							{
								boolean isServerLine = parseServerLine(currLine,serversMap);
								if (!isServerLine)
								{
									invalidRowIndex = i + 1;  // row index in output is 1-based
									invalidRow = currLine;
								}																					
							}
						}
						
						// Thrown inside the loop at the first bad row, which ends the parse there.
						if (invalidRow != null)
						{
							// had an invalid line, error out
							throw new ADException("1005165",
												  new Object[] {detectorParams.getMsgCode(),detectorParams.getHostName(),invalidRowIndex,invalidRow,detectorResponseStr},
												  ADException.LOCAL_DETECTOR_RESULT_PARSE_PROBLEM);
						}
					}
				}
			}
			
			// update the detector response
			updateDetectorResponse(detectorResponse,instancesMap,serversMap,i3Error);
			
			return detectorResponse;
		}
		catch (ADException e)
		{
			// Rethrown as is, so parse errors keep their own code and are not rewrapped by the
			// generic handler below.
			throw e;
		}
		catch (Throwable t)
		{
			// Any other failure, such as a runtime exception from the helpers, is wrapped together
			// with the whole response text.
			throw new ADException("1005164",
								  new Object[] {detectorParams.getMsgCode(),detectorParams.getHostName(),detectorResponseStr},
								  ADException.UPDATE_TOPOLOGY_PROBLEM,
								  t);
		}
	}

	private boolean parseInstanceLine(String line,Map<String, Instance> instancesMap)
	{
		// An empty array counts as no match, and both the fallback below and the return value rely
		// on that.
		String[] instanceDetails = StringUtils.parseByRegexPattern(line,INSTANCE_LINE_PATTERN);
		
		if (instanceDetails.length == 0)
		{
			// see if its new instance line format
			instanceDetails = StringUtils.parseByRegexPattern(line,NEW_INSTANCE_LINE_PATTERN);
		}
		
		boolean isInstanceLine = false;
		
		if (instanceDetails.length > 0)
		{
			isInstanceLine = true;
			String technology   = instanceDetails[0];
			String serverName   = instanceDetails[1];
			String instanceName = instanceDetails[2];
			
			String instancePropertyName;
			String instancePropertyValue;
			
			// Only the full property form yields more than three groups. The bare form creates or
			// looks up the instance without setting a property.
			if (instanceDetails.length > 3)
			{
				instancePropertyName = instanceDetails[3];
				instancePropertyValue = instanceDetails[4];
			}
			else
            {
				instancePropertyName = null;
				instancePropertyValue = null;
            }
			
			String instanceKey = serverName + "_" + instanceName;
			
			Instance instance = instancesMap.get(instanceKey);
			boolean isNewInstance = false;
			if (instance == null)
			{
				isNewInstance = true;
				instance = new Instance(serverName);
				instance.setProperty("instanceName",instanceName);
				instance.setProperty("technology",technology);
				
				instancesMap.put(instanceKey,instance);
			}
			
			if ((instancePropertyName != null) && (instancePropertyValue != null))
			{
				if ((!isNewInstance) && (INSTANCE_LIST_PROPERTIES.contains(instancePropertyName)))
				{
					// need to append list of instance properties
					String instancePropertyValueOrig = instance.getProperty(instancePropertyName);
					if (instancePropertyValueOrig != null)
					{
						instancePropertyValue = instancePropertyValueOrig + " " + instancePropertyValue;
					}
				}
				
				// Values of properties outside the list set overwrite earlier ones, and every
				// value is stored trimmed.
				instance.setProperty(instancePropertyName,instancePropertyValue.trim());
			}
		}
		
		// Returns true for any match, even when no property was set, so the caller does not go on
		// to try the server form.
		return isInstanceLine;
	}
	
	/**
	 * Matches a "/servers/name/prop value" line and sets that property on a server kept in
	 * serversMap by name, creating it with PARTIAL discovery status on first sight. For example,
	 * "/servers/srv1/osType Linux" sets osType to Linux on srv1. Returns false when the line does
	 * not match.
	 */
	private boolean parseServerLine(String line,Map<String, Server> serversMap)
	{
		String[] serverDetails = StringUtils.parseByRegexPattern(line,SERVER_LINE_PATTERN);
		
		boolean isServerLine = false;
		if (serverDetails.length > 0)
		{
			isServerLine = true;
			String serverName           = serverDetails[0];
			String serverPropertyName   = serverDetails[1];
			String serverPropertyValue  = serverDetails[2].trim();
			
			
			Server server = serversMap.get(serverName);
			if (server == null)
			{
				server = new Server(serverName,TopologyEntity.DiscoveryStatus.PARTIAL);
				serversMap.put(serverName,server);
			}
			
			server.setServerProperty(serverPropertyName,serverPropertyValue);
		}
		
		return isServerLine;
	}
	
	/**
	 * Adds either all collected instances or, when an error was parsed, only the error; instances
	 * are never added alongside an error.
	 */
	private void updateDetectorResponse(DetectorResponse detectorResponse,
									    Map<String, Instance> instancesMap,
									    Map<String, Server> serversMap,
									    I3Error i3Error)
	{
		if (i3Error == null)
		{
			// success -- add instances to the detctor response
			Iterator<Instance> instancesIterator = instancesMap.values().iterator();
			while (instancesIterator.hasNext())
			{
				Instance currInstance = instancesIterator.next();
				detectorResponse.addInstance(currInstance);
			}
		}
		else
		{
			// failure -- add error to the detcor response
			detectorResponse.addI3Error(i3Error);
		}
	}
	
	/**
	 * Dispatches on whether an error code has been read yet. A null return means the code line did
	 * not match, and the caller then marks the row invalid.
	 */
	private I3Error parseErrorLine(String line,I3Error i3Error)
	{
		if (i3Error == null)
		{
			// no error code yet -- parse main error code line
			i3Error = parseErrorCodeLine(line);
		}
		else
		{
			i3Error = parseErrorParamLine(line,i3Error);
		}
		
		return i3Error;
	}
	
	/**
	 * Builds an I3Error with no parameters from "code:description", with both parts trimmed. For
	 * example, "E1: no access" gives code E1 and description "no access". Returns null when the
	 * line does not match.
	 */
	private I3Error parseErrorCodeLine(String line)
	{
		String[] errorDetails = StringUtils.parseByRegexPattern(line,ERROR_LINE_PATTERN);
		
		I3Error i3Error = null;
		if (errorDetails.length > 0)
		{
			String errorCode = errorDetails[0].trim();
			String errorDesc = errorDetails[1].trim();
			
			i3Error = new I3Error(errorCode,errorDesc,null);
		}
		
		return i3Error;
	}
	
	/**
	 * Adds the trimmed name and value from a PARAM line to the existing error and returns that
	 * same error object.
	 */
	private I3Error parseErrorParamLine(String line,I3Error i3Error)
	{
		String[] errorDetails = StringUtils.parseByRegexPattern(line,ERROR_PARAM_LINE_PATTERN);
		
		String errorParamName = errorDetails[0].trim();
		String errorParamValue = errorDetails[1].trim();
		
		if (i3Error != null)
		{
			i3Error.addErrorParam(errorParamName,errorParamValue);
		}
		
		return i3Error;
	}
	
}
