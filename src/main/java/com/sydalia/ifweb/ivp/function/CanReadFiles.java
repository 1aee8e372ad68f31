/*
 * For one web server instance, checks that each path listed in the matching web-server section is
 * readable under the instance folder. Failures are gathered into one "~"-separated list, which
 * becomes the Path parameter of the failed result.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/** Checks if the files in the given dir can be read. */

public class CanReadFiles extends AbstractSpecificWebserverFunction {
    /**
     * param is cast to the instance name; IVPRunner passes its instanceName here.
     */
    public Result check(Object param) {
		String instanceName = (String)param;
		Logger.trace(Logger.CONFIG, "Instance '"+instanceName+"', Starting Check: CanReadFiles");
		Conf conf = null;
		String instancePath = null;
	    try {
			conf = getAppropriateConf(instanceName);
			instancePath = getInstanceFolderPath(instanceName);
		} catch (Exception ex) {
			Logger.warning("6570038", new String[]{instanceName, ex.getMessage()}, exceptionToArr(ex));

			// The tag doesn't exist - move on without any checks
	    }

		// When no web-server section matches, there is nothing to check, so the function passes.
		if (conf == null) {
			return processResult(true);
		}

		// build a list of the paths.
		ArrayList<String> pathList = new ArrayList<String>();
		for(Iterator<Conf> iter = conf.getConfs(); iter.hasNext(); ) {
			Conf pathConf = iter.next();
			// Only children whose tag name starts with "path" are used. Each value is trimmed and
			// appended directly to the instance folder, so a folder ending in "/inst/" with the
			// value " etc/a.cfg " gives ".../inst/etc/a.cfg".
			if (pathConf.getHeader().startsWith("path")) {
				String pathToadd = instancePath + pathConf.getValue().trim();
				Logger.fine("Adding the path: '"+pathToadd+"'");
				pathList.add(pathToadd);
			}
		}

		String path = null;
		StringBuffer errorBuf = new StringBuffer();
		// Every path is checked even after a failure, so the report names all the unreadable ones;
		// both a false result and an IOException add the absolute path followed by "~".
		for(Iterator<String> iter = pathList.iterator(); iter.hasNext(); ) {
			path = iter.next();
			try {
				if (!CanRead.canRead(path)) {
					errorBuf.append(new File(path).getAbsolutePath());
					errorBuf.append("~");
				}
			} catch (IOException ex) {
				errorBuf.append(new File(path).getAbsolutePath());
				errorBuf.append("~");
				Logger.warning(
				        "6570014",
				        new String[]{path, ex.getMessage()},
				        exceptionToArr(ex));
			}

		}

		if (errorBuf.length() != 0) {
			Logger.severe(
		        "6570044",
		        errorBuf.toString());

			result = processResult(false);
			// The parameter is added after processResult has created the failed Result, so it
			// carries the joined list, for example "/a~/b~".
			result.addParam("Path", errorBuf.toString());
			return result;
		}

		Logger.config("6570035", instanceName);

	    return processResult(true);
    };

	/**
	 * Without an instance name there is nothing to look up, so this variant always passes.
	 */
	public Result check() {
		return processResult(true);
	}



}
