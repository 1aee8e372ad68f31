/*
 * Extracts a list of packages on the current server. actionInitialize collects the text of every
 * file child and the mandatory get-from-cd flag; doWork substitutes the server's OS type and
 * flavor into each name before asking the utilities to extract it.
 */
package com.sydalia.infra.update.core.action;

import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;

import org.jdom.Element;

public class PackagesAction extends AbstractAction
{
    public static final String ACTION = "packages";
    public static final String FILE_ELEMENT = "file";
    public static final String GET_FROM_CD = "get-from-cd";
    
    private ArrayList<String> packagesName;
    private boolean m_getFromCd;

    public void doWork() throws PssInternalException
    {
        String osType = getUtilities().getServerDetailsCurrent().getOsType();
        String osFlavor = getUtilities().getServerDetailsCurrent().getOsFlavor();
        
        for (String packageName : packagesName)
        {
            // Placeholders are replaced on the loop variable only, so packagesName keeps the
            // templates and toString shows them unsubstituted; for example pkg-%OS-TYPE%.tar with
            // type linux becomes pkg-linux.tar.
            packageName = StringUtil.findAndReplace(packageName, "%OS-TYPE%",  osType);
            packageName = StringUtil.findAndReplace(packageName, "%OS-FLAVOR%",  osFlavor);
            
            getUtilities().packageExtractOnCurrentServer(packageName, m_getFromCd);
        }
    }

    protected void actionInitialize() throws PssInternalException
    {
    	packagesName = new ArrayList<String>();
    	for (Object child : getParameters().getChildren(FILE_ELEMENT)) 
    	{
    		Element file = (Element) child;
    		packagesName.add(file.getText());
		}
        
        m_getFromCd = XmlUtility.getChildTextMandatoryAsBoolean(getParameters(), GET_FROM_CD);
    }
    
	@Override
	public String toString()
	{
		return "Packages :"+EnhancedSet.toNiceString(packagesName);
	}
	

}
