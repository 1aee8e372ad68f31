/*
 * Serves web service calls by checking credentials, then reading factories from the shared
 * MetricsFactoryManager and converting them into array-based transfer objects. Each authenticated
 * method calls validUser first and throws AuthenticationException when it returns false, before
 * any factory lookup. Factory metadata is wrapped in FactoryMetadata. A metrics query is built
 * from the call's parameters into a UIContext and a MetricsQueryRequest, sent to the factory, and
 * its answer is wrapped in Response. The security provider is shared static state, created once on
 * the first authentication. A missing factory, list or response yields null rather than an error,
 * and each method logs its elapsed time at DEBUG.
 */
package com.sydalia.javaperf.ui.services.webservices;

import com.sydalia.javaperf.security.AuthenticationToken;
import com.sydalia.javaperf.security.I3AuthenticatorSecurityProvider;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.MetricsFactory;
import com.sydalia.javaperf.ui.services.MetricsFactoryManager;
import com.sydalia.javaperf.ui.services.MetricsQueryRequest;
import com.sydalia.javaperf.ui.services.MetricsQueryResponse;
import com.sydalia.javaperf.ui.services.TimeFrame;
import com.sydalia.javaperf.ui.services.UIContext;
import com.sydalia.javaperf.ui.services.localization.PropertiesManager;

import java.util.Iterator;
import java.util.List;

public class WebServiceImpl implements WebService {

	/**
	 * Logger created per instance; most messages are built only after an isTraceLevelEnabled
	 * check.
	 */
	private Trace trace = Trace.getInstance(WebServiceImpl.class);

	/**
	 * Shared by all instances and set lazily by validUser; it stays null until the first
	 * authentication attempt.
	 */
	private static I3AuthenticatorSecurityProvider securityProvider = null;
	/**
	 * Monitor used for the one-time creation of securityProvider.
	 */
	private static Object lock = new Object(); 

	/*
	 * @see com.sydalia.javaperf.ui.services.webservices.WebService#getMetricFactoryNames(java.lang.String, java.lang.String)
	 */
	public String[] getMetricFactoryNames(String username, String password) throws AuthenticationException {
		// Start of the call, used for the elapsed-time DEBUG message at the end.
		long startTime = System.currentTimeMillis();

		// Authentication comes first, so no factory is read for a rejected caller.
		if (!validUser(username, password)) {
			throw new AuthenticationException("Invalid username/password");
		}
		
		String[] result = null;
		// A null list from the manager leads to a null result; an empty list gives an empty array.
		List factories = MetricsFactoryManager.getInstance().getAllMetricFactories(null);
		if (factories != null) {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "returning " + factories.size() + " factory names");
			}
			// The array is sized from the list, then filled in iteration order; with three
			// factories the result holds their three names at indexes 0 to 2.
			result = new String[factories.size()];
			int i = 0;
			for (Iterator iter = factories.iterator(); iter.hasNext();) {
				MetricsFactory factory = (MetricsFactory) iter.next();
				if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
					trace.log(TraceLevel.VERBOSE, "returning factory name " + factory.getName() + " (i = " + i + ")");
				}
				result[i] = factory.getName();
				i++;
			}
		} else {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "got a null factory List from factory manager; returning null");
			}
		}
		
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "getMetricFactoryNames() took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		return result;
	}

	public FactoryMetadata[] getAllFactoriesMetadata(String username, String password) throws AuthenticationException {
		long startTime = System.currentTimeMillis();

		if (!validUser(username, password)) {
			throw new AuthenticationException("Invalid username/password");
		}

		FactoryMetadata[] result = null;
		List factories = MetricsFactoryManager.getInstance().getAllMetricFactories(null);
		if (factories != null) {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "returning " + factories.size() + " FactoryMetadata");
			}
			result = new FactoryMetadata[factories.size()];
			int i = 0;
			for (Iterator iter = factories.iterator(); iter.hasNext();) {
				MetricsFactory factory = (MetricsFactory) iter.next();
				if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE)) {
					trace.log(TraceLevel.VERBOSE, "Creating FactoryMetadata for factory name " + factory.getName() + " (i = " + i + ")");
				}
				// Each element wraps one factory, so the array matches the list in both length and
				// order.
				result[i] = new FactoryMetadata(factory);
				i++;
			}
		} else {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "got a null factory List from factory manager; returning null");
			}
		}
			
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "getAllFactoriesMetadata() took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		return result;
	}
	
	public FactoryMetadata getFactoryMetadata(String username, String password, String factoryName) throws AuthenticationException {
		long startTime = System.currentTimeMillis();

		if (!validUser(username, password)) {
			throw new AuthenticationException("Invalid username/password");
		}

		FactoryMetadata result = null;
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "looking up factory " + factoryName + " from factory manager");
		}
		// An unknown name yields a null factory and therefore a null result, not an exception.
		MetricsFactory factory = MetricsFactoryManager.getInstance().getMetricFactory(factoryName, null);
		if (factory != null) {
			result = new FactoryMetadata(factory);
		} else {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "got a null factory from factory manager for name " + factoryName + "; returning null");
			}
		}
			
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "getFactoryMetadata() took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		return result;
	}

	public Response getMetrics(String username, String password, String factoryName, 
			                   long startTimeInSeconds, long endTimeInSeconds, 
							   String i3EnvironmentId, String i3ApptierId, 
							   String archiveFolder, String host, String jvmId, 
			                   NameValuePair[] customParameters, String languageCode) throws AuthenticationException {
		long startTime = System.currentTimeMillis();

		if (!validUser(username, password)) {
			throw new AuthenticationException("Invalid username/password");
		}

		Response result = null;
		// Same lookup as in getFactoryMetadata; a missing factory returns null before any query is
		// built.
		MetricsFactory factory = MetricsFactoryManager.getInstance().getMetricFactory(factoryName, null);
		if (factory != null) {
			// The context gets a null first argument plus the environment and app tier ids; the
			// setters below then add the archive folder, time frame, host, JVM id and language.
			UIContext requestContext = new UIContext(null, i3EnvironmentId, i3ApptierId);
			requestContext.setArchiveFolder(archiveFolder);
			// Start and end are passed to TimeFrame unchanged; for example, start 1000 and end
			// 4600 span 3600 seconds.
			requestContext.setTimeFrame(new TimeFrame(startTimeInSeconds, endTimeInSeconds));
			requestContext.setHost(host);
			requestContext.setJvmId(jvmId);
			requestContext.setLanguageCode(languageCode);
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "created UIContext for request to factory " + factoryName + ": " + requestContext);
			}
			MetricsQueryRequest request = new MetricsQueryRequest(requestContext);
			// A null array adds no custom parameters; otherwise each pair is added in array order.
			if (customParameters != null) {
				for (int i = 0; i < customParameters.length; i++) {
					if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
						trace.log(TraceLevel.DEBUG, "setting custom factory parameter " + customParameters[i].getName() + " = " + customParameters[i].getValue());
					}
					request.addCustomParameter(customParameters[i].getName(), customParameters[i].getValue());
				}
			}
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "getting metrics from factory " + factoryName + " with request: " + request);
			}
			// The factory runs the actual query, and its response may be null.
			MetricsQueryResponse metricsResponse = factory.getMetrics(request);
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "got MetricsQueryResponse from factory " + factoryName + ": " + metricsResponse);
			}
			if (metricsResponse != null) {
				// These three loops log each element of the grouping, result and summary lists
				// with no level check, calling toString on every element.
				if (metricsResponse.getMetricGrouping() != null) {
					List grouping = metricsResponse.getMetricGrouping();
					Object o;
					for (int i = 0; i < grouping.size(); i++) {
						o = grouping.get(i);
						trace.log(TraceLevel.DEBUG, "grouping: " + o.toString() + "(" + o.getClass().getName() + ")");
					}
				}
				if (metricsResponse.getQueryResults() != null) {
					List results = metricsResponse.getQueryResults();
					Object o;
					for (int i = 0; i < results.size(); i++) {
						o = results.get(i);
						trace.log(TraceLevel.DEBUG, "result: " + o.toString() + "(" + o.getClass().getName() + ")");
					}
				}
				if (metricsResponse.getSummaryMetrics() != null) {
					List summary = metricsResponse.getSummaryMetrics();
					Object o;
					for (int i = 0; i < summary.size(); i++) {
						o = summary.get(i);
						trace.log(TraceLevel.DEBUG, "summary: " + o.toString() + "(" + o.getClass().getName() + ")");
					}
				}
				// Response copies each non-null list into an array.
				result = new Response(metricsResponse);
				trace.log(TraceLevel.DEBUG, "after creating Response");
			} else {
				if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
					trace.log(TraceLevel.DEBUG, "got a null response from factory " + factoryName + "; returning null");
				}
			}
		} else {
			if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
				trace.log(TraceLevel.DEBUG, "got a null factory from factory manager for name " + factoryName + "; returning null");
			}
		}
			
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "getMetrics() took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		return result;
	}

	/**
	 * Unlike the other calls, this one checks no credentials.
	 */
	public NameValuePair[] localizeStrings(String[] localizationKeys, String languageCode) {
		long startTime = System.currentTimeMillis();

		NameValuePair[] result = null;
		PropertiesManager propertiesManager = PropertiesManager.getInstance();
		// Both the keys and the PropertiesManager instance must be non-null; otherwise the result
		// is null.
		if ((localizationKeys != null) &&
			(propertiesManager != null)) {
			// One pair per key, in key order, each pairing the key with its text for languageCode;
			// two keys give a two-element array.
			result = new NameValuePair[localizationKeys.length];
			for (int i = 0; i < localizationKeys.length; i++) {
				result[i] = new NameValuePair(localizationKeys[i], propertiesManager.localizeString(languageCode, localizationKeys[i]));
				if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
					trace.log(TraceLevel.DEBUG, "localized " + result[i].getName() + " to " + result[i].getValue() + " (lang = " + languageCode + ")");
				}
			}
		} else {
			// Only the case of a missing manager with real keys is logged as a WARNING; null keys
			// are logged at DEBUG.
			if (localizationKeys != null) {
				trace.log(TraceLevel.WARNING, "PropertiesManager is null; cannot localize Strings, returning null");
			} else {
				if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
					trace.log(TraceLevel.DEBUG, "localizeStrings called with a null String[] of keys, returning null");
				}
			}
		}
			
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, "localizeStrings() took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		return result;
	}
	
	/**
	 * Returns true only when the provider returns a non-null token. A null token, a
	 * SecurityException or any other exception, including one thrown while creating the provider,
	 * all give false.
	 */
	private boolean validUser(String username, String password) {
		long startTime = System.currentTimeMillis();

		boolean result = false;

		try {
			// Double-checked creation: the outer test skips locking once the provider exists, and
			// the inner test under the lock stops two threads that both saw null from each
			// creating one.
			if (securityProvider == null) {
				synchronized (lock) {
					if (securityProvider == null) {
						securityProvider = I3AuthenticatorSecurityProvider.getInstance();
					}
				}
			}
			try {
				AuthenticationToken token = securityProvider.authenticate(username, password);
				if (token != null) {
					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
						trace.log(TraceLevel.DIAGNOSTIC, 
								"Successfully authenticated user " + username);
					}
					result = true;
				}
			} catch (SecurityException authenticationFailed) {
				// A SecurityException means the credentials were rejected; it is logged at INFO
				// and the result stays false.
				trace.log(TraceLevel.INFO, 
						"Failed to authenticate user " + username, 
						authenticationFailed);
			}
		} catch (Exception unexpected) {
			// Any other failure is logged at ERROR and is still reported to the caller as invalid
			// credentials.
			trace.log(TraceLevel.ERROR, 
					"Unexpected error trying to authenticate request", 
					unexpected);
		}

		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG)) {
			trace.log(TraceLevel.DEBUG, 
				"Authenticating WebService username/password took " + (System.currentTimeMillis() - startTime) + " ms");
		}
		return result;
	}
}
