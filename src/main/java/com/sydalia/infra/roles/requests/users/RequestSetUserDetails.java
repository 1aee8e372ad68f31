package com.sydalia.infra.roles.requests.users;

import com.sydalia.infra.encryption.handlers.EncryptionHandlerI3Internal;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.Users;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.roles.core.users.UserRoles;

import java.io.InputStream;

import org.jdom.Element;

/**
 * API for updating an existing user in Roles & Permissions.
 */
public class RequestSetUserDetails implements InterfaceRequestXml {
   /**
    * The value "set-user-details" is the request type name under which this handler is looked up.
    */
   public static final String REQUEST_TYPE = "set-user-details";

   @Override
   public void doWork(Element request, Element response) throws Throwable {
      User loggedInUser = RequestsCommonData.getUserLoggedIn(request);
      int userId = RequestsCommonData.getUserIdParameter(request);
      String userName = RequestsCommonData.getUserNameParameter(request);
      String newPasswordEncrypted = RequestsCommonData.getUserPasswordParameter(request);
      // the password arrives encrypted with the Infra's internal key,
      // therefore, we decrypt it, then we again encrypt it using I3Encrypt.
      // only then store it
      if (newPasswordEncrypted != null) {
         newPasswordEncrypted = new EncryptionHandlerI3Internal().decrypt(newPasswordEncrypted);
         newPasswordEncrypted = new I3Encrypt().encrypt(newPasswordEncrypted);
      }
      UserRoles userRoles = RequestsCommonData.getUserRoles(request);

      // When the request carries no password, null reaches updateUser unchanged; otherwise it gets
      // the re-encrypted form built above.
      Users.getInstance().updateUser(userId, userName, newPasswordEncrypted, userRoles, loggedInUser);
   }

   @Override
   public InputStream getReturnedStream() throws Throwable {
      // This request returns no stream; doWork writes nothing to the response element either.
      return null;
   }
}
