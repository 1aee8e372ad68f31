/*
 * Identifies a query template by sphere, method and entity, and serves as the TreeMap key in
 * SkeletonsManager, where compareTo alone decides lookups.
 */
package com.sydalia.api.retriever.resources;

import org.jdom.Element;

public class SkeletonKey implements Comparable <SkeletonKey>
{
    private String m_strSphere;
    private String m_strEntity;
    private String m_strMethod;

    public SkeletonKey()
    {
        //blanks
        m_strSphere = "";
        m_strEntity = "";
        m_strMethod = "";
    }
    
    /**
     * Each of the sphere, entity and method children must exist, since getText is called on each
     * result directly.
     */
    public void parseCategory(Element xmlKey)
    {
        m_strSphere = xmlKey.getChild(ResourcesTags.SPHERE).getText();
        m_strEntity = xmlKey.getChild(ResourcesTags.ENTITY).getText();
        m_strMethod = xmlKey.getChild(ResourcesTags.METHOD).getText();
    }

    public void setSphere(String Sphere)
    {
        m_strSphere = Sphere;
    }

    public void setEntity(String Entity)
    {
        m_strEntity = Entity;
    }

    public void setMethod(String Method)
    {
        m_strMethod = Method;
    }

    public String getSphere()
    {
        return m_strSphere;
    }

    public String getEntity()
    {
        return m_strEntity;
    }

    public String getMethod()
    {
        return m_strMethod;
    }
    
    /**
     * TreeMap lookups in SkeletonsManager go through compareTo, not this method; all three fields
     * must be non-null here.
     */
    public boolean equals(SkeletonKey obj)
    {
    	SkeletonKey other = obj;
    	boolean rc = (	
    					( m_strSphere.equals(other.m_strSphere) ) &&
    					( m_strMethod.equals(other.m_strMethod) ) &&
    					( m_strEntity.equals(other.m_strEntity) ) 
    				 );
    	return rc;
    }

	/**
	 * Orders by sphere, then method, then entity, each by String.compareTo, so keys equal in
	 * sphere and method sort by entity text. Every field must be non-null.
	 */
	public int compareTo(SkeletonKey obj)
	{
		int rc = m_strSphere.compareTo(obj.m_strSphere);
		if (rc == 0)
		{
			rc = m_strMethod.compareTo(obj.m_strMethod);
			if (rc == 0)
			{
				rc = m_strEntity.compareTo(obj.m_strEntity);
			}
		}
				
		return rc;
	}
	
	public String toString()
	{
		StringBuffer resultSbf = new StringBuffer();
		
		resultSbf.append(m_strSphere).append(".").append(m_strMethod);
		resultSbf.append(".").append(m_strEntity);
		
		return resultSbf.toString();
	}
}
