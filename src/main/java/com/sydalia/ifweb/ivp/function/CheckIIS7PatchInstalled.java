/*
 * Checks whether a patch is installed for an IIS instance that collects POST parameters and runs a
 * server version above 6. It does this by running a patch detection batch script and scanning the
 * script's output. check(Object) first resolves the instance configuration and the web server
 * type, then reads the collect-post-parameters registry value, and only then starts the script.
 * checkIfSuccess fails the check only when the output contains notInstalled. Every other path
 * passes, including lookup errors.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.ivp.Result;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CheckIIS7PatchInstalled extends AbstractSpecificWebserverFunction 
{

	/**
	 * Start the tester
	 *
	 * @param param : instance name
	 */
	@Override
	public Result check(Object param) 
	{
		final String instanceName = (String) param;
		System.out.println(instanceName);
		Logger.trace(Logger.CONFIG, "Instance '" + instanceName + "', Starting Check: CheckIIS7PatchInstalled");

		Conf conf = null;
		try	{	
			conf = getAppropriateConf(instanceName);
		} catch (Exception ex) {
			Logger.warning("6570038", new String[]{instanceName, ex.getMessage()}, exceptionToArr(ex));
		}
		
		// A missing configuration means the check does not apply, so it passes; this includes a
		// lookup that threw above.
		if(conf == null) {
			return processResult(true);
		}
	
		String webServerType = getWebServerType(instanceName);
		System.out.println(webServerType);
			
		if (webServerType.equalsIgnoreCase("IIS")) {
			try {
				WebInstanceInfo instance = AbstractSpecificWebserverFunction.loadInstanceInfo(instanceName);
				
	    		Registry reg = instance.getRegistry();
				String isPostParams = reg.getString("server-side\\collect-post-parameters", "false");
				System.out.println(isPostParams);
	
				// Only the first character of the server version is parsed, so "7.5" gives 7 and
				// runs the script, while "6.0" gives 6 and skips it. A non-digit first character
				// throws, is logged as a warning below, and leaves the check passing.
				if (Integer.parseInt(instance.getServerVersion().substring(0, 1)) > 6 && isPostParams.equalsIgnoreCase("true")) {
					ProcessBuilder builder = new ProcessBuilder("products/www/install/detectIf_KB2505146_isInstalled.bat");
				    builder.redirectErrorStream(true);
				    Process p = builder.start();          
		
				    return checkIfSuccess(p);
				}
			} catch (Exception e) {
				Logger.warning("6570038", new String[]{instanceName, e.getMessage()}, exceptionToArr(e));
			}	
		}
		

	  	return processResult(true);
	}

	/**
	 * Reads the detection script output and fails if the patch is reported as not installed
	 * @return {@link Result}
	 */
	private Result checkIfSuccess(Process p) throws IOException {
		// The builder merges errors into standard output, so the script's text arrives through the
		// input stream read next. Lines are joined without separators before the search.
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String res;
		StringBuilder sb = new StringBuilder();			    
		while ((res = br.readLine()) != null) {
			sb.append(res);
		}
		
		br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		while ((res = br.readLine()) != null) {
			sb.append(res);
		}
	
		res = sb.toString();
		Logger.trace(Logger.CONFIG, "res '" + res);
		if (res.contains("notInstalled")) {
			return processResult(false);
		} else {
			return processResult(true);
		}

	    	
	}


	/**
	 * Always succeeds; the actual check needs an instance name
	 * @return {@link Result}
	 */
	@Override
	public Result check() 
	{
		return processResult(true);
	}
}
