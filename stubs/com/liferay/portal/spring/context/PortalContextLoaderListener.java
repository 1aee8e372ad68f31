/*
 * Stand-in for com.liferay.portal.spring.context.PortalContextLoaderListener, the listener that
 * starts the Liferay portal in its web application. This is a plain stand-in, not the original:
 * of the portal's services it sets only the cache registry (CacheRegistryUtil), which the
 * product's portal utilities clear after they write to the portal database.
 */
package com.liferay.portal.spring.context;

import com.liferay.portal.cache.CacheRegistryImpl;
import com.liferay.portal.kernel.cache.CacheRegistryUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Sets the portal's services when its web application starts.
 */
public class PortalContextLoaderListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		if (CacheRegistryUtil.getCacheRegistry() == null) {
			CacheRegistryUtil.setCacheRegistry(new CacheRegistryImpl());
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
