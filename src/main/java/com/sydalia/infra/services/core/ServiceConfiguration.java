package com.sydalia.infra.services.core;

import com.sydalia.infra.setup.components.installers.server.SetupFile;
import com.sydalia.infra.setup.core.server.ServiceAuthenticationMode;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;

import org.jdom.Element;

/**
 * The account the listener's Windows services run under: local system, or a user with its
 * password and domain. The general configuration is the authentication element of the server's
 * setup file (infra/setup.xml); a service may have its own configuration, kept in the same file
 * under services-authentication, which otherwise falls back to the general one.
 * <p>
 * The password is kept in the framework's internal encoding, as in the setup file.
 */
public class ServiceConfiguration
{
	public static final String SETUP_FILE = "infra/setup.xml";

	private static final String ELEMENT_SERVICES_AUTHENTICATION = "services-authentication";
	private static final String ELEMENT_SERVICE = "service";
	private static final String ATTRIBUTE_NAME = "name";

	private ServiceAuthenticationMode m_mode;
	private String m_user;
	private String m_password;
	private String m_domain;

	/**
	 * Reads the configuration from an authentication element, or from the authentication child of
	 * $element when it has one.
	 */
	public ServiceConfiguration(Element element) throws PssInternalException
	{
		Element authentication = element.getChild(SetupFile.ELEMENT_AUTHENTICATION);
		if (authentication == null)
		{
			authentication = element;
		}

		m_mode = ServiceAuthenticationMode.getEnumByName(XmlUtility.getChildTextMandatory(authentication, SetupFile.ELEMENT_MODE));
		m_user = authentication.getChildText(SetupFile.ELEMENT_USER);
		m_password = authentication.getChildText(SetupFile.ELEMENT_ENCRYPTED_PASSWORD);
		m_domain = authentication.getChildText(SetupFile.ELEMENT_DOMAIN);
	}

	/**
	 * @param encryptedPassword the password encrypted with I3Encrypt
	 */
	public ServiceConfiguration(String mode, String user, String encryptedPassword, String domain) throws PssInternalException
	{
		m_mode = ServiceAuthenticationMode.getEnumByName(mode);
		m_user = user;
		if (encryptedPassword != null)
		{
			m_password = new I3Encrypt().encryptI3Internal(new I3Encrypt().decrypt(encryptedPassword));
		}
		m_domain = domain;
	}

	private ServiceConfiguration()
	{
		m_mode = ServiceAuthenticationMode.LOCAL_SYSTEM;
	}

	/**
	 * The configuration as an authentication element, as in the setup file.
	 */
	public Element toXml()
	{
		Element authentication = new Element(SetupFile.ELEMENT_AUTHENTICATION);
		authentication.addContent(new Element(SetupFile.ELEMENT_MODE).setText(m_mode.toString()));

		// In local system there is nothing else to set
		if (m_mode.equals(ServiceAuthenticationMode.LOCAL_SYSTEM))
		{
			return authentication;
		}

		authentication.addContent(new Element(SetupFile.ELEMENT_USER).setText(nullToEmpty(m_user)));
		authentication.addContent(new Element(SetupFile.ELEMENT_ENCRYPTED_PASSWORD).setText(nullToEmpty(m_password)));
		authentication.addContent(new Element(SetupFile.ELEMENT_DOMAIN).setText(nullToEmpty(m_domain)));
		return authentication;
	}

	private static String nullToEmpty(String value)
	{
		return (value == null) ? "" : value;
	}

	/**
	 * The general configuration; local system when the setup file has none.
	 */
	public static ServiceConfiguration getConfiguration() throws PssInternalException
	{
		Element authentication = loadSetup().getChild(SetupFile.ELEMENT_AUTHENTICATION);
		if (authentication == null)
		{
			return new ServiceConfiguration();
		}
		return new ServiceConfiguration(authentication);
	}

	/**
	 * The configuration of the service, or the general one when the service has none of its own.
	 */
	public static ServiceConfiguration getSpecificConfiguration(String serviceName) throws PssInternalException
	{
		Element service = getServiceElement(loadSetup(), serviceName);
		if (service == null)
		{
			return getConfiguration();
		}
		return new ServiceConfiguration(service);
	}

	/**
	 * Makes this the general configuration.
	 */
	public void updateServiceAuthentication() throws PssInternalException
	{
		Element setup = loadSetup();
		setup.removeChildren(SetupFile.ELEMENT_AUTHENTICATION);
		setup.addContent(toXml());
		saveSetup(setup);
	}

	/**
	 * Makes this the configuration of the service.
	 */
	public void updateSpecificConfiguration(String serviceName) throws PssInternalException
	{
		Element setup = loadSetup();
		Element service = getServiceElement(setup, serviceName);
		if (service == null)
		{
			Element services = setup.getChild(ELEMENT_SERVICES_AUTHENTICATION);
			if (services == null)
			{
				services = new Element(ELEMENT_SERVICES_AUTHENTICATION);
				setup.addContent(services);
			}
			service = new Element(ELEMENT_SERVICE).setAttribute(ATTRIBUTE_NAME, serviceName);
			services.addContent(service);
		}
		service.removeContent();
		service.addContent(toXml());
		saveSetup(setup);
	}

	/**
	 * Removes the configuration of the service, so it runs with the general one.
	 */
	public static void deleteSpecificConfiguration(String serviceName) throws PssInternalException
	{
		Element setup = loadSetup();
		Element service = getServiceElement(setup, serviceName);
		if (service == null)
		{
			return;
		}
		service.detach();
		saveSetup(setup);
	}

	/**
	 * Encrypts the stored passwords again, after the encryption configuration changed.
	 */
	public static void updatePasswords() throws PssInternalException
	{
		Element setup = loadSetup();
		updatePassword(setup.getChild(SetupFile.ELEMENT_AUTHENTICATION));

		Element services = setup.getChild(ELEMENT_SERVICES_AUTHENTICATION);
		if (services != null)
		{
			for (Iterator<?> iterator = services.getChildren(ELEMENT_SERVICE).iterator(); iterator.hasNext();)
			{
				updatePassword(((Element) iterator.next()).getChild(SetupFile.ELEMENT_AUTHENTICATION));
			}
		}
		saveSetup(setup);
	}

	private static void updatePassword(Element authentication) throws PssInternalException
	{
		if (authentication == null)
		{
			return;
		}
		Element password = authentication.getChild(SetupFile.ELEMENT_ENCRYPTED_PASSWORD);
		if ((password == null) || (password.getText().length() == 0))
		{
			return;
		}
		I3Encrypt encrypt = new I3Encrypt();
		password.setText(encrypt.encryptI3Internal(encrypt.decrypt(password.getText())));
	}

	private static Element getServiceElement(Element setup, String serviceName)
	{
		Element services = setup.getChild(ELEMENT_SERVICES_AUTHENTICATION);
		if (services == null)
		{
			return null;
		}
		for (Iterator<?> iterator = services.getChildren(ELEMENT_SERVICE).iterator(); iterator.hasNext();)
		{
			Element service = (Element) iterator.next();
			if (serviceName.equals(service.getAttributeValue(ATTRIBUTE_NAME)))
			{
				return service;
			}
		}
		return null;
	}

	private static Element loadSetup() throws PssInternalException
	{
		return new XmlBuilder(SETUP_FILE).getRoot();
	}

	private static void saveSetup(Element setup) throws PssInternalException
	{
		new XmlPrinter(setup).print(SETUP_FILE);
	}
}
