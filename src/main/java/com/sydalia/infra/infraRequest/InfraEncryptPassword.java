/*
 * A command-line action that checks the caller holds administrate-view permission on the "IN"
 * technology resource, then encrypts the "clear-password" parameter with I3Encrypt and reports the
 * encrypted text as a UI message.
 */
package com.sydalia.infra.infraRequest;

import com.sydalia.shared.util.cli.ProductCliAction;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.ui.UiMessage;

public class InfraEncryptPassword extends ProductCliAction {

    /**
     * Set only by doCli, so it holds the result of the latest encryption.
     */
    private String m_encryptedPassword;

    @Override
    protected void verifyPermission() throws PssInternalException {
        UserPermissionsManager manager = getUserPermissionsManager();
        manager.verifyPermission(ResourceTypeTechnology.getInstance(), "IN",
                new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW });
    }

    @Override
    protected void doCli() throws PssInternalException {
        
        String passwordToEncrypt = getParameters().getParameterValue("clear-password", true);
        
        m_encryptedPassword = new I3Encrypt().encrypt(passwordToEncrypt);
        
        // Only the encrypted form is printed; the clear password never goes into the message.
        UiMessage message = new UiMessage("Encrypted password is:\n" + m_encryptedPassword);
        addMessage(message);
    }

}
