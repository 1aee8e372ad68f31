package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

public class CollectionLogger
{
    private static Logger m_logger = null;
    
    public static Logger getLogger()
    {
        // Created on first use and reused afterwards.
        if (m_logger != null)
            return m_logger;
        
        m_logger = LogService.loadLogger("com.sydalia.shared.util.collection",null,"IN","FP",null,null,false,null);        
        return m_logger;
    }
}
