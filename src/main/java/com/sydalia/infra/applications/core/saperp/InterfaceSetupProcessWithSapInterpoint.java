package com.sydalia.infra.applications.core.saperp;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Setup processes that support the SAP interpoint addon implement this. Each getter returns the
 * name of a parameter, not its value.
 */
public interface InterfaceSetupProcessWithSapInterpoint {

	public static final String PARAMETER_FORCE_SAP_INTERPOINT = "force-sap-interpoint";

	// /////////////////////////////////// methods ////////////////////////////

	public String getParameterNameAddonInstalled() throws PssInternalException;

	/**
	 * The instance client ID.
	 */
	public String getParameterNameClientId() throws PssInternalException;

	/**
	 * The instance application server name.
	 */
	public String getParameterNameApplicationServer() throws PssInternalException;

	/**
	 * The instance system number.
	 */
	public String getParameterNameSystemNumber() throws PssInternalException;

	/**
	 * The instance system name (aka SID).
	 */
	public String getParameterNameSystemName() throws PssInternalException;

	/**
	 * The instance sap user [for interpoint installation].
	 */
	public String getParameterNameSapUser() throws PssInternalException;

	/**
	 * The instance password (encrypted) [for interpoint installation].
	 */
	public String getParameterNameSapEncryptedPassword() throws PssInternalException;

}
