/*
 * Rewrites raw listener status text into one summary line per Sid and wraps it in the section
 * format GeneralProbeParser reads. prepareInstancesAndProperties collects the distinct Sid names,
 * then runs per-Sid regexes over the whole input to gather services, ports and version.
 * addParamsToResult then inserts a RESULT block before the END_SECTION of the params. Sid lines
 * follow HashMap iteration order, which is not fixed.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleListenersProbeProcessor implements ProbeProcessor{

	/**
	 * Sid names are word characters only, so they can be placed into the later per-Sid regexes
	 * without escaping.
	 */
	public static final Pattern SID_PATTERN= Pattern.compile("Sid = ([\\w]*),");

	@Override
	public String processProbeResult(String probeResult,ProbeParams probeParams){
		String result = prepareInstancesAndProperties(probeResult);
		return addParamsToResult(result,probeParams);
	}

	/**
	 * Returns one list per capturing group, where list i holds every non-null capture of group i+1
	 * across all matches. With SID_PATTERN, "Sid = A, Sid = B," gives [[A, B]].
	 */
	private List<ArrayList<String>> parseByRegexPattern( String str,Pattern regexPattern){

		List<ArrayList<String>> matchingGroups = new ArrayList<ArrayList<String>>();

		if(regexPattern==null || str==null){
			return matchingGroups;
		}else{
			Matcher matcher = regexPattern.matcher(str);

			// Lists are created before matching, so a group that never matches still has an empty
			// list.
			for(int i=0;i<matcher.groupCount();i++){
				matchingGroups.add(i,new ArrayList<String>());
			}

			while(matcher.find()){
				for(int i=1;i<=matcher.groupCount();i++){
					if(matcher.group(i)==null){
						continue;
					}
					List<String> temp = matchingGroups.get(i - 1);
					temp.add(matcher.group(i));
				}
			}

			return matchingGroups;
		}
	}


	private HashMap <String,String> extractInstances(String input){
		HashMap<String,String> instances = new HashMap<String,String>();

		List<ArrayList<String>> result = parseByRegexPattern(input, SID_PATTERN);

		// SID_PATTERN has one group, so index 0 holds every Sid capture; the map removes
		// duplicates.
		List<String> instancesDraft = result.get(0);

		for (int i = 0; i < instancesDraft.size(); i++) {
			String instance = instancesDraft.get(i);
			if (!instances.containsKey(instance)) {
				instances.put(instance, instance);
			}
		}
		return instances;
	}

	private String getServices(String instance,String input){

		// Captures the service name from text such as "Sid = ORCL, Service = orcl.example,".
		String servicesRegex = "Sid = " + instance + ", Service = ([\\w\\.-]*),";

		return getPropertyByRegex(input,servicesRegex);
	}

	private String getPorts(String instance,String input){

		String servicesRegex = "Sid = " + instance + ", Service = [\\w\\.-]*, Port = ([\\w]*),";

		return getPropertyByRegex(input,servicesRegex);
	}

	private String getversions(String instance,String input){

		String servicesRegex = "Sid = " + instance + ", Service = [\\w\\.-]*, Port = [\\w]*, version = ([\\d\\.]*)," + "|" + "|";

		return getPropertyByRegex(input,servicesRegex); 
	}



	/**
	 * Joins the distinct captures of the regex's first group with single spaces in first-seen
	 * order, so captures a, b, a give "a b". With no captures it returns null, which the summary
	 * line prints as "null".
	 */
	private String getPropertyByRegex(String input,String regex){

		Pattern portsPattern = Pattern.compile(regex);

		StringBuffer property = new StringBuffer();

		String finalServices = null;

		HashMap<String,String> items = new HashMap<String,String>();

		List<ArrayList<String>> result = parseByRegexPattern(input,portsPattern);

		List<String> group = result.get(0);

		for (int i = 0; i < group.size(); i++) {
			String item = group.get(i);
			if (!items.containsKey(item)) {
				property.append(item);
				property.append(" ");
			}
			items.put(item, item);
		}

		// Drops the space appended after the last item.
		if(property.length()!=0){
			finalServices = property.substring(0,property.length()-1);
		}

		return finalServices;
	}


	private String prepareInstancesAndProperties(String input){
		StringBuffer output = new StringBuffer();

		// Only logs when the hung marker is present; the input is still processed.
		handleHungListeners(input);
		
		HashMap<String,String> instances = extractInstances(input);

		Set<Map.Entry<String, String>> entrySet = instances.entrySet();

		Iterator<Map.Entry<String, String>> itr = entrySet.iterator();
		while (itr.hasNext()){
			Map.Entry<String, String> currentInstanceEntry = itr.next();
			String currentInstance = currentInstanceEntry.getValue();

			output.append("Sid = " + 
					EnhancedString.lower(currentInstance) + 
					", Services = " + 
					getServices(currentInstance,input) + 
					", Ports = " + 
					getPorts(currentInstance,input) + 
					", version = " + 
					getversions(currentInstance,input) + ","+"|" + "|");
		}
		return output.toString();
	}

	private void handleHungListeners(String input) {
		if(input.contains("lsnrctl status is hung")){
			ADLogger.focalLogger.log(Level.CONFIG, "1005227", new Object[]{input});
		}
		
	}

	/**
	 * The params' toString must contain END_SECTION, otherwise substring throws. The RESULT line
	 * and the result go in its place and the marker is appended again, so "START_SECTION\nMSG_CODE
	 * x\nEND_SECTION\n" becomes "START_SECTION\nMSG_CODE x\nRESULT\n<result>\nEND_SECTION".
	 */
	private String addParamsToResult(String probeResult,ProbeParams probeParams){
		String paramsStr = probeParams.toString();
		int endSectionIndx = paramsStr.indexOf(ProbeParams.END_SECTION);
		String paramsNoEndSection = paramsStr.substring(0,endSectionIndx);
		return paramsNoEndSection + "RESULT\n"+ probeResult + "\n" + ProbeParams.END_SECTION ;
	}
}
