/*
 * Drives a plug-in's lifecycle. setPlugInContext runs initialize and then activate with the
 * context, and unsetPlugInContext runs destroy and then clears the context. Each hook that takes a
 * context delegates to a no-argument one, so subclasses may override either level. The default
 * activate calls the context's own activate.
 */
package com.sydalia.javaperf.plugin;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class AbstractPlugIn implements PlugIn {

	protected AbstractPlugIn() {
	}

	protected ResourceBundle bundle;

	protected PlugInContext getPlugInContext() {
		if (plugInContext == null) {
		}
		return plugInContext;
	}

	private PlugInContext plugInContext;

	/**
	 * The context is assigned before the hooks run so they can reach it. If either hook throws,
	 * the finally block leaves it null and the exception propagates; the context is kept only
	 * after both hooks succeed.
	 */
	public final void setPlugInContext(PlugInContext plugInContext) throws Exception {
		if (this.plugInContext != null) {
		}
		this.plugInContext = plugInContext;
		try {
			initialize(plugInContext);
			activate(plugInContext);
		} finally {
			this.plugInContext = null;
		}
		this.plugInContext = plugInContext;
	}

	protected void initialize(PlugInContext plugInContext) throws Exception {
		initialize();
	}

	protected void initialize() throws Exception {
	}

	protected void activate(PlugInContext plugInContext) throws Exception {
		activate();
	}

	protected void activate() throws Exception {
		plugInContext.activate();
	}

	public final void unsetPlugInContext() throws Exception {
		if (plugInContext == null) {
		}
		try {
			destroy(plugInContext);
		} finally {
			plugInContext = null;
		}
	}

	protected void destroy(PlugInContext plugInContext) throws Exception {
		destroy();
	}

	protected void destroy() throws Exception {
	}

	/**
	 * Loads the bundle named resources for the default locale through the plug-in class loader.
	 * When that bundle is missing, the key itself is returned.
	 */
	protected String getResourceString(String key) {
		ResourceBundle bundle = null;
		if (bundle == null)
			try {
				bundle = ResourceBundle.getBundle("resources", Locale.getDefault(), getPlugInContext()
						.getPlugInClassLoader());
			} catch (MissingResourceException mre) {
			}
		if (bundle != null)
			return bundle.getString(key);
		return key;
	}
}
