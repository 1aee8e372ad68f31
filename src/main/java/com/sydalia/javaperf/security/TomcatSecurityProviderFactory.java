package com.sydalia.javaperf.security;

import com.sydalia.javaperf.integration.runtime.ExtensionImplementationAdapter;
import com.sydalia.javaperf.integration.runtime.J2EEClassLoader;

public class TomcatSecurityProviderFactory extends SecurityProviderFactory {
	/**
	 * Set by the extension loader callback; it stays null until that callback runs.
	 */
	private static HttpSecurityProvider instance;
	
	static {
		// Registers for the extension class when this class is first initialised and fills the
		// instance once it loads.
		J2EEClassLoader.addIntegrationClassLoaderListener(new ExtensionImplementationAdapter(TomcatSecurityProviderFactory.class) {
			@Override
			protected String getExtensionImplementationClassName() {
				return "com.sydalia.javaperf.security.ext.I3SecurityProvider"; //$NON-NLS-1$
			} /* end of getExtensionImplementationClassName method */
			
			@Override
			protected void setInstance(Object instance) {
				TomcatSecurityProviderFactory.instance = (HttpSecurityProvider)instance;
			} /* end of setInstance method */
		});
	} /* end of static initializer block */
	
	@Override
	public SecurityProvider getSecurityProvider() throws SecurityException  {
		// The HTTP provider also serves as the plain provider.
		return getHttpSecurityProvider();
	} /* end of getSecurityProvider method */
	
	@Override
	public HttpSecurityProvider getHttpSecurityProvider() throws SecurityException  {
		// May return null if the extension implementation has not been loaded.
		return instance;
	} /* end of getHttpSecurityProvider method */
} /* end of TomcatSecurityProviderFactory class */
