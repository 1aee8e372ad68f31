/*
 * Dumps the audit log only while the thin server listener reports it is required; any exception is
 * logged as a warning and not rethrown.
 */
package com.sydalia.infra.thin.core.server;

import com.sydalia.infra.thin.ThinServerLogger;
import com.sydalia.infra.thin.core.server.security.AuditLog;

public class AuditTask implements Runnable{

	@Override
	public void run() {
		try {
			if(!ThinServerListener.isRequired()){
				return;
			}
			AuditLog.dump();
		} catch (Exception e) {
			ThinServerLogger.getLogger().warning("1000024","audit failed",null,e);
		}
	}

}
