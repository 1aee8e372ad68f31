/*
 * Describes one input an action item needs from the user: its name, the UI message code for its
 * label, whether it is text or a password, whether it is mandatory, and a default given either as
 * fixed text or by a detection script. It is read from and written back to a "required-field" XML
 * element, and getXmlDialog renders it for a dialog together with its resolved default. The
 * default is looked up in the order configured value, fixed default, detection script, then empty
 * text. Equality and hash use only the name, so two fields with the same name count as one.
 */
package com.sydalia.infra.actionitem.core.field;

import com.sydalia.infra.actionitem.ActionItemLogger;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class ActionItemRequiredField
{
	public static enum TYPE
	{
		TEXT,
		PASSWORD
	}
	
	private static final String REQUIRED_FIELD = "required-field";

	private static final String NAME = "name";
	private static final String MANDATORY = "mandatory";
	private static final String DESCRIPTION = "description"; 
	private static final String RESOURCE = "resource";
	private static final String FIELD_TYPE = "type";
	/**
	 * Public because the grouped dialog removes this child from a rendered element.
	 */
	public static final String DEFAULT_VALUE = "default-value"; 
	private static final String DEFAULT_STATIC = "default-static";
	private static final String DEFAULT_SCRIPT = "default-detect-script";
	
	private String m_name;
	private int m_resource;
	private TYPE m_type;

	/**
	 * When both default sources are set through the setters, the fixed default wins in
	 * getDefaultValue and is the only one written by getXmlRegistry.
	 */
	private String m_defaultStatic = null;
	private String m_defaultScript = null;
	
	/**
	 * Stays mandatory when the XML has no mandatory element.
	 */
	private boolean m_mandatory = true;
	
	public ActionItemRequiredField(String name, TYPE type, int uiCode)
	{
		m_name = name;
		m_type = type;
		m_resource = uiCode;
	}
	
	public ActionItemRequiredField(Element description) throws PssInternalException
	{
		try
		{
			m_name = XmlUtility.getChildTextMandatory(description, NAME);
			m_resource = XmlUtility.getChildTextMandatoryAsInt(description, RESOURCE);
			// The type text must be exactly TEXT or PASSWORD, since valueOf throws
			// IllegalArgumentException for anything else.
			m_type = TYPE.valueOf(XmlUtility.getChildTextMandatory(description, FIELD_TYPE));
			m_defaultStatic = description.getChildText(DEFAULT_STATIC);
			// The script is read only when no fixed default is present, matching the order in
			// which getXmlRegistry writes them.
			if(m_defaultStatic == null)
				m_defaultScript = description.getChildText(DEFAULT_SCRIPT);	
			
			String temp = description.getChildText(MANDATORY);
			if(temp != null)
				m_mandatory = Boolean.parseBoolean(temp);
		}
		catch(InfraException e)
		{
			// Rethrows with the printed element added to the message, so the failing XML can be
			// seen.
			throw new InfraException(e, "error for element " + new XmlPrinter(description).toString());
		}
	}

	public String getName()
	{
		return m_name;
	}

	public void setDefaultStatic(String defaultStatic)
	{
		m_defaultStatic = defaultStatic;
	}

	public void setMandatory(boolean mandatory)
	{
		m_mandatory = mandatory;
	}

	public void setDefaultByScript(String script)
	{
		m_defaultScript = script;
	}

	/**
	 * Returns a value the caller configured under the field's name first; e.g. with no configured
	 * value and fixed default "x" it returns "x", and with neither and doNotRunScript set it
	 * returns "" without running anything.
	 */
	public String getDefaultValue(int server, ActionItem action, GuiApi gui, UiLanguage language, boolean doNotRunScript, Parameters configuredValues) throws PssInternalException
	{
		if(configuredValues != null)
		{
			String temp = configuredValues.getParameterValue(m_name, false);
			if(temp != null)
				return temp;
		}
		
		if(m_defaultStatic != null)
			return m_defaultStatic;
		
		if(doNotRunScript)
			return "";
		
		if(m_defaultScript != null)
			return getDefaultByScript(server, action, gui, language);
		else
			return "";
	}

	private String getDefaultByScript(int server, ActionItem action, GuiApi gui, UiLanguage language) throws PssInternalException
	{
		boolean defaultOnly = false;
		String privilegeGroup = null;
		boolean solveIfAuthenticationAvailable = false;
		Script script = action.runScript(defaultOnly, server, gui, language, m_defaultScript, privilegeGroup, DEFAULT_VALUE, solveIfAuthenticationAvailable, null, 0, 120000, null);
		// Takes the value of the first detect result named "default", ignoring case; other results
		// are skipped.
		for(ScriptResult sr : script.getScriptResults())
		{
			if(!(sr instanceof ScriptResultDetect))
				continue;
			ScriptResultDetect srd = (ScriptResultDetect)sr;
			if(!srd.getDetectedName().equalsIgnoreCase("default"))
				continue;
			return srd.getDetectedValue();
		}
		
		// No matching result is logged with the script name, and the field falls back to empty
		// text.
		ActionItemLogger.getLogger().config("1002500", "using empty default value", new Object[]{m_defaultScript});
		
		return "";
	}

	public Element getXmlRegistry() throws PssInternalException
	{
		Element main = new Element(REQUIRED_FIELD);
		main.addContent(new Element(NAME).setText(m_name));
		main.addContent(new Element(MANDATORY).setText(Boolean.toString(m_mandatory)));
		main.addContent(new Element(FIELD_TYPE).setText(m_type.toString()));
		main.addContent(new Element(RESOURCE).setText(Integer.toString(m_resource)));
		if(m_defaultStatic != null)
			main.addContent(new Element(DEFAULT_STATIC).setText(m_defaultStatic));
		else
			if(m_defaultScript != null)
				main.addContent(new Element(DEFAULT_SCRIPT).setText(m_defaultScript));
		
		return main;
	}
	
	/**
	 * Unlike the registry form, the dialog form carries the translated label and the resolved
	 * default, and not the resource code or the default sources.
	 */
	public Element getXmlDialog(int server, ActionItem action, GuiApi gui, UiLanguage language, boolean doNotRunScript, Parameters configuredValues) throws PssInternalException
	{
		Element main = new Element(REQUIRED_FIELD);
		main.addContent(new Element(NAME).setText(m_name));
		main.addContent(new Element(MANDATORY).setText(Boolean.toString(m_mandatory)));
		main.addContent(new Element(DESCRIPTION).setText(getDisplay(language)));
		main.addContent(new Element(FIELD_TYPE).setText(m_type.toString()));
		main.addContent(new Element(DEFAULT_VALUE).setText(getDefaultValue(server, action, gui, language, doNotRunScript, configuredValues)));
		return main;
	}
	
	public String getDisplay(UiLanguage language) throws PssInternalException
	{
		return new UiMessage(m_resource).getText(language, true);
	}

	/**
	 * Casts the argument, so comparing with an object of another type throws ClassCastException.
	 */
	public boolean equals(Object obj)
	{
		return equals((ActionItemRequiredField)obj);
	}

	public boolean equals(ActionItemRequiredField other)
	{
		return m_name.equals(other.m_name);
	}
	
	public int hashCode()
	{
		return m_name.hashCode();
	}
}
