/*
 * Lazily loads the com.sydalia.infra.startpoint logger once and caches it statically, mirroring
 * SiteMapLogger.
 */
package com.sydalia.infra.sitemap;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class StartPointLogger {

	private static Logger m_logger = null;

	public static Logger getLogger() {
		if( m_logger == null ) {
			m_logger = LogService.loadLogger( "com.sydalia.infra.startpoint", null, "IN", "FP", null, null, false, null );
		}
		return m_logger;
	}

	public static void fine( String msg ) {
		// Ensures m_logger is loaded before the next line dereferences it.
		getLogger();
		m_logger.fine( msg );
	}
}
