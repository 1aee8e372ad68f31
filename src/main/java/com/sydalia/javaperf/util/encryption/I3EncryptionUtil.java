/*
 * Command-line tool that encrypts the username and password given as the first two arguments with
 * I3Encrypt and prints both results.
 */
package com.sydalia.javaperf.util.encryption;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class I3EncryptionUtil
{
   private static final String DELIMITER = "!~!";

   public static void main(String[] args) throws PssInternalException
   {
      String username = args[0];
      String password = args[1];

      // Each value gets the same millisecond timestamp and delimiter in front of it before it is
      // encrypted.
      long now = System.currentTimeMillis();
      System.out.println("Encrypting username '"+username+"' = "+new I3Encrypt().encryptI3Internal(now+DELIMITER+username));
      System.out.println("Encrypting password '"+password+"' = "+new I3Encrypt().encryptI3Internal(now+DELIMITER+password));
   }
}
