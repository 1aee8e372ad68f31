/*
 * Supplies the owner and object name for a materialized view recommendation by splitting the
 * inherited first attribute at its first dot and removing double quotes. For example,
 * "SCOTT"."MV_SALES" gives owner SCOTT and object MV_SALES.
 */
package com.sydalia.oracle.tuner.advisor;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

public class MaterializedViewAction extends AdvisorAction {
    
    /**
     * With no dot, or a dot at position 0, the owner is empty.
     */
    public String get_owner() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_owner()");
        String owner = "";

        if (m_attr1 != null) {
            int dotPos = m_attr1.indexOf('.');
            if (dotPos >= 0) {
                owner = m_attr1.substring(0, dotPos);
            }
            if (owner.length() > 0) {
                owner = owner.replace('\"', ' ');
                owner = owner.trim();
            }
        }
        return owner;
    }

    /**
     * With no dot, or a dot at position 0, the whole value becomes the object name once its quotes
     * are removed.
     */
    public String get_object() {
        TunerLoggerManager.getInstance().log(0, TunerLoggerManager.LOG_SEVERITY_FINEST,
                                             "In " + this.getClass().getName() +
                                             " get_object()");
        String objectName = "";

        if (m_attr1 != null) {
            int dotPos = m_attr1.indexOf('.');
            if (dotPos > 0) {
                objectName = m_attr1.substring(dotPos + 1, m_attr1.length());
            }
            else {
                objectName = m_attr1;
            }
            if (objectName.length() > 0) {
                objectName = objectName.replace('\"', ' ');
                objectName = objectName.trim();
            }
        }
        return objectName;
    }

    public MaterializedViewAction() {
        super();
    }
}
