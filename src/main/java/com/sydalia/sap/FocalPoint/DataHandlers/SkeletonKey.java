/*
 * Three-part key of sphere, entity and method strings, filled from XML child elements or setters.
 * Keys compare equal when all three parts match exactly.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import org.jdom.Element;

public class SkeletonKey implements Comparable
{
    private String m_strSphere = new String("");
    private String m_strEntity = new String("");
    private String m_strMethod = new String("");
    
    public void parseCategory(Element XMLkey)
    {
        m_strSphere = XMLkey.getChild("sphere").getText();
        m_strEntity = XMLkey.getChild("entity").getText();
        m_strMethod = XMLkey.getChild("method").getText();
    }
    
    public void setSphere(String Sphere) { m_strSphere = Sphere; }
    public void setEntity(String Entity) { m_strEntity = Entity; }
    public void setMethod(String Method) { m_strMethod = Method; }
    
    public String getSphere() { return m_strSphere; }
    public String getEntity() { return m_strEntity; }
    public String getMethod() { return m_strMethod; }
    
    public boolean equals(Object obj)
    {
        SkeletonKey other = (SkeletonKey)obj;
        boolean rc = (m_strSphere.equals(other.m_strSphere) &&
             m_strMethod.equals(other.m_strMethod) &&
             m_strEntity.equals(other.m_strEntity));
        return rc;
    }
    
    /**
     * Orders by sphere, then method, then entity; for example, a key with sphere "a" sorts before
     * one with sphere "b" whatever the method and entity.
     */
    public int compareTo(Object obj)
    {
        SkeletonKey other = (SkeletonKey)obj;
        int rc = m_strSphere.compareTo(other.m_strSphere);
        if (rc == 0)
        {
            rc = m_strMethod.compareTo(other.m_strMethod);
            if (rc == 0)
            {
                rc = m_strEntity.compareTo(other.m_strEntity);
            }
        }
        return rc;
    }

    /**
     * Prints the parts in the compareTo order, sphere.method.entity, not the order of the fields.
     */
    public String toString()
    {
        return new String(m_strSphere + "." + m_strMethod + "." + m_strEntity);
    }   
}
