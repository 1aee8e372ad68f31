/*
 * Base for update actions configured from an XML element: initialize stores the element and the
 * utilities object, then calls the subclass hook actionInitialize, after which doWork performs the
 * action. The product and installation codes are read on demand as mandatory child elements of the
 * stored parameters.
 */
package com.sydalia.infra.update.core.action;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public abstract class AbstractAction
{
	private Element m_actionParameter;
	private InterfaceUpdateClassUtilities m_utilities;
	
	public static final String PRODUCT_CODE = "product-code";
	public static final String INSTALLATION_CODE = "installation-code";
	
	/**
	 * Both fields are set before actionInitialize runs, because subclasses call getParameters and
	 * getUtilities from inside that hook.
	 */
	public void initialize(Element actionParameters, InterfaceUpdateClassUtilities utilities) throws PssInternalException
	{
		m_actionParameter = actionParameters;
		m_utilities = utilities;
		
		actionInitialize();
	}
	
	public Element getParameters()
	{
		return m_actionParameter;
	}

	protected InterfaceUpdateClassUtilities getUtilities()  
	{
	    return m_utilities;
	}
	
	protected String getProductCode() throws PssInternalException
	{
		return XmlUtility.getChildTextMandatory(getParameters(), PRODUCT_CODE);
	}

	protected String getInstallationCode() throws PssInternalException
	{
		return XmlUtility.getChildTextMandatory(getParameters(), INSTALLATION_CODE);
	}
	
	public abstract void doWork() throws PssInternalException;
	
	protected abstract void actionInitialize() throws PssInternalException;

}
