package com.sydalia.infra.tree;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class TreeLogger {

	private static Logger m_log = null;
	
    public static Logger getLogger() {
    	if (m_log==null) {
    		m_log = LogService.loadLogger("com.sydalia.infra.tree", null, "IN", "FP", null, null, false, null);
    	}
    	return m_log;
    }
}
