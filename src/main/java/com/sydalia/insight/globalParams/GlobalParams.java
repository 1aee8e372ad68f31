package com.sydalia.insight.globalParams;

import com.sydalia.insight.commonutils.AbstractUpdatable;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.XmlUtil;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class is responsible to load all registry data pertaining Focal Point to memory, and provide access to it
 */
public final class GlobalParams extends AbstractUpdatable {
	// Singleton which holds the instance of the class
	private static GlobalParams GlobalParamsSingeltone = null;
	/**
	 * Replaced as a whole on each load. Until the first successful load in the constructor, no
	 * instance is returned.
	 */
	private Properties paramsProperties;

	/**
	 * @return instance of the class
	 */
	public static synchronized GlobalParams getInstance() throws InsightException {
		// Lazy creation under the class lock. A failed load throws, leaves the field null, and the
		// next call tries again.
		if (GlobalParamsSingeltone == null) {
			GlobalParamsSingeltone = new GlobalParams();
		}

		return GlobalParamsSingeltone;
	}

	public static synchronized GlobalParams reloadtInstance() throws InsightException {
		// Always builds a new instance even if one exists. Callers still holding the old instance
		// keep its old properties.
		GlobalParamsSingeltone = new GlobalParams();

		return GlobalParamsSingeltone;
	}

	/**
	 * Constructor for singleton class
	 */
	private GlobalParams() throws InsightException {
		loadParams();
	}

	private void loadParams() throws InsightException {
		try {
			// A single request with one GET, id 1, for the whole FocalPoint registry prefix. The
			// same id is used when reading the response.
			RegistryRequestBuilder registryRequestBuilder = new RegistryRequestBuilder(1);
			registryRequestBuilder.addGet(1, EnvVars.FRD_REGISTRY_PREFIX_VAR);

			RegistryResponseHandler registryResponseHandler = registryRequestBuilder.sendRequestToFocal();

			paramsProperties = XmlUtil.getPropertiesResponse(registryResponseHandler.getResponse(1));

			// Runs after the properties are replaced, because it reads and overwrites entries in
			// the new set.
			initializeFormatedParams();
		} catch (Exception e) {
			// Every failure, including a DB-type lookup failure from initializeFormatedParams, is
			// rethrown with the registry path as its only detail.
			throw new InsightException(StringUtils.replaceParam("3010037", new String[]{EnvVars.FRD_REGISTRY_PREFIX_VAR}), e);
		}
	}

	/**
	 * Reloads into this same instance. paramsProperties is only reassigned after the registry
	 * response has been parsed.
	 */
	public void update() throws InsightException {
		loadParams();
	}

	/**
	 * Gets the parameter from registry 
	 * @param paramToFetch parameter to get from registry
	 * @return value of parameter
	 */
	public String getParam(String paramToFetch) throws InsightException {
		// A key that is absent throws an exception. An empty value is returned as it is.
		String paramValue = paramsProperties.getProperty(EnvVars.REG_ROOT_ELEMENT + paramToFetch);

		if (paramValue == null) {
			throw new InsightException(StringUtils.replaceParam("3010038", new String[]{paramToFetch}));
		}

		return paramValue;

	}

	/**
	 * Gets a subtree of registry paramerters
	 * @param paramPrefix subtree prefix, for example smartlink or stc.sts for
	 * fetching sub groups of parameters
	 * @return all parameters with a certain prefix
	 */
	public Properties getSubTree(String paramPrefix) {
		Properties subTree = new Properties();

		String key;

		for (Iterator it = paramsProperties.entrySet().iterator();
                     it.hasNext();) {
			Map.Entry me = (Map.Entry)it.next();

			// Plain prefix match: "stc" also matches "stc-min-old-files" and "stc.sts-...".
			// Returned keys keep the caller's prefix and lose only "focalpoint.".
			if (((String)me.getKey()).startsWith(EnvVars.REG_ROOT_ELEMENT +
			                                     paramPrefix)) {
				// remove the root element from the String
				key = ((String)me.getKey()).

				      substring(EnvVars.REG_ROOT_ELEMENT.length());
				subTree.setProperty(key, (String)me.getValue());
			}
		}

		return subTree;
	}

	/**
	 * Prints all the parameterts currently loaded to memory
	 * @return String represntation with all parameters
	 */
	public String printAllParams() {
		return paramsProperties.toString();
	}

	/**
	 * Get registry param or if not found, get default sent
	 * @param paramToFetch parameter to get
	 * @param defaultParam default value to use if not found in registry
	 * @return value found in registry or default if not found
	 */
	public String getParamWithDefault(String paramToFetch,
	                                  String defaultParam) {
		// Only a missing key falls back to the default; an empty string stored in the registry is
		// returned unchanged.
		String paramValue = paramsProperties.getProperty(EnvVars.REG_ROOT_ELEMENT +
		                                                 paramToFetch);

		if (paramValue == null) {
			return defaultParam;

		} else {
			return paramValue;
		}
	}

    /**
     * Initialize properties not based on registry, but on context/DB/system
     * @throws InsightException
     */
	private void initializeFormatedParams() throws InsightException {
		try {
			// Overwrites the raw value with the value for the current DB type, so later reads of
			// this key see only that value.
			updateRegOptionalParam(EnvVars.BL_INLINE_VIEW_BIND_VAR_USE,
			                       QueryUtil.getDBType(),
			                       EnvVars.REG_ROOT_ELEMENT);	}catch (InsightException e) {
			throw new InsightException(new PsiLogMsg("3010036"), e);
		}
	}

    /**
     * Get registry parameter which includes only value meant for the pre-defined context (database name)
     * @param varName registry key
     * @param optionStr preferred value to match
     * @param varPrefix prefix to put in registry for value found
     * @throws InsightException
     */
	private void updateRegOptionalParam(String varName,
	                                    String optionStr,
	                                    String varPrefix) throws
	                InsightException {
		// Throws if the key is absent, which makes this key required at load time.
		String value = getParam(varName);
		value = getOptionalRegisryVar(value, optionStr);
		paramsProperties.setProperty(varPrefix + varName, value);
	}

    /**
     * Parse the registry value according to predefined program environment or operating system
     * @param regVar registry
     * @param whatToFind expected field to match in registry
     * @return parsed value from text registry entry
     */
	private String getOptionalRegisryVar(String regVar, String whatToFind) {
		// Returned when no token matches the option, or when the matching token is the last one.
		// The stored parameter then becomes an empty string.
		String resultVar = "";
		String tokenStr = null;
		// ':' and '|' are both delimiters, so the value is read as alternating name and value
		// tokens. Neither a name nor a value can contain these characters. Names are compared
		// without regard to case.
		StringTokenizer token = new StringTokenizer(regVar, ":|");

		// We even enter the while if there is only one token
		while (token.hasMoreTokens()) {
			tokenStr = token.nextToken();

			if (EnhancedString.lower(tokenStr).equals(EnhancedString.lower(whatToFind))) {
				if (token.hasMoreTokens()) {
					// The token after the match is taken as the value. Because tokens are not
					// checked in pairs, a value equal to the option name could also match.
					resultVar = token.nextToken();// there is value in
					// the registry
				}

				break;
			}
		}

		return resultVar;
	}
}
