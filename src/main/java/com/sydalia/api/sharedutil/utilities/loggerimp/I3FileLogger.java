package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.LoggerInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.util.Hashtable;

/**
 * An implementation of a file logger that writes log messages to I3 logger.
 *
 */
public class I3FileLogger implements LoggerInterface {

	protected String m_productCode;
	protected String m_installationCode;
	protected String m_technologyCode;
	protected String m_instanceName;
	protected boolean m_useSubFoldersPerInstance = false;
	protected boolean m_useServerSubFolder = true;
	/**
	 * One Logger is cached per context name. Hashtable rejects null keys, so a null context
	 * throws.
	 */
	private Hashtable<String, Logger> m_contextLoggers = new Hashtable<String, Logger>();

	/**
	 * Construct an empty logger object. You should call method init() after
	 * this.
	 */
	public I3FileLogger() {
	}

	/**
	 * Construct and initialize a new I3 logger with given parameters.
	 *
	 * @param productCode
	 *            the product code
	 * @param installationCode
	 *            the installation code
	 * @param technologyCode
	 *            the technology code
	 * @param instanceName
	 *            the instance name
	 */
	public I3FileLogger(String productCode, String installationCode,
			String technologyCode, String instanceName) {
		m_productCode = productCode;
		m_installationCode = installationCode;
		m_technologyCode = technologyCode;
		m_instanceName = instanceName;
	}

	/**
	 * Initialize the logger by reading parameters from a given
	 * {@link com.sydalia.api.sharedutil.configuration.Conf}.
	 *
	 * @param conf the configuration object to read from.
	 *
	 * @throws Exception upon failure.
	 */
	public void init(Conf conf) throws Exception {
		m_productCode = conf.getString("product-code");
		m_installationCode = conf.getString("installation-code");
		m_technologyCode = conf.getString("technology-code");
		// The instance name is optional and defaults to null. The other three codes are read with
		// no default.
		m_instanceName = conf.getString("instance-name", null);
		m_useSubFoldersPerInstance = conf.getBoolean(
				"use-sub-folders-per-instance", false);
		m_useServerSubFolder = conf.getBoolean("use-server-sub-folder", true);
	}

	private Logger getLogger(String context) {
		Logger logger = m_contextLoggers.get(context);
		if (logger == null) {
			// The sub-folder setting is pushed to LogService before each new logger is loaded, so
			// each new context uses this object's current setting.
			LogService.setUseServerSubFolder(m_useServerSubFolder);
			// The context is passed twice, once as the logger name and once as the last argument.
			logger = LogService.loadLogger(context, null, m_productCode,
					m_installationCode, m_instanceName, m_technologyCode,
					m_useSubFoldersPerInstance, context);
			m_contextLoggers.put(context, logger);
		}

		return logger;
	}

	/**
	 * Implementation of the trace() method of LoggerInterface.
	 */
	public synchronized void trace(String context, Level level, String id,
			Object message, Object[] dumpableObjects) {
		Logger logger = getLogger(context);

		// The message is converted with toString only when the level is enabled.
		if (logger.isLoggerLevelEnabled(level)) {
			String sMsg = (message != null ? message.toString() : null);
			logger.log(level, id, sMsg, null, dumpableObjects);
		}
	}


	/**
	 * Implementation of the trace() method of LoggerInterface.
	 */
	public synchronized void trace(String context, Level level, String id,
			Object message, Object[] params, Object[] dumpableObjects) {
		Logger logger = getLogger(context);

		if (logger.isLoggerLevelEnabled(level)) {
			String sMsg = (message != null ? message.toString() : null);
			logger.log(level, id, sMsg, params, dumpableObjects);
		}
	}

    /* (non-Javadoc)
     * @see com.sydalia.api.sharedutil.utilities.LoggerInterface#isLoggerLevelEnabled(java.lang.String, com.sydalia.shared.util.logger.Level)
     */
    public boolean isLoggerLevelEnabled(String context, Level level) {
        Logger logger = getLogger(context);
        return logger.isLoggerLevelEnabled(level);
    }

}
