package com.sydalia.infra.login;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.infra.login.ldap.core.LdapDomain;
import com.sydalia.infra.login.ldap.core.LdapDomains;
import com.sydalia.infra.login.ldap.core.LdapUser;
import com.sydalia.infra.login.ldap.core.LdapUsersFactory;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessageConstants;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * I3 DB + LDAP support (if defined) login module
 */
public class InfraDbLdapSupportLoginModule extends InfraDbLoginModule
{

    @Override
    protected boolean isValidLogin() throws LoginException
    {
        try {    	   
            //Validate username&password against infra db:
            if (!LDAPServices.isUsingLDAPAuthentication())
            {
            	return super.isValidLogin();
            }
            //  The admin is always authenticated from db 
            String userName = extractUserName();
            // The check uses the name without its domain prefix, so "corp\admin" also goes to the
            // database.
            if ("admin".equals(userName))
            {
            	return super.isValidLogin();
            }
            
            if (!LDAPServices.isUsingLDAPManagment())
            {
            	// Without LDAP management, the login name, possibly still carrying a domain
            	// prefix, is authenticated directly, and no database user check follows.
            	return LDAPServices.getInstance(false).authenticate(m_username, new I3Encrypt().decrypt(m_passwordEncrypted));
            }
            
            //Validate username&password against ldap:
            LdapDomain domain = getDomain();                    
            // Because m_username is replaced here, checkInfraUserExists later loads the database
            // user by this qualified name.
            m_username = domain.getNameWithDomainName(userName);
            // login() already lowercased the name, but this lowers it again after the domain name
            // has been added.
            if (!LDAPServices.isUseCaseSensitive())
            {
                m_username = EnhancedString.lower(m_username);
            }

            // The map lookup is an exact key match on the rewritten name, so the case rule above
            // decides whether it hits.
            LdapUser ldapUser = LdapUsersFactory.getUsersApi().loadByDomain(domain).getMap().get(m_username);
            if  (ldapUser == null)
            {                
                //write error message:
                LdapLogger.getLogger().severe("-1", "User '" + m_username + "' was not found by attribute '"
                  + LDAPServices.getLdapUserLoginAttribute() +  "' in LDAP directory", null);
                throw new FailedLoginException(new UiMessageConstants().getConstant("11204"));
            }
            // Binds with the directory DN rather than the login name.
            boolean authneticated = LDAPServices.getInstance().authenticate(ldapUser.getUserDN(), new I3Encrypt().decrypt(m_passwordEncrypted));
            if (authneticated)
            {
                // LDAP success still needs a database user, or a FailedLoginException is thrown.
                checkInfraUserExists();
                return true;
            }
            else
            {
                String message = new UiMessageConstants().getConstant("11204");
                throw new FailedLoginException(message);
            }
        } catch (PssInternalException e)
        {        	
            LdapLogger.getLogger().severe(e);
            // Code 11203 applies only when no code is set, and empty text falls back to a fixed
            // sentence.
            e.getUiMessage().setCodeIfNotSet(11203);
            String message = e.getUiMessage().getTextSafe();
            if (message == null || message.equals("")) message = "Internal error occurred, please refer to the log files for more details";
            throw new LoginException(message);
        } catch (LoginException ex) {        	        	        	
            // FailedLoginException extends LoginException, so each failure thrown above, including
            // those from the parent class, is logged before being rethrown.
            LdapLogger.getLogger().severe("-1", ex.getMessage(), null);
            throw ex;
		}
    }

    /**
     * Extract a user name with(without) domain name
     * @return String
     * @throws FailedLoginException 
     * @throws PssInternalException
     */
    private String extractUserName() throws FailedLoginException, PssInternalException
    {
        if (m_username.indexOf("\\") == -1)
        {
            return m_username;
        }
        // The regex matches one backslash, so "corp\jdoe" gives ["corp","jdoe"]; "a\b\c" gives
        // three tokens and "corp\" gives one, and both are rejected.
        String[] userNameTokens = m_username.split("\\\\");
        if (userNameTokens.length != 2)
        {
            throw new FailedLoginException(new UiMessageConstants().getConstant("17871"));
        }
        return userNameTokens[1];
    }

    /**
     * Get a domain (by user name with(without) domain name syntax)
     * @return LdapDomain
     * @throws PssInternalException 
     * @throws FailedLoginException 
     */
    private LdapDomain getDomain() throws PssInternalException, FailedLoginException
    {
        LdapDomains domains = LdapDomains.loadAll();
        // With several domains, a bare name cannot select a domain.
        if (domains.getList().size() > 1 && m_username.indexOf("\\") == -1)
        {
            throw new FailedLoginException(new UiMessageConstants().getConstant("17871"));
        }
        // With exactly one domain, any prefix in the name is ignored.
        if (domains.getList().size() == 1)
        {
            return domains.getList().getFirst();
        }
        // not exactly one domain: the user name must carry the domain name
        String[] userNameTokens = m_username.split("\\\\");
        if (userNameTokens.length != 2)
        {
            throw new FailedLoginException(new UiMessageConstants().getConstant("17871"));
        }        
        LdapDomain domain = domains.getDomain(userNameTokens[0]);
        if  (domain == null)
        {
            // A prefix that names no configured domain is rejected with its own message.
            throw new FailedLoginException(new UiMessageConstants().getConstant("17872"));
        }                                    
        return domain;        
    }

}
