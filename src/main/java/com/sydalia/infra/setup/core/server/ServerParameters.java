package com.sydalia.infra.setup.core.server;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

/**
 * View of the setup parameters of one server. The server name is the value of a
 * "<prefix>-server-machine-name" parameter, and each server value is kept in a parameter named
 * "server-machine-<value>-" followed by that server name, for example
 * "server-machine-port-host1". The values are a copy of the process parameters taken when the
 * server is built; update() brings in later changes.
 */
public class ServerParameters
{
	private static final String SERVER_PARAMETER_PREFIX = "server-machine-";

	private Parameters m_parameters;
	private String m_name;

	public ServerParameters(SetupProcess process, String serverNameParameter, boolean mandatory) throws PssInternalException
	{
		m_parameters = process.getParameters().deepClone();
		m_name = m_parameters.getParameterValue(serverNameParameter, mandatory);
	}

	private Parameters getParameters()
	{
		return m_parameters;
	}

	/**
	 * Merges the given parameters into this server's copy. With override true a value already held
	 * is replaced; with override false only parameters missing here are added.
	 */
	public void update(Parameters parameters, boolean override) throws PssInternalException
	{
		for (Parameter parameter : parameters.getParameters().values())
		{
			if (override || (m_parameters.getParameterNotMandatory(parameter.getName()) == null))
			{
				m_parameters.setParameter(parameter);
			}
		}
	}

	private String getParameterName(String parameterPrefix)
	{
		return SERVER_PARAMETER_PREFIX + parameterPrefix + m_name;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * The physical name when one is given, otherwise the logical server name.
	 */
	public String getFullName()
	{
		Parameter physicalName = getParameters().getParameterNotMandatory(getParameterName("physical-name-"));
		if (physicalName != null)
			return physicalName.getValue();
		return m_name;
	}

	/**
	 * With allocate true a missing port is allocated: the port of the main installation is taken,
	 * as the port entry does by default, and stored for this server. With allocate false a missing
	 * port gives null.
	 */
	public Integer getPort(boolean allocate) throws PssInternalException
	{
		String portParameter = getParameterName("port-");
		Integer port = getParameters().getParameterValueAsInteger(portParameter, false);
		if ((port == null) && allocate)
		{
			port = RegisteredProductInfrastructure.TYPE_MAIN.getInstalledDbServer().getPort();
			getParameters().setParameter(portParameter, port.intValue());
		}
		return port;
	}

	public OsFlavor getFlavor(boolean mandatory) throws PssInternalException
	{
		String flavor = getParameters().getParameterValue(getParameterName("flavor-"), mandatory);
		if (flavor == null)
			return null;
		return new FactoryOsFlavor().getByDbName(flavor);
	}

	public String getInstallationFolder(boolean mandatory) throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("installation-folder-"), mandatory);
	}

	public String getInstallUser() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("install-user-"), false);
	}

	public String getInstallEncryptedPassword() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("install-encrypted-password-"), false);
	}

	/**
	 * The encrypted security password, or null when none is given.
	 */
	public String getSecurityPassword() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("security-encrypted-password-"), false);
	}

	public Boolean getSecuredProtocols() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(getParameterName("secured-protocol-"), false);
	}

	public boolean getRemoteCryptUpdate() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(getParameterName("remote-crypt-update-"), false);
	}

	public boolean getWindowsAutomatic() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(getParameterName("windows-automatic-"), false);
	}

	public Boolean getUseRelay(boolean mandatory) throws PssInternalException
	{
		return getParameters().getParameterValueAsBoolean(getParameterName("use-communication-relay-"), mandatory);
	}

	public Boolean getUseJre(boolean mandatory) throws PssInternalException
	{
		return getParameters().getParameterValueAsBoolean(getParameterName("use-jre-"), mandatory);
	}

	public boolean getSsl() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(getParameterName("ssl-"), false);
	}

	/**
	 * Defaults to 443, the default of the SSL port entry.
	 */
	public int getSslPort() throws PssInternalException
	{
		return getParameters().getParameterValueAsIntegerWithDefault(getParameterName("ssl-port-"), 443);
	}

	public boolean getConsumerMode() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(getParameterName("consumer-mode-"), false);
	}

	public String getConsumeTarget() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("consume-target-"), false);
	}

	public boolean getBindListenerAddress() throws PssInternalException
	{
		return getParameters().getParameterValueAsBooleanWithDefault(getParameterName("bind-listener-address-"), false);
	}

	public String getServiceUniqueId() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("service-unique-id-"), false);
	}

	/**
	 * Null when no mode is given for this server.
	 */
	public ServiceAuthenticationMode getServiceAuthenticationMode() throws PssInternalException
	{
		String mode = getParameters().getParameterValue(getParameterName("service-authentication-mode-"), false);
		if (mode == null)
			return null;
		return ServiceAuthenticationMode.getEnumByName(mode);
	}

	public String getServiceAuthenticationUser() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("service-authentication-user-"), false);
	}

	public String getServiceAuthenticationEncryptedPassword() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("service-authentication-encrypted-password-"), false);
	}

	public String getServiceAuthenticationDomain() throws PssInternalException
	{
		return getParameters().getParameterValue(getParameterName("service-authentication-domain-"), false);
	}

	/**
	 * Checks the logical and physical names and, when given, the port.
	 */
	public void validateSyntax() throws PssInternalException
	{
		validateName(getName());
		validateName(getFullName());
		getParameters().validatePort(getParameterName("port-"), false);
	}

	/**
	 * A listener can only be installed when the remote shell values are all given: the install
	 * user and password, the OS flavor and the installation folder.
	 */
	public void verifyExistForInstall() throws PssInternalException
	{
		getParameters().getParameterValue(getParameterName("install-user-"), true);
		getParameters().getParameterValue(getParameterName("install-encrypted-password-"), true);
		getFlavor(true);
		getInstallationFolder(true);
	}

	/**
	 * A server name holds English letters, digits, '.', '_' and '-', and has no empty '.'
	 * segments.
	 */
	public static void validateName(String name) throws PssInternalException
	{
		if (new EnhancedString(name).isEmptyOrNull() || !new EnhancedString(name).isEnglishAlphaNumeric("._-") || (name.indexOf("..") != -1))
		{
			InfraException e = new InfraException(null, "invalid server name");
			e.setErrorNumber(17552);
			e.setParameter("name", name);
			throw e;
		}
	}

	/**
	 * Server names are kept in lower case, so the names of server parameters, which end with the
	 * server name, are lowered too; other parameter names are returned as given.
	 */
	public static String fixServerParameterName(String name)
	{
		if (name.startsWith(SERVER_PARAMETER_PREFIX))
			return EnhancedString.lower(name);
		return name;
	}
}
