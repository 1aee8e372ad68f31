package com.sydalia.infra.infraRequest;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.roles.requests.general.RequestAuthenticateUser;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.jdom.Element;

/**
 * Handles the Start Point login request.
 */

public class Login extends AbsRequestHolder implements Access
{

	public static final String JAAS_CONFIG_CLASS = "java.security.auth.login.config";

	@Override
	public boolean checkAccess()
	{
		return false;
	}
    
	@Override
	public Element perform()
		throws PssInternalException
	{
		super.perform();
		Element response = null;
		try
		{
            /**
             * I3 Host user authentication
            */
			
			String user = m_request.getChildText("username");
			boolean clientAuthentication = XmlUtility.getChildTextAsBooleanWithDefault(m_request, "client-authenticated", false);
            String encryptedPassword = m_request.getChildText("password");
            
            RequestAuthenticateUser.authenticateInMain(user, encryptedPassword,
                                                       clientAuthentication);
            
            if(!PmdbManager.getInstance().isReady())
            {
            	return new Element("USER_ID").setText(Integer.toString(PmdbManager.ADMIN_USER_ID));
            }
            RequestMetaDataHolder requestMetaDataHolder = new RequestMetaDataHolder();
            requestMetaDataHolder.setRequestID("100");
            requestMetaDataHolder.setRequestDescription("user login");
            
            response = InfraDBUtils.login(m_request).getRootElement();               
            
        }
		catch(LoginException e) 
		{
			String code = "11203";
			if(e instanceof FailedLoginException)
			{
				code = "11204";//Wrong username and password;
			}
			logger.log(Level.WARNING, "1001930", "Login failed. ", null, e);
			response = InfraDBUtils.getErrorElement(code, "Unable to login. " + e.getMessage());
			response.addContent(getParameters(e.getMessage()));
		} 
		catch (PssInternalException e) 
		{
			e.getUiMessage().setCodeIfNotSet(11203);
			logger.log(Level.WARNING, "1001930", "Login failed. ", null, e);
			response =  InfraDBUtils.getErrorElement(e);
		}
		return (Element)response.detach();
	}
	
	private Element getParameters(String infoTxt)
	{
		Element parameters = new Element("parameters");
		
		Element parameter = new Element("parameter");
		Element name = new Element("name").setText("info");
		Element value = new Element("value").setText(infoTxt);
		
		parameter.addContent(name);
		parameter.addContent(value);
		
		parameters.addContent(parameter);	
		
		return parameters;
	}

	/**
	 * this method executes the login logic
	 * @param userName
	 * @param encryptedPassword
	 * @param clientAuthentication
	 */
	public static void performLogin(String userName, String encryptedPassword, boolean clientAuthentication)
		throws PssInternalException, LoginException
	{
        I3Encrypt encrypter = new I3Encrypt();
        String clearPassword = encrypter.decrypt(encryptedPassword); 

        String oldLoginConfig  = System.getProperty(JAAS_CONFIG_CLASS);
        if(oldLoginConfig == null)
        {
        	System.setProperty(JAAS_CONFIG_CLASS, "./products/i3fp/login/jaas.config");
        }
	    if(!LDAPServices.isUseClientAuthentication())
        {
        	clientAuthentication = false;
        }
        LoginContext loginContext = new LoginContext("StartPoint", new LoginCallBackHandler(userName, clearPassword, clientAuthentication));
		loginContext.login();
        
	}

}
