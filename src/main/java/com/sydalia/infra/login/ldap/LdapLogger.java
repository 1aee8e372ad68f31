package com.sydalia.infra.login.ldap;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class LdapLogger {

	private static Logger m_log = null;
	
    public static Logger getLogger() {
    	if (m_log==null) {
    		m_log = LogService.loadLogger("com.sydalia.infra.login.ldap", null, "IN", "FP", null, null, false, null);
    	}
    	return m_log;
    }
}
