/*
 * Carries one plan object's id, type code, type name, name and owner. The constructor sets every
 * value and the class has only getters, so an instance never changes after it is built.
 */
package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

public class OraclePlanObject {

    private long m_objectId;
    private int m_objectTypeCode;
    private String m_objectType;
    private String m_objectName;
    private String m_objectOwner;

    /**
     * The plan id argument becomes the value returned by getObjectId; the connection manager is
     * not kept.
     */
    public OraclePlanObject(ExplainConnectionManager p_connectionManager, long i_objectPlanId, int i_objectTypeCode, String i_objectType, String i_objectName, String i_objectOwner) throws ExplainException {
        m_objectId = i_objectPlanId;
        m_objectTypeCode = i_objectTypeCode;
        m_objectType = i_objectType;
        m_objectName = i_objectName;
        m_objectOwner = i_objectOwner;
    }

    public long getObjectId() {
        return m_objectId;
    }

    public String getObjectName() {
        return m_objectName;
    }

    public String getObjectOwner() {
        return m_objectOwner;
    }

    public int getObjectTypeCode() {
        return m_objectTypeCode;
    }

    public String getObjectType() {
        return m_objectType;
    }

}
