package com.sydalia.infra.informer;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class InformerLogger {

	private static Logger m_log = null;
	
    public static Logger getLogger() {
    	if (m_log==null) {
    		m_log = LogService.loadLogger("com.sydalia.infra.informer", null, "IN", "FP", null, null, false, null);
    	}
    	return m_log;
    }
}
