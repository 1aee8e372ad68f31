/*
 * Returns one cached factory, created on first call by loading the class named in the security
 * configuration and instantiating it reflectively. Subclasses supply the providers.
 */
package com.sydalia.javaperf.security;

public abstract class SecurityProviderFactory {
	private static SecurityProviderFactory installedFactory=null;
		
	public static SecurityProviderFactory newInstance() {
		if (null == installedFactory) {
			String factoryName = Security.getConfiguration().getSecurityProviderFactory().trim();
			try {
				Class factoryClass = Class.forName(factoryName);
				installedFactory = (SecurityProviderFactory)factoryClass.newInstance();
			} catch (Exception e) {
				String msg = "Failed to install security provider factory " + factoryName; //$NON-NLS-1$
				Security.log(msg, e);
				// Any failure to load, cast or instantiate the named class falls back to the
				// Tomcat factory. That factory is cached like a successful one, so the lookup is
				// never retried.
				installedFactory = new TomcatSecurityProviderFactory();
			}
		}
		return installedFactory;
	} /* end of newInstance method */

	public abstract SecurityProvider getSecurityProvider() throws SecurityException;
	
	public abstract HttpSecurityProvider getHttpSecurityProvider() throws SecurityException;
} /* end of SecurityProviderFactory class */
