package com.sydalia.infra.login;

import com.sydalia.infra.db.manage.PmdbManager;
import com.sydalia.infra.login.ldap.LdapLogger;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * I3 client jaas module 
 */
public class InfraDbLoginModule
implements LoginModule
{
    /**
     * Set only in initialize(). login() fails if it was never given.
     */
    private CallbackHandler m_callbackHandler;

    /**
     * Lowercased in login(). The LDAP subclass may replace it with a domain-qualified name.
     */
    protected String m_username;
    /**
     * The password is kept only in I3Encrypt form and decrypted where a check needs it.
     */
    protected String m_passwordEncrypted;


    /**
     * Init method
     */
    @Override
    public void initialize(final Subject subject, final CallbackHandler callbackHandler, final Map<String, ?> sharedState, final Map<String, ?> options)
    {
        m_callbackHandler = callbackHandler;
    }

    /**
     * Get username and password from user input (or none if client has jaas certificate), pass it to isValidLogin()
     *  for DB/LDAP validation, then if valid is login.
     */
    @Override
    public boolean login()
    throws LoginException
    {
        if (m_callbackHandler == null)
        {
            throw new LoginException("Internal login error occured. No CallbackHandler is available. ");
        }

        // create callbacks of user / password and client authenticated indication
        final Callback[] callbacks = new Callback[3];
        final NameCallback userNameCallback = new NameCallback("user name: ");
        callbacks[0] = userNameCallback;
        final PasswordCallback passwordCallback = new PasswordCallback("password: ", false);
        callbacks[1] = passwordCallback;
        // The handler fills this with "true" when the client was authenticated by certificate.
        // Null or any other text means false.
        final NameCallback clientAuthenticatedCallback = new NameCallback("client authenticated: ");
        callbacks[2] = clientAuthenticatedCallback;

        try
        {
            // call the callback handler and get user/password info from user or certificate
            m_callbackHandler.handle(callbacks);

            // extract user name
            m_username = userNameCallback.getName();
            // Lowercased before any check, so later comparisons with "admin" ignore the case of
            // the input.
            m_username = EnhancedString.lower(m_username);

            // extract user password (unsafe)
            char[] tmpPassword = passwordCallback.getPassword();
            if (tmpPassword == null)
            {
                // A missing password is treated as empty, so encrypt always gets a string.
                tmpPassword = new char[0];
            }
            m_passwordEncrypted = new String(tmpPassword);
            m_passwordEncrypted = new I3Encrypt().encrypt(m_passwordEncrypted);
            passwordCallback.clearPassword();

            // check if client is authenticated by server certificate
            if (Boolean.valueOf(clientAuthenticatedCallback.getName()))
            {
                // Returns without any password or DB check. The credentials were still read and
                // stored above.
                return true;
            }

            // validate user/password against DB/LDAP (if defined)
            return isValidLogin();
        }
        catch (final PssInternalException e)
        {
            try
            {
                throw new LoginException(e.getMessageStackTrace());
            }
            catch (final Exception e2)
            {
                // if error happen on getting exception message - take only message
                throw new LoginException(e.getMessage());
            }
        }
        catch (final IOException ioe)
        {
            throw new LoginException(ioe.toString());
        }
        catch (final UnsupportedCallbackException uce)
        {
            // Names the callback type the handler could not serve.
            throw new LoginException("Internal login error. " + uce.getCallback().toString() +
              " is not an available authentication information ");
        }
    }

    /**
     * Commit the action
     */
    @Override
    public boolean commit()
    throws LoginException
    {
        // initialize() keeps no Subject, so commit adds no principals.
        return true;
    }

    /**
     * abort the action
     */
    @Override
    public boolean abort()
    throws LoginException
    {
        // No state is reset. m_username and m_passwordEncrypted stay as set by login().
        return true;
    }

    /**
     * Logout the user from current session
     */
    @Override
    public boolean logout()
    throws LoginException
    {
        return true;
    }

    /**
     * Validate user/password if are legal to login
     * @return true if can login, throws if not
     */
    protected boolean isValidLogin()
    throws LoginException
    {
        try
        {
            // Any PssInternalException becomes a LoginException carrying only its UI text, with
            // default code 11203.
            return isValidLoginSafe();
        } catch (final PssInternalException e)
        {
            e.getUiMessage().setCodeIfNotSet(11203);
            String message = e.getUiMessage().getTextSafe();
            if (message == null || message.equals("")) message = "Internal error occurred, please refer to the log files for more details";
            LdapLogger.getLogger().severe(e);
            throw new LoginException(message);
        }
    }

    /**
     * Validate user/password if are legal to login (not securing the internal error exceptions)
     * @return true if can login, throws if not
     * @throws PssInternalException 
     */
    private boolean isValidLoginSafe() throws PssInternalException, LoginException
    {
        // while the PMDB is not ready only the built-in admin may log in
        final PmdbManager pmdbManager = PmdbManager.getInstance();
        // Until the PMDB is ready only the literal admin/admin pair passes. The password
        // comparison is case-sensitive.
        if (!pmdbManager.isReady())
        {
            if (m_username.equals("admin") && new I3Encrypt().decrypt(m_passwordEncrypted).equals("admin"))
            {
                return true;
            }
            throw new FailedLoginException("invalid first state login"); 
            
        }

        // check user by name exists
        final User user = checkInfraUserExists();

        // check inputted password
        if (!user.password(m_passwordEncrypted, false))
        {
            // 11204 is also the unknown-user message, so both failures look alike.
            final String message = new UiMessageConstants().getConstant("11204");
            throw new FailedLoginException(message);
        }

        // all validation passed successfully
        return true;
    }

    /**
     * Check if a user name exists in the DB
     * @return the User object if exists, else throw exception
     */
    protected User checkInfraUserExists()
    throws PssInternalException, FailedLoginException
    {
        // get the user by name from the DB
        final User user = Users.loadUserByName(m_username, false);
        if (user == null)
        {
            // Callers rely on this throwing rather than returning null.
            final String message = new UiMessageConstants().getConstant("11204");
            throw new FailedLoginException(message);
        }
        // return the User object to work on
        return user;
    }

}
