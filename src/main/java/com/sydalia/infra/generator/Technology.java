/*
 * Holds one technology entry read from a JDOM element. The constructor copies the technology and
 * product codes, takes the apptier child's id, name and type, and builds one Installation from
 * each child of the installations element. The getters only return these values.
 */
package com.sydalia.infra.generator;

import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class Technology 
{
    private String m_technologyCode;
    private String m_productCode;
    private int m_appTierId;
    private String m_appTierName;
    private String m_appTierType;
    private LinkedList<Installation> m_installations = new LinkedList<Installation>();;

    /**
     * The apptier and installations children must exist, because getChild returns null for a
     * missing child and the calls made on it would then throw. A non-numeric apptier id throws
     * NumberFormatException. A missing text child such as product-code only leaves its field null.
     */
    public Technology(Element main)
    {
        m_technologyCode = main.getChildText("technology-code");
        m_productCode= main.getChildText("product-code");
        Element appTier = main.getChild("apptier");
        m_appTierId = Integer.parseInt(appTier.getChildText("id"));
        m_appTierName = appTier.getChildText("name");
        m_appTierType = appTier.getChildText("type");
        Element installations = main.getChild("installations");
        Iterator<?> installationIter = installations.getChildren().iterator();
        while (installationIter.hasNext()) 
        {
            Element installationE = (Element) installationIter.next();
            Installation installation = new Installation(installationE);
            m_installations.add(installation);
        }
    }
    
    public String getTechnologyCode() 
    {
        return m_technologyCode;
    }

    public String getProductCode() 
    {
        return m_productCode;
    }
   
    public int getAppTierId() 
    {
        return m_appTierId;
    }

    public String getAppTierName() 
    {
        return m_appTierName;
    }

    public String getAppTierType() 
    {
        return m_appTierType;
    }
    /**
     * Returns the internal list itself, so changes made by a caller are seen by this object.
     */
    public LinkedList<Installation> getInstallations() 
    {
        return m_installations;
    }
}
