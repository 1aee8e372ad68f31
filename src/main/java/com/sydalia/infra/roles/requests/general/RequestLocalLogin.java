package com.sydalia.infra.roles.requests.general;

import com.sydalia.infra.infraRequest.Login;
import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.infra.roles.RolesLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import javax.security.auth.login.LoginException;

import org.jdom.Element;

/**
 * RequestLocalLogin.
 * <br>Request type: "local-login".
 * <br>"local-login" - Authenticates "user-name" and "password" (encrypted) through the login
 * configuration of this JVM. The response holds "user-authentication" and, when it is true,
 * "user-id".
 */
public class RequestLocalLogin implements InterfaceRequestXml {
    /** Request Type. */
    public static final String REQUEST_TYPE = "local-login";

    public static final String USER_NAME_PARAMETER = "user-name";
    public static final String PASSWORD_PARAMETER = "password";
    public static final String CLIENT_AUTHENTICATED_PARAMETER = "client-authenticated";
    public static final String USER_AUTHENTICATION_PARAMETER = "user-authentication";
    public static final String USER_ID_PARAMETER = "user-id";

    @Override
    public void doWork(final Element request, final Element response) throws Throwable {
        final String userName = XmlUtility.getChildTextMandatory(request, USER_NAME_PARAMETER);
        final String password = XmlUtility.getChildTextMandatory(request, PASSWORD_PARAMETER);
        final boolean clientAuthenticated = Boolean.parseBoolean(request.getChildText(CLIENT_AUTHENTICATED_PARAMETER));

        final User user = authenticate(userName, password, clientAuthenticated);
        response.addContent(new Element(USER_AUTHENTICATION_PARAMETER).setText(Boolean.toString(user != null)));
        if (user != null) {
            response.addContent(new Element(USER_ID_PARAMETER).setText(user.getKey().toString()));
        }
    }

    /**
     * Runs the login in this JVM. Gives the logged in user, or null when the login was refused or
     * the user is not defined.
     */
    static User authenticate(String userName, String password, boolean clientAuthenticated) throws PssInternalException {
        try {
            Login.performLogin(userName, password, clientAuthenticated);
        } catch (LoginException e) {
            RolesLogger.getLogger().fine("login of user '" + userName + "' failed - " + e.getMessage());
            return null;
        }
        // The user is looked up the way the login module stored it.
        String name = userName;
        if (LDAPServices.isUsingLDAPAuthentication() && !LDAPServices.isUseCaseSensitive()) {
            name = EnhancedString.lower(name);
        }
        return Users.loadUserByName(name, false);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
