package com.sydalia.shared.util.roles.core.login;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.requestors.RolesRequestor;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

/**
 * A class that handles logging in a user based on the properties in the instance.
 */
public class ExternalLogin extends RolesRequestor{

	/** XML log-in failure tag */
	public static final String AUTHENTICATION_FAILED = "authentication-failed";
	
	private int m_userId;
	private String m_userName;
	private String m_passwordEncrypted;
	private boolean m_authenticateOnly;
	private boolean m_checkI3TechnologyAdmin;
	private HashMap<String, LoginInstance> m_instances; 
	private boolean m_clientAuthenticate;
	
	/**
	 * The constructor in charge of performing the actual login of a user
	 * @param userName The name of the user to log in
	 * @param password The password of the user, treated as already encrypted
	 * @param passwordIsEncrypted Ignored; the password is always treated as encrypted.
	 * @throws PssInternalException
	 * In case that a log-in failed.
	 */
	public ExternalLogin(String userName, String password, boolean passwordIsEncrypted) throws PssInternalException {
		// The flag given here is dropped and true is passed on, so the password is always sent as
		// given, with no conversion.
		this(userName, password, true, null, null, 0);
	}
	
	public ExternalLogin(String userName, String password, boolean passwordIsEncrypted,
		String alternativeEncryptionFolder, String serverFullName, int port) throws PssInternalException{
		
		this (userName, password, passwordIsEncrypted, alternativeEncryptionFolder, serverFullName, port, false);	
	}
	
	public ExternalLogin(String userName, String password, boolean passwordIsEncrypted,
		String alternativeEncryptionFolder, String serverFullName, int port, boolean authenticateOnly) throws PssInternalException{
			
		this(userName, password, passwordIsEncrypted, alternativeEncryptionFolder, serverFullName, port, authenticateOnly, false);
	}
	
	public ExternalLogin(String userName, String password, boolean passwordIsEncrypted,
		String alternativeEncryptionFolder, String serverFullName, int port,
		boolean authenticateOnly, boolean checkI3TechnologyAdmin) throws PssInternalException{
		
		this(userName, password, passwordIsEncrypted, alternativeEncryptionFolder, serverFullName, port, authenticateOnly, checkI3TechnologyAdmin, false);
	}

	public ExternalLogin(String userName, String password, boolean passwordIsEncrypted,
		String alternativeEncryptionFolder, String serverFullName, int port,
		boolean authenticateOnly, boolean checkI3TechnologyAdmin, boolean clientAuthenticate) throws PssInternalException{

		super();
		
		m_userName = userName;
		
		// Converting password to I3Encryption. In case password is already in I3Encryption, nothing will be done 
		if (!passwordIsEncrypted) {
			// Only passwords marked as not encrypted are converted; since false is passed on,
			// getConvertedPassword only encrypts here and never decrypts.
			password = getConvertedPassword(password, passwordIsEncrypted );
		}
		
		m_passwordEncrypted = password;
		m_instances = new HashMap<String, LoginInstance>();
		m_authenticateOnly = authenticateOnly;
		m_checkI3TechnologyAdmin = checkI3TechnologyAdmin;
		m_clientAuthenticate = clientAuthenticate;

		// The login runs inside the constructor, so an object is only built after the server has
		// accepted the user; a refused login throws with no instance.
		performLogin(alternativeEncryptionFolder, serverFullName, port);
	}
	
	private ExternalLogin(int userId, String userName, String password,
		HashMap<String, LoginInstance> instances){
		
		m_userId = userId;
		m_userName = userName;
		m_passwordEncrypted = password;
		m_instances = instances;
	}
	
	/**
	 * Used to filter the login instances by a specific external product code.
	 * This is generating a copy of the login object, with the limited instances
	 * @param technologyCode
	 * @return an external login object containing only the instances that are of the given technology 
	 */
	public ExternalLogin filterInstancesByTechnology(String technologyCode) {
		
		HashMap<String, LoginInstance> filteredInstances = new HashMap<String, LoginInstance>();
		
		Iterator<LoginInstance> instancesIterator = m_instances.values().iterator();
		while (instancesIterator.hasNext()){
			LoginInstance loginInstance = instancesIterator.next();
			if (loginInstance.technology(technologyCode)){
				filteredInstances.put(loginInstance.getKey(), loginInstance);
			}
		}
		
		// The new object shares no map with this one, but holds the same LoginInstance objects.
		return new ExternalLogin(m_userId, m_userName, m_passwordEncrypted, filteredInstances);
	}
	
	/**
	 * @param instanceId
	 * @return true if the instance is in the login instances
	 */
	public boolean containsInstance(String instanceId) {
		return m_instances.containsKey(instanceId);
	}
	
	/**
	 * Handles converting the password into I3Internal encryption.
	 * An encrypted password is decrypted first.
	 * @param password			A clear text or {@link I3Encrypt} encrypted password.
	 * @param isPasswordEncoded	True in case that the password is already {@link I3Encrypt} encrypted.  
	 * @return	the password encrypted with the I3Internal encryption
	 * @throws PssInternalException	If the conversion failed. 
	 */
	private String getConvertedPassword(String password, boolean isPasswordEncoded) throws PssInternalException{
		
		try {
			if (isPasswordEncoded) {
				password = new I3Encrypt().decrypt( password );
			}
			// A decryption error that is not an InfraException is not wrapped and reaches the
			// caller with no error number.
			password = new I3Encrypt().encryptI3Internal(password);
		} catch (InfraException ie) {
			InfraException e = new InfraException(ie, "cannot perform login, password conversion failed");
			e.setErrorNumber(17846);
			throw e;
		}
		
		return password ;
	}
	
	/**
	 * In charge of communicating with the server.<br>
	 * An exception is thrown if an error occurred in the login.
	 * 
	 * @param alternativeEncryptionFolder A folder where to get the key needed for the encryption and decryption of the data transfered to the server
	 * @param serverFullName The optional server address
	 * @param port The port to which the login request will be sent

	 * @throws PssInternalException In case that a log-in failed.
	 */
	private void performLogin(String alternativeEncryptionFolder, String serverFullName, int port) throws PssInternalException {
		// send request and receive response
		Element response = sendRolesRequest("external-login", getData(), alternativeEncryptionFolder,
			serverFullName, port);
		
		// In case that authentication was not done get exception.
		boolean authentic = Boolean.parseBoolean(response.getChildText("user-authentication"));

		// A missing or non-"true" authentication element counts as a failure, and the internal
		// data marks it as an authentication failure rather than a transport error.
		if (!authentic){
			InfraException e = new InfraException(17847, "login failed");
			e.setInternalData(AUTHENTICATION_FAILED, "true");
			throw e;
		}
		
		// Server returned success - retrieving Id from response
		m_userId = XmlUtility.getChildTextMandatoryAsInt(response, "user-id");

		setInstances(response);
	}
	/**
	 * Sets the instances in the login from the response xml
	 * @param response
	 */
	private void setInstances(Element response) {
		
		// A missing instances list leaves the map empty; it is not an error.
		if( ( response.getChild("instances") == null ) || ( response.getChild("instances").getChildren("instance") == null ) ) {
			return;
		}
		
		Iterator<?> instancesIterator = response.getChild("instances").getChildren("instance").iterator();
		while (instancesIterator.hasNext()){
			Element instance = (Element) instancesIterator.next();
			LoginInstance loginInstance = new LoginInstance(instance);
			// Instances with the same id replace one another, so the last one in the response
			// wins.
			m_instances.put(loginInstance.getKey(), loginInstance);
		}
	}
	
	/**
	 *  Building request data
	 * @return	The user information needed to perform the login, the password has to be encoded!
	 */
	private Element getData(){
		Element data = new Element(RolesRequestor.REQUEST_DATA);
		
		data.addContent(new Element("user-name").setText(m_userName));
		data.addContent(new Element("password").setText(m_passwordEncrypted));
		data.addContent(new Element("client-authenticated").setText(Boolean.toString(m_clientAuthenticate)));
		data.addContent(new Element("authenticate-only").setText(Boolean.toString(m_authenticateOnly)));
		// The tag name is kept as the server expects it.
		data.addContent(new Element("check-i3-techonology-admin").setText(Boolean.toString(m_checkI3TechnologyAdmin)));
		return data;
	}
	
	/**
	 * @return The logged in user's id
	 */
	public int getUserId(){
		return m_userId;
	}
}
