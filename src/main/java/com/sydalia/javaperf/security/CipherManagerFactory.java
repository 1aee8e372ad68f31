package com.sydalia.javaperf.security;

import com.sydalia.javaperf.security.conf.DefaultCipherManager;
import com.sydalia.javaperf.security.conf.SecurityConfiguration;

/**
 * Hands out <code>CipherManager</code> objects set up from the default cipher manager settings of
 * the security configuration. A subclass may be installed by naming it as the cipher manager
 * factory in the security configuration.
 */
public class CipherManagerFactory {
	private static final String DEFAULT_CIPHER_TRANSFORMATION = "PBEWithHmacSHA256AndAES_128"; //$NON-NLS-1$

	/**
	 * Created once and shared by every later caller.
	 */
	private static CipherManagerFactory installedFactory = null;

	public static synchronized CipherManagerFactory getCipherManagerFactory() {
		if (null == installedFactory) {
			SecurityConfiguration configuration = Security.getConfiguration();
			String factoryName = (null == configuration) ? null : configuration.getCipherManagerFactory();
			if (null != factoryName && factoryName.trim().length() > 0) {
				factoryName = factoryName.trim();
				try {
					Class factoryClass = Class.forName(factoryName);
					installedFactory = (CipherManagerFactory) factoryClass.newInstance();
				} catch (Exception e) {
					Security.log("Failed to install cipher manager factory " + factoryName, e); //$NON-NLS-1$
				}
			}
			if (null == installedFactory) {
				installedFactory = new CipherManagerFactory();
			}
		}
		return installedFactory;
	} /* end of getCipherManagerFactory method */

	/**
	 * Returns a cipher manager whose key is made from the given pass phrase, using the cipher
	 * transformation and crypto provider of the default cipher manager settings. Without a pass
	 * phrase the configured internal pass phrase is used.
	 */
	public CipherManager getCipherManager(String passPhrase) throws Exception {
		SecurityConfiguration configuration = Security.getConfiguration();
		DefaultCipherManager settings = (null == configuration) ? null : configuration.getDefaultCipherManager();
		String transformation = DEFAULT_CIPHER_TRANSFORMATION;
		String provider = null;
		String keyPassPhrase = passPhrase;
		if (null != settings) {
			if (!isEmpty(settings.getCipherTransformation())) {
				transformation = settings.getCipherTransformation().trim();
			}
			if (!isEmpty(settings.getCryptoProvider())) {
				provider = settings.getCryptoProvider().trim();
			}
			if (null == keyPassPhrase) {
				keyPassPhrase = settings.getInternalPassPhrase();
			}
		}
		if (null == keyPassPhrase) {
			throw new SecurityException("A pass phrase is required"); //$NON-NLS-1$
		}
		return new CipherManager(transformation, provider, keyPassPhrase);
	} /* end of getCipherManager method */

	private static boolean isEmpty(String value) {
		return null == value || value.trim().length() == 0;
	} /* end of isEmpty method */
} /* end of CipherManagerFactory class */
