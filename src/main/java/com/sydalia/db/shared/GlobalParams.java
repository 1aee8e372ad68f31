/*
 * Holds the parameter values for one level of a product, server and instance hierarchy, with each
 * object linked to the next broader level through its parent. getParam looks in the overrides from
 * GlobalParamsMetaData, then in stored values, then in a registry loaded once on demand, then in
 * an on-demand query, and finally in the parent, returning "NOT_FOUND" on a miss. Values found by
 * the registry and on-demand steps are kept in theParams, so later lookups hit the cache.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;

public class GlobalParams implements Parameters {

	private short level;
	private String id;
	private String server;
	private String instance;

	private GlobalParams parentParams; // null for product level
	private Properties theParams = new Properties();
	private Properties overrides;
	private GlobalParamsMetaData metaData;
	private boolean isRegistryLoaded = false;

	GlobalParams(short level, GlobalParamsMetaData metaData) {
		this(level, null, null, null, null, metaData);
	}

	GlobalParams(short level, String id, String server, GlobalParams parentParams, GlobalParamsMetaData metaData) {
		this(level, id, server, null, parentParams, metaData);
	}

	/**
	 * getOverrides builds a new Properties on each call, so adding server and instance here only
	 * changes this object, and getParam then returns both names ahead of any other source.
	 */
	GlobalParams(short level, String id, String server, String instance, GlobalParams parentParams,
			GlobalParamsMetaData metaData) {
		this.level = level;
		this.id = id;
		this.server = server;
		this.instance = instance;
		this.metaData = metaData;
		this.parentParams = parentParams;
		overrides = metaData.getOverrides(level, server, instance);

		if (server != null) {
			overrides.put("server", server);
		}
		if (instance != null) {
			overrides.put("instance", instance);
		}
	}

	void setParams(Element row) {
		try {
			setParams(row, false);
		} catch (PssInternalException re) {
			// do not handle that exception - it cannot occur in this case
		}
	}

	void setParams(Element row, boolean storeReg) throws PssInternalException {
		if (metaData.isLogFine) {
			metaData.log.finer("set new params " + XMLUtils.getFormattedElementString(row));
		}
		for (Iterator i = row.getChildren().iterator(); i.hasNext();) {
			Element field = (Element) i.next();
			theParams.put(field.getName(), field.getText());
			if (storeReg) {
				metaData.storeRegistry(level, field.getName(), field.getText(), this);
			}
		}
	}

	/**
	 * The flag is set before loading so that a getParam reached while the registry queries run
	 * does not start another load; on failure it is cleared so the next missed lookup retries.
	 */
	void initRegistry() {
		isRegistryLoaded = true;
		try {
			List registry = metaData.getRegistryQueries(level);
			if (registry == null) {
				return;
			}
			for (Iterator i = registry.iterator(); i.hasNext();) {
				RegistryQuery rq = (RegistryQuery) i.next();
				Properties regParams = rq.execute(this);
				if (metaData.isLogFine) {
					metaData.log.fine("Loaded the following params from registry " + rq.path() + " " + regParams);
				}
				theParams.putAll(regParams);
			}
		} catch (Throwable t) {
			metaData.log.warning("5500810", null, null, t);
			isRegistryLoaded = false;
		}
	}

	public String id() {
		return id;
	}

	public String server() {
		return server;
	}

	public String instance() {
		return instance;
	}

	public synchronized boolean isEmpty() {
		return overrides.isEmpty() && theParams.isEmpty() && (parentParams == null || parentParams.isEmpty());
	}

	public String getParam(String paramName) {
		return getParam(paramName, false);
	}

	/**
	 * When fromCache is true the on-demand query is skipped at every level, because the flag is
	 * passed on to the parent. The result is never null.
	 */
	public synchronized String getParam(String paramName, boolean fromCache) {
		String value = overrides.getProperty(paramName);
		if (value == null) {
			value = theParams.getProperty(paramName);
		}
		if (value == null && !isRegistryLoaded) {
			initRegistry();
			value = theParams.getProperty(paramName);
		}
		if (value == null && !fromCache) {
			metaData.loadOnDemandParam(level, paramName, this);
			value = theParams.getProperty(paramName);
		}
		if (value == null && parentParams != null) {
			value = parentParams.getParam(paramName, fromCache);
		}
		if (value == null) {
			if (metaData.isLogFine) {
				metaData.log.fine("Parameter " + paramName + " not found in global parameters");
			}
			value = "NOT_FOUND";
		}
		return value;
	}

	public String getParam(String paramName, String defaultValue) {
		String value = getParam(paramName);
		if (value == null || value.equals("NOT_FOUND")) {
			value = defaultValue;
		}
		return value;
	}

	public boolean getBooleanParam(String paramName) {
		return getBooleanParam(paramName, false);
	}

	public boolean getBooleanParam(String paramName, boolean defaultValue) {
		// Only the exact string "0" is false, so any other stored value, even "false", is true.
		// For example, a missing parameter with defaultValue true becomes "1", which gives true.
		String value = getParam(paramName, defaultValue ? "1" : "0");
		if (value.equals("0")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Gets all params in the hierarchy
	 * @param parameters the Map where all params in the hierarchy will be stored
	 */
	public synchronized void getAllParams(Map parameters) {
		// Parent values go in first and this level's own values after them, with overrides last,
		// so the most specific source wins for a shared name.
		if (parentParams != null) {
			parentParams.getAllParams(parameters);
		}
		if (!isRegistryLoaded) {
			initRegistry();
		}
		parameters.putAll(theParams);
		parameters.putAll(overrides);
	}

	public synchronized void setRegistry(String registryId, String paramName, String paramValue)
			throws PssInternalException {
		// The level is that of the config section where the registry path was declared; an unknown
		// id, or a registry declared for a narrower level than this object, is rejected.
		short level = metaData.getRegistryLevel(registryId);
		if (level == metaData.UndefinedLvl || level > this.level) {
			throw new IllegalArgumentException("Cannot set registry for id " + registryId + " incorrect level " + level);
		}
		if (level > this.level) {
			parentParams.setRegistry(registryId, paramName, paramValue);
		}
		RegistryQuery rq = metaData.getRegistryQuery(registryId);
		if (metaData.isLogFine) {
			metaData.log.fine("Setting registry for " + registryId + " param name " + paramName + " value " + paramValue);
		}
		rq.executeUpdate(paramName, paramValue, this);
		theParams.put(paramName, paramValue);
	}

}
