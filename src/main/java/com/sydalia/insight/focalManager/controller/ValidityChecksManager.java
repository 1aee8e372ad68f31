package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * This class manages all the different classes in the validity checks subsystem.
 * This includes all the validity-checks that should be run by this subsystem, 
 * in addition to all the components that are presented as 'enabled' or 'disabled',
 * based on the result of the validity-checks that correspond to them.
 */
 
class ValidityChecksManager 
{
    /**
     * Maps each component name to a List of ValidityCheck objects.
     */
    private Map checksPerComponentMap;	// Contains a list of checks per each component
    /**
     * Maps each component name to a Boolean taken from its "enabled" attribute.
     */
    private Map enabledPerComponentMap;	// Will contain info about whether each component is currently enabled
    /**
     * Maps each check class name to the single instance built from its description.
     */
    private Map allChecksMap;	        // Will contain a map between check name and check object
    
    public ValidityChecksManager() 
	{
        checksPerComponentMap = new HashMap();
        enabledPerComponentMap = new HashMap();
        allChecksMap = new HashMap();
    }
    
    public void initialize() throws InsightException
	{
        try{
            SAXBuilder builder = new SAXBuilder();
            // The file is read once here, so later changes to it need another initialize call.
            Document fpManagerDoc = builder.build
                (new FileInputStream(PsiConstants.ETC_DIR + "focal-manager.xml"));
            Element fpManagerElm = fpManagerDoc.getRootElement();
            
            // Get a list of all the checks and initialize them
            Iterator it = fpManagerElm.getChild("controller").getChild("validity-checks")
            	.getChildren("check").iterator();
            while (it.hasNext())
			{
                Element checkElm = (Element)it.next();
                String checkClassName = checkElm.getAttributeValue("name");
                Class checkClass = Class.forName("com.sydalia.insight.focalManager.controller."+checkClassName);
                Class[] argClasses = new Class[] { Element.class }; 
                Object[] argValues = new Object[] { checkElm }; 
                // Every check class needs a public constructor that takes the check Element.
                ValidityCheck validityCheck = (ValidityCheck)checkClass.getConstructor(argClasses).newInstance(argValues);
                // A repeated name replaces the earlier instance, so only the last one is kept.
                allChecksMap.put(checkClassName, validityCheck);
            }

            // Now get the components list, along with its dependent checks in order to assign the appropriate
            // checks to each component
            it = fpManagerElm.getChild("controller").getChild("components-validity-checks").getChildren("component").iterator();
            while (it.hasNext())
			{
                Element componentElm = (Element)it.next();
                String componentName = componentElm.getAttributeValue("name");
                enabledPerComponentMap.put(
                	componentName, 
                	Boolean.valueOf(componentElm.getAttributeValue("enabled")));
                List checksObjList = new ArrayList();
                Iterator chkIt = componentElm.getChildren("check").iterator();
                while (chkIt.hasNext())
				{
                    Element componentChecksElm = (Element)chkIt.next();
                    String checkName = componentChecksElm.getAttributeValue("name");
                    ValidityCheck vc = (ValidityCheck)allChecksMap.get(checkName);
                    if(vc == null)
					{
						// Components can refer only to checks declared above; an unknown name
						// stops the whole initialization.
						throw new InsightException(
							new PsiLogMsg("3010195", checkName,componentName));
                    }
                    checksObjList.add(vc );
                }
                // A repeated component name replaces its earlier list and enabled flag.
                checksPerComponentMap.put(componentName, checksObjList);
            }
        }
        catch (java.lang.NullPointerException e)
		{
        	throw new InsightException(
        		new PsiLogMsg("3010205"), e);
        }		
		catch (java.lang.ClassNotFoundException e)
		{
        	throw new InsightException(
        		new PsiLogMsg("3010206"), e);
        }
        catch (FileNotFoundException e)
		{
			throw new InsightException(
				new PsiLogMsg("3010204"), e);
        }
		catch (JDOMException e)
		{
			throw new InsightException(
				new PsiLogMsg("3010205"), e);
        }
        catch (java.lang.reflect.InvocationTargetException e)
		{
			throw new InsightException(
				new PsiLogMsg("3010206"), e);
        }
        catch (java.lang.NoSuchMethodException e)
		{
            throw new InsightException(
            		new PsiLogMsg("3010207"), e);
            }     
        catch (java.lang.IllegalAccessException e)
		{
            throw new InsightException(
            		new PsiLogMsg("3010207"), e);
        }
        catch (java.lang.InstantiationException e)
		{
            throw new InsightException(
            		new PsiLogMsg("3010207"), e);
        }
        catch (Exception e)
		{
            throw new InsightException(
            		new PsiLogMsg("3010208"), e);
        }
    }
    
    // Retrieves the objects that represent all the checks, so that they can externally
    // be activated, get their results and log messages, and so on.
    public Collection getAllChecks() 
	{        
        // A live view of the map, not a copy.
        return allChecksMap.values();
    }
    
	// Retrieves the names of all components
    public Collection getAllComponents() 
	{
        return enabledPerComponentMap.keySet();
    }

	// Retrieves the names of all components that are enabled
    public Collection getAllEnabledComponents() 
	{
        List enabledComponents = new ArrayList();
        for(Iterator it = enabledPerComponentMap.entrySet().iterator(); it.hasNext();)
		{        
            Map.Entry me = (Map.Entry)it.next();
            if(((Boolean)me.getValue()).booleanValue())
			{
			    enabledComponents.add(me.getKey());
            }
        }
        return enabledComponents;
    }
    
    // Returns all checks of specific checkType
    public Collection getCheckByType(int checkType) 
	{
        List tmpChecksList = new ArrayList();
        for(Iterator it = getAllChecks().iterator(); it.hasNext();)
		{
            ValidityCheck validityCheck = (ValidityCheck)it.next();
            // Compares against the code found from the "type" attribute when the check was
            // constructed.
            if(validityCheck.checkTypeCode == checkType)
			{
                tmpChecksList.add(validityCheck);
            }
        }
        return tmpChecksList;
    } 
    
    // Returns the check object with name==checkName. If no such check exists,
    // will return null
    public ValidityCheck getCheck(String checkName) 
	{
        ValidityCheck vc = (ValidityCheck)allChecksMap.get(checkName);
        if (vc != null)
        {
            return vc;
        }
        return null;
	}
    
    // Returns whether the given component is enabled and all the checks assigned to it
    // currently have a successful status.
    public boolean getChecksForComponent(String componentName) throws Exception 
	{
        Boolean isCompEnabled = (Boolean)enabledPerComponentMap.get(componentName);
        if (isCompEnabled == null)
		{
			// An unknown component is an error, while a known component with no checks counts as
			// passing.
			throw new InsightException(
				StringUtils.replaceParam("3010194", componentName));
        }
               
        // if the component is disabled, then there is no point looking at any such checks
        if (!isCompEnabled.booleanValue())
		{
            return false;
        }
        List currComponentChecksList = (List)checksPerComponentMap.get(componentName);
        if (currComponentChecksList == null)
		{
            return true;
        }

        for (Iterator it = currComponentChecksList.iterator(); it.hasNext();)
		{
            ValidityCheck currCheck = (ValidityCheck)it.next();
			if (!currCheck.getCheckStatus())
			{
				return false;
			}
		}
        return true;
    }
    
    public static void main(String args[]) 
	{
		new ValidityChecksManager();
	}

}
