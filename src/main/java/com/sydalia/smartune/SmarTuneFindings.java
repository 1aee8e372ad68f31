package com.sydalia.smartune;

import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.knowledgebase.ProblemSettings;
import com.sydalia.smartune.util.SmtException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;

/**
 * This Class handles specific functionality for finding that rely on specific problem settings vector
 * received by the JobServer
 * 
 * 
 */
public abstract class SmarTuneFindings extends SmarTuneInstanceBehavior implements ServerClassInterface {

    /**
     * Parse the request XML to create the problem settings hashtable that will be used
     * by the initial data collection
     *
     * @param root The root element of the job request
     */
    protected void parseRequest( Element root ) throws SmtException {
        super.parseRequest( root );

        Hashtable inputProblemSettings = new Hashtable();
        Hashtable inputThresholds = new Hashtable();

        // Only child elements whose names start with this product-specific prefix are read as
        // problem settings.
        String prefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH) + "-" + "PROBLEM-ID-";

        List elements = root.getChildren();
        Iterator elementsIter = elements.iterator();

        while( elementsIter.hasNext() ) {
            Element param = (Element)elementsIter.next();

            String paramName = param.getName();
            String paramValue = param.getValue();

            if( paramName.startsWith(prefix) ) {
                ProblemSettings ps = new ProblemSettings();
                ps.loadFromXML(paramName, paramValue);
                // Settings are keyed by problem id, so a later element with the same id replaces
                // an earlier one.
                inputProblemSettings.put( new Integer(ps.get_problem_id()), ps );
            } else if(paramName.startsWith("reg_")) {

				// create the appropriate registry path:
				// server name is inserted where ~server_name~ is
				// instance name is inserted where ~instance_name~ is
				String newParamValue = paramValue;
				// Placeholders are substituted only when present; other registry paths are used as
				// given.
				if((paramValue.indexOf("~server_name~") != -1) || (paramValue.indexOf("~instance_name~") != -1)) {
					String instanceName = _instanceName;
					// replaceAll treats the search text as a regular expression and the
					// replacement as a pattern, so a '$' or '\' in the server name changes the
					// result.
					newParamValue = paramValue.replaceAll("~server_name~", _serverName);
					// Backslashes in the instance name become forward slashes, because both the
					// path split below and replaceAll depend on it.
					if (_instanceName.indexOf("\\") != -1) {
						//Replace the back slashes with forward slashes
						instanceName = _instanceName.replace('\\', '/');
					}
					newParamValue = newParamValue.replaceAll("~instance_name~", instanceName);
				}
				// The threshold key is the last path segment, e.g. "a/b/limit" is stored as
				// "~limit~"; a path with no '/' uses the whole string.
				int lastindex = newParamValue.lastIndexOf("/");
				String name = newParamValue.substring(lastindex + 1);
				// A failed registry lookup throws, carrying the original cause.
				inputThresholds.put("~" + name + "~", loadRegistryParam(newParamValue));
            } else {
                inputThresholds.put( "~"+paramName+"~", paramValue );
            }
        }

        // Settings are stored per thread name, so later stages must run on this same thread to
        // find them.
        KnowledgeBaseManager.getInstance().setProblemSettingsPerThread( Thread.currentThread().getName(), inputProblemSettings );
        KnowledgeBaseManager.getInstance().setThresholdsPerThread( Thread.currentThread().getName() , inputThresholds );

    }

	/*
	* get regParam value from registry
	*/
	protected String loadRegistryParam(String registryPath)
	{
		// Any failure during the lookup is rethrown unchecked, keeping the original cause.
		String paramValue = null;
		try {
			RegistryRequestBuilder registryBuilder = new RegistryRequestBuilder(0);
			registryBuilder.addGet(0,registryPath);
			Element responseElement = registryBuilder.sendRequestToFocal().getResponse(0);
			paramValue = responseElement.getValue();
		}catch (Exception e) {
			// generic exception catching - registry connection exception or any other exception that occurred during the registry extraction
			throw new IllegalStateException("Registry lookup failed for " + registryPath, e);
		}

		return paramValue;
	}

}
