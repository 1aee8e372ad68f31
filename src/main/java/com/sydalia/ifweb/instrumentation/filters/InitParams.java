/*
 * Resolves the root folder, instance name and instance id, each from a system property first and a
 * filter init-param second, then fills gaps from one another and from the jar path. The
 * constructor only gathers and logs values; validate() must follow to reject missing values and to
 * make the root an absolute path ending in a separator. Remote mode picks whether the instance
 * folder follows the name or the id.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.File;

import javax.servlet.FilterConfig;

/**
 * Filter initialization parameters.
 * Implements priority and agreements of multiple parameter settings.
 * Priority: 1.system property; 2.init-param.
*/
public class InitParams {

	private String m_i3Root = null;
	private String m_instanceName = null;
	private String m_instanceIdStr = null;
	private String m_filterName = null;
	private String m_instanceFolder = null;

	public InitParams(final FilterConfig filterConfig) {
		m_filterName = filterConfig.getFilterName();
		if (m_filterName == null) {
			m_filterName = "";
		}

		String sysProperty = null;
		String initParam = null;

		// Each name's index fixes where its value lands in values, which is read back by position
		// below; an empty string at either source counts as unset.
		final String[] parameterNames = {"PssI3Root", "PssInstanceName", "PssInstanceID"};
		final String[] values = new String[parameterNames.length];

		for (int i = 0; i < parameterNames.length; i++) {
			final String paramName = parameterNames[i];
			// A lookup that throws, such as a SecurityException from System.getProperty, is logged
			// and leaves that value null, so the fallbacks below still apply.
			try {
				sysProperty = System.getProperty(paramName);
				if ((sysProperty != null) && (sysProperty.length() > 0)) {
					FilterLogger.printOut(new StringBuffer(m_filterName).append(": got sysProperty ").append(paramName).append("=").append(sysProperty).toString());
					values[i] = sysProperty;
				}else {
					initParam = filterConfig.getInitParameter(paramName);
					if ((initParam != null) && (initParam.length() > 0)) {
						FilterLogger.printOut(new StringBuffer(m_filterName).append(": got parameter ").append(paramName).append("=").append(initParam).toString());
						values[i] = initParam;
					}
				}
			}catch (final Exception e) {
				FilterLogger.printOut(m_filterName + ": Unable to get Property " + paramName, e);
			}
		}

		m_i3Root = values[0];
		m_instanceName = values[1];
		m_instanceIdStr = values[2];

		// An unset id reuses the name, so with only PssInstanceName=a given, both name and id
		// become a.
		if (m_instanceIdStr == null && m_instanceName != null) {
			m_instanceIdStr = m_instanceName;
		}

		// Reached only when no source gave a root; the jar path is parsed instead, as it is for
		// the id below.
		if (m_i3Root == null) {
			m_i3Root = Utils.getI3RootFromFilterPath(InstanceContext.jarPath);
		}

		if (m_instanceIdStr == null) {
			m_instanceIdStr = Utils.getInstanceIdFromFilterPath(InstanceContext.jarPath);
		}

		// Set after the id fallback, so the placeholder never becomes the id; it also passes
		// validate(), which rejects only null or blank names.
		if (m_instanceName == null) {
			m_instanceName = "N/A";
		}

		final boolean remoteMode = getRemoteMode(filterConfig);

		if (remoteMode) {
			m_instanceFolder = m_instanceName;
		} else {
			m_instanceFolder = m_instanceIdStr;
		}

		FilterLogger.printOut(m_filterName + " m_instanceFolder is:" + m_instanceFolder);
	}

	/**
	 * @return the remoteMode for this servic
	 */
	private boolean getRemoteMode(final FilterConfig filterConfig) {

		boolean ret = false;

		// Only the init-param is read here, not a system property; when it is absent, remote mode
		// stays off.
		final String mode = filterConfig.getInitParameter("PssRemoteMode");
		if (mode != null) {
			ret = Utils.getBoolean(mode);
		}

		FilterLogger.printOut(new StringBuffer(m_filterName).append(": got parameter ").append("PssRemoteMode").append("=").append(ret).toString());

		return ret;
	}


	/**
	 * Checks run in the order name, id, root, and a failure stops the rest; an unreadable root
	 * throws InitWarningException after the name and id were already stored.
	 */
	public void validate() throws InitWarningException, IllegalArgumentException {
		m_instanceName = getValidInstanceName(m_instanceName);
		m_instanceIdStr = getValidInstanceId(m_instanceIdStr);
		m_i3Root = getValidI3Dir(m_i3Root);
	}

	private static String getValidInstanceId(final String instanceIdStr) throws IllegalArgumentException {
		//Sanity - 'PssInstanceID' must not be null or an empty string
		if ((instanceIdStr == null) || "".equals(instanceIdStr.trim())) {
			throw new IllegalArgumentException("Failed to retrieve 'PssInstanceID. Must specify a valid 'PssInstanceID' init-param in the application web.xml file.");
		}
		return instanceIdStr;
	}

	private static String getValidInstanceName(final String instanceName) throws IllegalArgumentException {
		//Sanity - 'PssInstanceName' must not be null or an empty string
		if ((instanceName == null) || "".equals(instanceName.trim())) {
			throw new IllegalArgumentException("Failed to retrieve 'PssInstanceName. Must specify a valid 'PssInstanceName' init-param in the application web.xml file.");
		}
		return instanceName;
	}

	private static String getValidI3Dir(final String i3Root) throws IllegalArgumentException, InitWarningException {
		if (i3Root == null) {
			throw new IllegalArgumentException("Failed to retrieve 'PssI3Root. Must specify an 'PssI3Root' init-param in the application web.xml file.");
		}
		// The check and the result both use the trimmed path; a relative path resolves against the
		// working directory.
		final File f = new File(i3Root.trim());
		if (!f.exists() || !f.isDirectory()) {
			throw new IllegalArgumentException("The directory '" + i3Root.trim() + "' specified as '" + "PssI3Root" + "' does not exist or is not a directory.");
		}
		// A missing or non-directory root is fatal, while a lack of read permission only raises
		// the warning exception.
		if (!f.canRead()) {
			throw new InitWarningException("The directory '" + i3Root.trim() + "' specified as '" + "PssI3Root" + "' does not have read permission to read.");
		}
		return (f.getAbsolutePath() + File.separator);
	}

	@Override
	public String toString() {
		return "PssI3Root" + '=' + m_i3Root + ", " +
				"PssInstanceName" + '=' + m_instanceName + ", " +
				"PssInstanceID" + '=' + m_instanceIdStr;
	}

	public String getFilterName() {
		return m_filterName;
	}

	public String getI3Root() {
		return m_i3Root;
	}

	public String getInstanceName() {
		return m_instanceName;
	}

	public String getInstanceIdStr() {
		return m_instanceIdStr;
	}

	public String getInstanceFolder() {
		return m_instanceFolder;
	}
}
