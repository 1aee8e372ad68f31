package com.sydalia.infra.roles.requests.general;

import com.sydalia.infra.infraRequest.Login;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.requestors.RolesRequestor;
import com.sydalia.shared.util.ui.UiMessageConstants;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.jdom.Element;

/**
 * Authenticates a user against the login configuration of the main process: in the main JVM the
 * login runs in process, elsewhere a "local-login" request is sent to main.
 */
public class RequestAuthenticateUser extends RolesRequestor {

    /**
     * Returns when the user is authenticated, throws LoginException when not.
     * 
     * @param userName The user name as typed.
     * @param encryptedPassword The password encrypted with I3Encrypt.
     * @param clientAuthentication True when the client was authenticated by its certificate.
     */
    public static void authenticateInMain(String userName, String encryptedPassword, boolean clientAuthentication)
            throws PssInternalException, LoginException {
        if (MainThread.isMainJvm()) {
            Login.performLogin(userName, encryptedPassword, clientAuthentication);
            return;
        }
        new RequestAuthenticateUser().authenticateByMain(userName, encryptedPassword, clientAuthentication);
    }

    private void authenticateByMain(String userName, String encryptedPassword, boolean clientAuthentication)
            throws PssInternalException, LoginException {
        Element data = new Element(REQUEST_DATA);
        data.addContent(new Element(RequestLocalLogin.USER_NAME_PARAMETER).setText(userName));
        data.addContent(new Element(RequestLocalLogin.PASSWORD_PARAMETER).setText(encryptedPassword));
        data.addContent(new Element(RequestLocalLogin.CLIENT_AUTHENTICATED_PARAMETER).setText(Boolean.toString(clientAuthentication)));

        Element response = sendRolesRequest(RequestLocalLogin.REQUEST_TYPE, data);
        if (!Boolean.parseBoolean(response.getChildText(RequestLocalLogin.USER_AUTHENTICATION_PARAMETER))) {
            throw new FailedLoginException(new UiMessageConstants().getConstant("11204"));
        }
    }
}
